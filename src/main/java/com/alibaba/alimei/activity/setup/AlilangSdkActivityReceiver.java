/*
 * Listens on the app-local broadcast bus for the two SDK actions on behalf of one activity. The
 * owner builds it with that activity, calls register, which subscribes only while a mail account
 * is logged in, and later calls unregister. On receipt, a locus-success tag sets
 * AppState.background, and any other tag, or none, finishes the held activity if it still exists.
 */
package com.alibaba.alimei.activity.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.alimei.util.AppState;

import app.account.util.MailUtils;

import java.lang.ref.WeakReference;

/**
 * sdk broadcast .判断统一的key跟action
 */
public class AlilangSdkActivityReceiver extends BroadcastReceiver {

    /**
     * Held weakly because the broadcast manager keeps this receiver while it is registered;
     * onReceive checks get() for null before finishing.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Application context, so the broadcast manager lookup in register and unregister does not
     * depend on the activity still being alive.
     */
    private Context appContext;

    /**
     * Fields are set at construction regardless of login state. register checks login state;
     * unregister always runs once appContext is set.
     */
    public AlilangSdkActivityReceiver(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        appContext = activity.getApplicationContext();
    }


    /**
     * Shared by every instance; the static block adds the second action, so one registration
     * catches both.
     */
    private static IntentFilter filter = new IntentFilter("com.alibaba.alilang.sdk.broadcast");

    static {
        filter.addAction("com.alibaba.alilang.sdk.broadcast_other");
    }

    /**
     * 注册广播
     */
    public void register() {
        if (MailUtils.isLoggedIn()) {
            LocalBroadcastManager.getInstance(appContext).registerReceiver(this, filter);
        }
    }

    /**
     * 取消广播注册
     */
    public void unregister() {
        if (appContext != null) {
            try {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.alibaba.alilang.sdk.broadcast".equals(action) || "com.alibaba.alilang.sdk.broadcast_other".equals(action)) {
                try {
                    String tag = intent.getStringExtra("alilang_sdk_tag");
                    if ("alilang_sdk_locus_success".equals(tag)) {
                        AppState.background = true;
                    } else {
                        // Any tag other than locus success, including a missing extra, closes the
                        // activity.
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }

}
