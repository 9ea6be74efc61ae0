/*
 * Supplies the H5 container with a view provider whose only custom view is the title bar.
 * getViewProvider builds a new anonymous H5ViewProvider on every call, stores it in cachedProvider
 * and returns it. Its createTitleView delegates to newTitleView, which constructs a TitleBarView.
 */
package t2;

import android.content.Context;
import android.view.ViewGroup;

import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.view.H5FooterView;
import com.alipay.mobile.nebula.view.H5NavMenuView;
import com.alipay.mobile.nebula.view.H5PullHeaderView;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.view.H5ToolBarView;
import com.alipay.mobile.nebula.view.H5ToolMenuView;
import com.alipay.mobile.nebula.view.H5WebContentView;

public class ViewProviderFactory {

    /**
     * Holds the provider from the most recent getViewProvider call; each call overwrites it rather
     * than reusing it.
     */
    private static H5ViewProvider cachedProvider;

    /**
     * Each title view is a new instance bound to the given context.
     */
    private static H5TitleView newTitleView(Context context) {
        TitleBarView titleBar = new TitleBarView(context);
        return titleBar;
    }

    public static H5ViewProvider getViewProvider() {
        cachedProvider = new H5ViewProvider() {

            // Every factory method except createTitleView returns null, so this factory provides
            // none of those views.
            @Override
            public H5FooterView createFooterView(Context context) {
                return null;
            }

            @Override
            public H5NavMenuView createNavMenu() {
                return null;
            }

            @Override
            public H5PullHeaderView createPullHeaderView(Context context, ViewGroup viewGroup) {
                return null;
            }

            @Override
            public H5TitleView createTitleView(Context context) {
                return ViewProviderFactory.newTitleView(context);
            }

            @Override
            public H5ToolMenuView createToolMenuView() {
                return null;
            }

            @Override
            public H5ToolBarView createToolView(Context context) {
                return null;
            }

            @Override
            public H5WebContentView createWebContentView(Context context) {
                return null;
            }

        };
        return cachedProvider;
    }
}
