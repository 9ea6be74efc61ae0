/*
 * Tiled mail displayer whose constructor marks it as common mail after the base constructor runs,
 * with the MailApi lookup delegated to CommonAdapterFacade by account name.
 */
package com.alibaba.alimei.adpater.display;

import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsTiledMailDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;

import app.account3.CommonAdapterFacade;

public class CommonTiledMailDisplayer extends AbsTiledMailDisplayer {

    public CommonTiledMailDisplayer(DefaultMailLoader loader) {
        super(loader);
        mCommonMail = true;
    }

    @Override
    protected MailApi getMailApi(String accountName) {
        return CommonAdapterFacade.getMailApi(accountName);
    }
}
