/*
 * Default mail displayer whose constructor sets the inherited common-mail flag and whose MailApi
 * lookup goes through CommonAdapterFacade for the given account name.
 */
package com.alibaba.alimei.adpater.display;

import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsDefaultMailDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;

import app.account3.CommonAdapterFacade;

public class CommonDefaultMailDisplayer extends AbsDefaultMailDisplayer {

    public CommonDefaultMailDisplayer(DefaultMailLoader loader) {
        super(loader);
        mCommonMail = true;
    }

    @Override
    protected MailApi getMailApi(String accountName) {
        return CommonAdapterFacade.getMailApi(accountName);
    }
}
