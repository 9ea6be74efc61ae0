/*
 * Works out the page's screen size in dp and stores it, with orientation and the derived
 * responsive width level, in ContextStateStore, keyed by context. The constructor seeds the store
 * from the display. onConfigurationChanged refreshes it from each new Configuration and shifts the
 * old level into previousWidthDp. notifyResponsiveLayout passes the current level, and whether it
 * changed, to the PageLayoutListener host, and onPageDestroy clears the page's stored entries.
 */
package app.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import app.contextstate.ContextStateStore;
import app.lifecycle.PageLayoutListener;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import foldable.LayoutBreakpoints;

public class ResponsiveLayoutController {

    private static transient IpChange $ipChange;

    private PageLayoutListener host;
    private int currentWidthDp;
    private int previousWidthDp;

    public ResponsiveLayoutController(PageLayoutListener host) {
        this.host = host;
        initScreenSize();
    }

    /**
     * LayoutBreakpoints derives the level from both dimensions, and it is saved under the same
     * context, where the other methods read it back.
     */
    private void dispatchScreenSize(Context context, int widthDp, int heightDp) {

        IpChange $ipChange = ResponsiveLayoutController.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1117917337")) {
            $ipChange.ipc$dispatch("-1117917337", new Object[]{this, context, widthDp, heightDp});
            return;
        }

        int widthLevel = LayoutBreakpoints.getResponsiveWidthLevel(context, widthDp, heightDp);
        ContextStateStore.getInstance().setResponsiveWidthLevel(context, widthLevel);
    }

    private void initScreenSize() {

        IpChange $ipChange = ResponsiveLayoutController.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-540828833")) {
            $ipChange.ipc$dispatch("-540828833", new Object[]{this});
            return;
        }

        if (!LayoutBreakpoints.isResponsiveLayoutEnabled(host.getPageActivity())) {
            return;
        }

        int displayWidth = LayoutBreakpoints.getDisplayWidth(host.getPageActivity());
        int displayHeight = LayoutBreakpoints.getDisplayHeight(host.getPageActivity());
        float density = host.getPageActivity().getResources().getDisplayMetrics().density;
        // Pixels to dp, truncated toward zero: a display 1080 px wide at density 2.75 gives 392.7,
        // stored as 392.
        int screenWidthDp = (int) (displayWidth / density);
        int screenHeightDp = (int) (displayHeight / density);
        // 多窗口模式下用计算出的窗口尺寸覆盖当前配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && host.getPageActivity().isInMultiWindowMode()) {
            host.getPageActivity().getResources().getConfiguration().screenWidthDp = screenWidthDp;
            host.getPageActivity().getResources().getConfiguration().screenHeightDp = screenHeightDp;
        }
        ContextStateStore.getInstance().setOrientation(host.getPageActivity(), host.getPageActivity().getResources().getConfiguration().orientation);
        ContextStateStore.getInstance().setScreenWidthDp(host.getPageActivity(), screenWidthDp);
        ContextStateStore.getInstance().setScreenHeightDp(host.getPageActivity(), host.getPageActivity().getResources().getConfiguration().screenHeightDp);
        dispatchScreenSize(host.getPageActivity(), screenWidthDp, screenHeightDp);
        // Read back from the store after dispatchScreenSize has saved it; when responsive layout
        // is disabled this line is never reached and currentWidthDp stays 0.
        currentWidthDp = ContextStateStore.getInstance().getResponsiveWidthLevel(host.getPageActivity());
    }

    /**
     * Not gated by isResponsiveLayoutEnabled; takes the sizes straight from the given
     * Configuration, unlike initScreenSize, which derives them from display pixels.
     */
    public void dispatchConfiguration(Context context, Configuration configuration) {

        IpChange $ipChange = ResponsiveLayoutController.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1686009911")) {
            $ipChange.ipc$dispatch("-1686009911", new Object[]{this, context, configuration});
            return;
        }

        ContextStateStore.getInstance().setOrientation(context, configuration.orientation);
        ContextStateStore.getInstance().setScreenWidthDp(context, configuration.screenWidthDp);
        ContextStateStore.getInstance().setScreenHeightDp(context, configuration.screenHeightDp);
        dispatchScreenSize(context, configuration.screenWidthDp, configuration.screenHeightDp);
    }

    public void onConfigurationChanged(Configuration newConfig) {

        IpChange $ipChange = ResponsiveLayoutController.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1937159119")) {
            $ipChange.ipc$dispatch("1937159119", new Object[]{this, newConfig});
            return;
        }

        if (!LayoutBreakpoints.isResponsiveLayoutEnabled(host.getPageActivity())) {
            return;
        }

        // The store has to be updated first, because the level read two lines below comes from it.
        dispatchConfiguration(host.getPageActivity(), newConfig);
        previousWidthDp = currentWidthDp;
        currentWidthDp = ContextStateStore.getInstance().getResponsiveWidthLevel(host.getPageActivity());
    }

    public void notifyResponsiveLayout(Configuration config) {

        IpChange $ipChange = ResponsiveLayoutController.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1946703889")) {
            $ipChange.ipc$dispatch("-1946703889", new Object[]{this, config});
            return;
        }

        if (!LayoutBreakpoints.isResponsiveLayoutEnabled(host.getPageActivity())) {
            return;
        }

        // The flag compares against the level before the last onConfigurationChanged; before any
        // change previousWidthDp is 0, so any non-zero level reports changed.
        host.onResponsiveLayout(config, currentWidthDp, previousWidthDp != currentWidthDp);
    }

    public void onPageDestroy() {

        IpChange $ipChange = ResponsiveLayoutController.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-744093615")) {
            $ipChange.ipc$dispatch("-744093615", new Object[]{this});
            return;
        }

        // Not gated by isResponsiveLayoutEnabled, so the stored state is cleared even when
        // responsive layout is off.
        ContextStateStore.getInstance().clearContext(host.getPageActivity());

    }
}
