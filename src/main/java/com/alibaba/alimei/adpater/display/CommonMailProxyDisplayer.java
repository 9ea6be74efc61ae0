/*
 * Proxy mail displayer for one account that supplies each dependency the base class asks for: the
 * MailApi and both the tiled and default displayers come from CommonAdapterFacade, while the
 * additional-mail API comes from the framework factory.
 */
package com.alibaba.alimei.adpater.display;

import com.alibaba.alimei.adpater.api.impl.CommonMailAdditionApiImpl;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsDefaultMailDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.displayer.AbsTiledMailDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;

import app.account.api.FrameworkFacade;

import app.account3.CommonAdapterFacade;

public class CommonMailProxyDisplayer extends AbsMailProxyDisplayer {

    public CommonMailProxyDisplayer(String accountName) {
        super(accountName);
    }

    @Override
    protected MailAdditionalApi getMailAdditionalApi() {

        // Asks the framework API factory for the CommonMailAdditionApiImpl instance bound to
        // mAccountName, unlike the other getters, which go through CommonAdapterFacade.
        return FrameworkFacade.getApiFactory().getApiInstance(mAccountName, CommonMailAdditionApiImpl.class);
    }

    @Override
    protected MailApi getMailApi() {
        return CommonAdapterFacade.getMailApi(mAccountName);
    }

    @Override
    protected AbsTiledMailDisplayer getTiledDisplayer(DefaultMailLoader loader) {
        return CommonAdapterFacade.createTiledMailDisplayer(loader);
    }

    @Override
    protected AbsDefaultMailDisplayer getDefaultDisplayer(DefaultMailLoader loader) {
        return CommonAdapterFacade.createDefaultMailDisplayer(loader);
    }

}
