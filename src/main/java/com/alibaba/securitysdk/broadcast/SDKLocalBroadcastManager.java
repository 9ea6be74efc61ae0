package com.alibaba.securitysdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the host app what the SDK did, as an in-process broadcast: the action, and a tag
 * ("alilang_sdk_tag") naming the event.
 */
public class SDKLocalBroadcastManager {
    private static final String TAG_EXTRA = "alilang_sdk_tag";
    private static SDKLocalBroadcastManager instance;

    public static synchronized SDKLocalBroadcastManager getInstance() {
        if (instance == null) {
            instance = new SDKLocalBroadcastManager();
        }
        return instance;
    }

    public void sendBroadcast(String action, Context context) {
        sendBroadcast(action, null, context);
    }

    public void sendBroadcast(String action, String tag, Context context) {
        Intent intent = new Intent(action);
        if (tag != null) {
            intent.putExtra(TAG_EXTRA, tag);
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
