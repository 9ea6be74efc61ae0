/*
 * Listens for a single broadcast action through a filter built once in the static block and shared
 * by all instances. register and unregister both use the context passed to the constructor, and
 * unregister ignores any error it hits, such as the receiver not being registered. onReceive
 * returns early on a null intent.
 */
package com.alibaba.alimei.activity.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SessionIconUpdateActionReceiver extends BroadcastReceiver {

    private Context context;

    private static IntentFilter sessionIconFilter;

    static {
        sessionIconFilter = new IntentFilter("com.alibaba.wukong.update_session_icon_action.broadcast");
    }

    public SessionIconUpdateActionReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        this.context.registerReceiver(this, sessionIconFilter);
    }

    public void unregister() {
        try {
            this.context.unregisterReceiver(this);
        } catch (Throwable t) {

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
    }

}
