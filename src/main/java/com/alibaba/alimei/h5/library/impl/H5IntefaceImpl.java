/*
 * Implements the mail app's H5 interface on top of the Nebula container. init starts Nebula, the
 * navigation methods open single H5 pages through H5Utils, and update requests go to the Nebula
 * app center. The model-based nav2H5Page copies the interface's own H5Item into Nebula's H5Item
 * field by field before launching it.
 */
package com.alibaba.alimei.h5.library.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alipay.android.nebulaapp.H5Item;
import com.alipay.android.nebulaapp.H5Utils;
import com.alipay.android.nebulaapp.NebulaApp;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenter;

import java.util.List;

import t2.ViewProviderFactory;
import app.log4.Logger2;
import app.privacy.PrivacyPolicyViewProvider;

public class H5IntefaceImpl extends AliMailH5Interface {
    
    @Override
    public void init(Application application){
        super.init(application);
        // Failures from NebulaApp.init are printed and swallowed, so application startup continues
        // after super.init.
        try {
            NebulaApp.init(application,0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void nav2H5Page(Context context, String url) {
        H5Utils.launchSinglePage(context, url);
    }

    @Override
    public void nav2H5Page(Context context, com.alibaba.alimei.h5interface.library.model.H5Item h5Item) {
        // A null item is logged and ignored instead of reaching convert, which would dereference
        // it.
        if (h5Item == null) {
            Logger2.verbose("H5IntefaceImpl", "nav2H5Page fail for h5Item is null");
            return;
        }
        H5Utils.launchSinglePage(context, convert(h5Item));
    }

    @Override
    public void nav2FeedbackPage(Context context, String feedback_url) {
        // Unlike nav2H5Page, this passes a view provider from ViewProviderFactory to the launched
        // page.
        H5Utils.launchSinglePage(context, feedback_url, ViewProviderFactory.getViewProvider());
    }

    @Override
    public void nav2PolicyPage(Context context, String policyUrl) {
        String url = "https://terms.example/legal-agreement/terms/privacy-policy.html";
        // Launched with a PrivacyPolicyViewProvider supplying the page's view.
        H5Utils.launchSinglePage(context, url, new PrivacyPolicyViewProvider());
    }

    @Override
    public String requestUpdateApp(List<String> names) {
        // The second argument is passed as null, and the app center's result string is returned
        // unchanged.
        return NBAppCenter.getInstance().requestUpdateApp(names, null);
    }

    /**
     * Field-by-field copy; sub_url shares the same array reference rather than being copied.
     */
    private static H5Item convert(com.alibaba.alimei.h5interface.library.model.H5Item from) {
        H5Item to = new H5Item();
        to.app_desc = from.app_desc;
        to.icon_url = from.icon_url;
        to.main_url = from.main_url;
        to.name = from.name;
        to.nbl_id = from.nbl_id;
        to.package_url = from.package_url;
        to.size = from.size;
        to.sub_url = from.sub_url;
        to.version = from.version;
        to.vhost = from.vhost;
        return to;
    }
}
