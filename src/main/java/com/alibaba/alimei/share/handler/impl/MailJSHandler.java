/*
 * Parses the JSON into a mail share object and opens the compose screen with its title and desc.
 */
package com.alibaba.alimei.share.handler.impl;

import android.content.Context;

import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.share.handler.AbsJSShareHandler;
import com.alibaba.alimei.share.mail.MailShareObject;
import com.google.gson.Gson;

public class MailJSHandler extends AbsJSShareHandler{
    @Override
    public String parseShare(Context context, String json) {
        Gson gson = GsonTools.getGsonInstance();
        MailShareObject mailShare = gson.fromJson(json,MailShareObject.class);
        // Gson returns null for null or empty JSON, so in that case no compose screen opens.
        if (mailShare != null) {
            MessageComposeOpen.openComposeWithSubject(context,mailShare.title,mailShare.desc);
        }
        // Always returns null; the only outcome is the opened screen.
        return null;
    }
}
