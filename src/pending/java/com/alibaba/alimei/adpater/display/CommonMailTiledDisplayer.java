/*
 * Plugs a mail API source into the shared tiled mail displayer. The loader goes to the base class,
 * and each request for an account's mail API is answered by MailApiFactory.
 */
package com.alibaba.alimei.adpater.display;

import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsMailTiledDisplayer;
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader;

import mailapi.MailApiFactory;

public class CommonMailTiledDisplayer extends AbsMailTiledDisplayer {


    public CommonMailTiledDisplayer(DefaultMailLoader loader) {
        super(loader);
    }

    @Override
    protected MailApi getMailApi(String accountName) {
        return MailApiFactory.getMailApi(accountName);
    }
}
