/*
 * Base ResultCallback<String> for a display-name lookup that remembers the email it was created
 * for. Both callbacks do nothing, so subclasses override the ones they need.
 */
package com.alibaba.alimei.sdk.displayer.name;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;

public class DisplayNameListener implements ResultCallback<String> {

    protected String mEmail;

    public DisplayNameListener(String email) {
        mEmail = email;
    }

    @Override
    public void onException(AlimeiSdkException e) {

    }

    @Override
    public void onSuccess(String s) {
    }

    public String getEmail() {
        return mEmail;
    }
}
