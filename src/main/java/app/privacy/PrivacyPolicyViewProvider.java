/*
 * Supplies the H5 container with a privacy-policy footer only; every other view factory here
 * returns null, so this class provides no title, menu, toolbar, pull header or web content view.
 */
package app.privacy;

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
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class PrivacyPolicyViewProvider implements H5ViewProvider {
    /**
     * Redirect hook checked first in every method; when supported for a key the call is forwarded
     * and the body is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * Builds a new footer per call, bound to the given context.
     */
    private static H5FooterView createPolicyFooter(Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "1750042532")) {
            return (H5FooterView) iPatchRedirect.ipc$dispatch("1750042532", new Object[]{context});
        }
        return new PrivacyPolicyFooterView(context);
    }

    @Override
    public H5FooterView createFooterView(Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "1910618279")) {
            return (H5FooterView) iPatchRedirect.ipc$dispatch("1910618279", new Object[]{this, context});
        }
        return PrivacyPolicyViewProvider.createPolicyFooter(context);
    }

    /**
     * No navigation menu is supplied.
     */
    @Override
    public H5NavMenuView createNavMenu() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-301428824")) {
            return (H5NavMenuView) iPatchRedirect.ipc$dispatch("-301428824", new Object[]{this});
        }
        return null;
    }

    /**
     * No pull header is supplied; the parent group is not used.
     */
    @Override
    public H5PullHeaderView createPullHeaderView(Context context, ViewGroup viewGroup) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-844928550")) {
            return (H5PullHeaderView) iPatchRedirect.ipc$dispatch("-844928550", new Object[]{this, context, viewGroup});
        }
        return null;
    }

    /**
     * No title view is supplied.
     */
    @Override
    public H5TitleView createTitleView(Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-1046969773")) {
            return (H5TitleView) iPatchRedirect.ipc$dispatch("-1046969773", new Object[]{this, context});
        }
        return null;
    }

    /**
     * No tool menu is supplied.
     */
    @Override
    public H5ToolMenuView createToolMenuView() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "763329729")) {
            return (H5ToolMenuView) iPatchRedirect.ipc$dispatch("763329729", new Object[]{this});
        }
        return null;
    }

    /**
     * No toolbar is supplied.
     */
    @Override
    public H5ToolBarView createToolView(Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "1303753164")) {
            return (H5ToolBarView) iPatchRedirect.ipc$dispatch("1303753164", new Object[]{this, context});
        }
        return null;
    }

    /**
     * No web content view is supplied.
     */
    @Override
    public H5WebContentView createWebContentView(Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-1631850285")) {
            return (H5WebContentView) iPatchRedirect.ipc$dispatch("-1631850285", new Object[]{this, context});
        }
        return null;
    }
}
