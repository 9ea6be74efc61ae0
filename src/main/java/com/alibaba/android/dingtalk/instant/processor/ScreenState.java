/*
 * Registers, from its constructor, a broadcast receiver for screen-off that calls the given
 * callback and then unregisters itself, and the object holds no state once built.
 */
package com.alibaba.android.dingtalk.instant.processor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.android.dingtalk.instant.listener.OnScreenOff;
import com.alibaba.android.dingtalk.instant.utils.TraceUtils;

public class ScreenState {


    public ScreenState(Context context, final OnScreenOff onScreenOffInterface) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // 收到一次广播后即注销
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = "";
                // A null intent maps to the empty string, so the equals check below fails and no
                // callback runs.
                if (intent == null) {
                    action = "";
                } else {
                    action = intent.getAction();
                }
                TraceUtils.printLog("[ScreenState] ScreenReceiver action:", action);
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (onScreenOffInterface != null) {
                        onScreenOffInterface.onScreenOff();
                    }
                }
                // Runs after every delivered broadcast, so the receiver fires at most once.
                context.unregisterReceiver(this);
            }
        }, intentFilter);
    }
}
