/*
 * Binds the tiled mail displayer to MailFacade, which resolves the mail API for each account name
 * passed in.
 */
package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.sdk.api.MailApi;

import app.account4.MailFacade;

public class TiledMailDisplayer
    extends AbsTiledMailDisplayer
{
    public TiledMailDisplayer(DefaultMailLoader paramDefaultMailLoader)
    {
        super(paramDefaultMailLoader);
    }
    
    @Override
    protected MailApi getMailApi(String paramString)
    {
        return MailFacade.getMailApi(paramString);
    }
}
