/*
 * Application-level counterpart that reacts to the same two SDK broadcast actions without holding
 * any activity. The context is captured only if an account is logged in at construction, and
 * register and unregister act only while an account is logged in. A locus-success tag sets
 * AppState.background, and any other tag resets the default account's data through the mail
 * facade.
 */
package com.alibaba.alimei.activity.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.alimei.util.AppState;

import app.account.util.MailUtils;
import app.account4.MailFacade;

/**
 * sdk broadcast .判断统一的key跟action
 */
public class AlilangSdkApplicationReceiver extends BroadcastReceiver {

    /**
     * Stays null when no account was logged in at construction; register and unregister pass it
     * straight to LocalBroadcastManager.getInstance.
     */
    private Context appContext;

    public AlilangSdkApplicationReceiver(Context context) {
        if (MailUtils.isLoggedIn()) {
            this.appContext = context;
        }
    }


    /**
     * Static and shared by all instances; the static block adds the second action so one
     * registration covers both.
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
        if (MailUtils.isLoggedIn()) {
            try {
                // Catches Throwable rather than Exception, so even an Error raised while
                // unregistering is swallowed silently.
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
            } catch (Throwable e) {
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
                    // The locus-success tag only sets AppState.background. Any other tag,
                    // including a missing one, clears the default account's data (the mail lists
                    // reload from the emptied store).
                    if ("alilang_sdk_locus_success".equals(tag)) {
                        AppState.background = true;
                    } else {
                        MailFacade.getAccountAdditionalApi().resetData(MailFacade.getAccountApi().getDefaultAccountName(), null);
                    }
                } catch (Exception ignore) {
                    // Failures from the facade calls are only printed; nothing is retried and the
                    // broadcast is otherwise dropped.
                    ignore.printStackTrace();
                }
            }
        }
    }

}
