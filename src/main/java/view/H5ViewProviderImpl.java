/*
 * Answers the web container's requests for the parts of a page: it makes a tool menu and a tool
 * bar of its own, and returns null for the footer, navigation menu, pull header, title and web
 * content views.
 */
package view;

import android.content.Context;
import android.view.ViewGroup;

import com.alipay.mobile.h5container.api.H5ToolBar;
import com.alipay.mobile.h5container.api.H5ToolMenu;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.view.H5FooterView;
import com.alipay.mobile.nebula.view.H5NavMenuView;
import com.alipay.mobile.nebula.view.H5PullHeaderView;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.view.H5ToolBarView;
import com.alipay.mobile.nebula.view.H5ToolMenuView;
import com.alipay.mobile.nebula.view.H5WebContentView;

/** The app's default page views: its own tool bar and tool menu; the container's for the rest. */
public class H5ViewProviderImpl implements H5ViewProvider {
    @Override
    public H5FooterView createFooterView(Context context) {
        // This and the other four null-returning methods make no view of their own for that part.
        return null;
    }

    @Override
    public H5NavMenuView createNavMenu() {
        return null;
    }

    @Override
    public H5PullHeaderView createPullHeaderView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public H5TitleView createTitleView(Context context) {
        return null;
    }

    @Override
    public H5ToolMenuView createToolMenuView() {
        // A new menu on each call, so pages never share one instance.
        return new H5ToolMenu();
    }

    @Override
    public H5ToolBarView createToolView(Context context) {
        // A new bar per call, built with the context of the page asking for it.
        return new H5ToolBar(context);
    }

    @Override
    public H5WebContentView createWebContentView(Context context) {
        return null;
    }
}
