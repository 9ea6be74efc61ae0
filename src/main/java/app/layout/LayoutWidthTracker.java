/*
 * Keeps the page's current and previous responsive width level, read from ContextStateStore, and
 * reports them to the PageLayoutListener host. trackConfigurationChange must run before
 * dispatchResponsiveLayout for the changed flag to reflect the latest configuration.
 */
package app.layout;

import android.content.res.Configuration;

import app.contextstate.ContextStateStore;
import app.lifecycle.PageLayoutListener;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import foldable.LayoutBreakpoints;

public class LayoutWidthTracker {

    private static transient IpChange $ipChange;

    private PageLayoutListener host;
    private int currentWidthDp;
    private int previousWidthDp;

    public LayoutWidthTracker(PageLayoutListener host) {
        this.host = host;
        // Read without the isResponsiveLayoutEnabled check that the other methods make;
        // previousWidthDp stays 0 until the first tracked change.
        currentWidthDp = ContextStateStore.getInstance().getResponsiveWidthLevel(this.host.getPageActivity());
    }

    public void trackConfigurationChange(Configuration newConfig) {

        IpChange $ipChange = LayoutWidthTracker.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1989165616")) {
            $ipChange.ipc$dispatch("-1989165616", new Object[]{this, newConfig});
            return;
        }

        if (!LayoutBreakpoints.isResponsiveLayoutEnabled(host.getPageActivity())) {
            return;
        }

        // Shifts the old level into previousWidthDp before reading the new one. A change from 1 to
        // 2 makes dispatch report changed; a second track with no real change sets both to 2 and
        // reports unchanged.
        previousWidthDp = currentWidthDp;
        currentWidthDp = ContextStateStore.getInstance().getResponsiveWidthLevel(host.getPageActivity());
    }

    public void dispatchResponsiveLayout(Configuration config) {

        IpChange $ipChange = LayoutWidthTracker.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1044372080")) {
            $ipChange.ipc$dispatch("1044372080", new Object[]{this, config});
            return;
        }

        if (!LayoutBreakpoints.isResponsiveLayoutEnabled(this.host.getPageActivity())) {
            return;
        }

        this.host.onResponsiveLayout(config, currentWidthDp, previousWidthDp != currentWidthDp);
    }
}
