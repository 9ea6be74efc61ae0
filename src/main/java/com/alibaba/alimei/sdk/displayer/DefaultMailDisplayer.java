package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.sdk.api.MailApi;

import app.account4.MailFacade;

/**
 * Default mail list displayer of company accounts (MailProxyDisplayer creates it): the list logic
 * is AbsDefaultMailDisplayer's; mails come from MailFacade's MailApi.
 */
public class DefaultMailDisplayer extends AbsDefaultMailDisplayer {

    public DefaultMailDisplayer(DefaultMailLoader loader) {
        super(loader);
    }

    @Override
    protected MailApi getMailApi(String accountName) {
        return MailFacade.getMailApi(accountName);
    }
}
