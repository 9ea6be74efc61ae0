/*
 * Callback for a display-name lookup that also keeps the email it was created for. Both callbacks
 * do nothing unless a subclass overrides them.
 */
package com.alibaba.alimei.contact.displayer;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import app.account.api.Callback2;

public class DisplayNameListener implements Callback2<String> {

    protected String mEmail;

    public DisplayNameListener(String email){
        mEmail = email;
    }

    public String getEmail(){
        return mEmail;
    }

    @Override
    public void onSuccess(String name) {

    }

    @Override
    public void onException(AlimeiSdkException exception) {

    }
}
