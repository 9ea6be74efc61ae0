/*
 * Tiled-mode mail displayer: the loader goes to the base class, and each account name is mapped to
 * its mail API through MailFacade.
 */
package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.sdk.api.MailApi;

import app.account4.MailFacade;

/**
 * 邮件平铺模式显示器
 */
public class MailTiledDisplayer extends AbsMailTiledDisplayer {

    private static final String TAG = "MailTiledDisplayer";

    public MailTiledDisplayer(DefaultMailLoader loader) {
        super(loader);
    }

    @Override
    protected MailApi getMailApi(String accountName) {
        return MailFacade.getMailApi(accountName);
    }
}
