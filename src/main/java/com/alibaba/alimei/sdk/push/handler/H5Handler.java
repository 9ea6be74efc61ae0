/*
 * Forwards H5 push data as a "mail_h5" EventMessage carrying the push hashcode and the item list,
 * posted through MailFacade.getStorage().postEvent; null data is dropped.
 */
package com.alibaba.alimei.sdk.push.handler;

import android.content.Context;

import com.alibaba.alimei.sdk.push.data.H5Data;

import app.account4.MailFacade;

import app.event.EventMessage;

public class H5Handler implements PushHandler<H5Data> {
    @Override
    public void handlePushResult(Context context, String hashcode, H5Data data) {
        if (data == null) {
            return;
        }
        EventMessage event = new EventMessage("mail_h5", hashcode, 1);
        event.data = data.getH5List();
        MailFacade.getStorage().postEvent(event);
    }
}
