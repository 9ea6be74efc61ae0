package com.alibaba.alimei.sdk.push.handler;

import android.content.Context;

import com.alibaba.alimei.sdk.push.data.H5Data;

import account.AccountManager;

import event.Event;

public class H5Handler implements PushHandler<H5Data> {
    @Override
    public void handlePushResult(Context context, String hashcode, H5Data data) {
        if (data == null) {
            return;
        }
        Event event = new Event("mail_h5", hashcode, 1);
        event.data = data.getH5List();
        AccountManager.getInstance().postEvent(event);
    }
}
