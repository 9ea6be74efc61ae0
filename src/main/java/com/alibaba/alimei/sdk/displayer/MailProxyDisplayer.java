/*
 * Supplies an abstract mail proxy displayer with account-bound collaborators. Each factory method
 * either wraps the given DefaultMailLoader in a concrete default or tiled displayer, or fetches an
 * API from MailFacade for the account name passed to the constructor.
 */
package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;

import app.account4.MailFacade;

public class MailProxyDisplayer
    extends AbsMailProxyDisplayer
{
    MailProxyDisplayer(String paramString)
    {
        super(paramString);
    }
    
    @Override
    protected AbsDefaultMailDisplayer getDefaultDisplayer(DefaultMailLoader paramDefaultMailLoader)
    {
        return new DefaultMailDisplayer(paramDefaultMailLoader);
    }
    
    @Override
    protected MailAdditionalApi getMailAdditionalApi()
    {
        // Both API getters look the API up by mAccountName again on each call.
        return MailFacade.getMailAdditionalApi(this.mAccountName);
    }
    
    @Override
    protected MailApi getMailApi()
    {
        return MailFacade.getMailApi(this.mAccountName);
    }
    
    @Override
    protected AbsTiledMailDisplayer getTiledDisplayer(DefaultMailLoader paramDefaultMailLoader)
    {
        return new TiledMailDisplayer(paramDefaultMailLoader);
    }
}
