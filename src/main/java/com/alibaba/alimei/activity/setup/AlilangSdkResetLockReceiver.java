/*
 * Ties the SDK broadcasts to a lock settings screen. A locus-success tag sets AppState.background,
 * turns the lock switch on through LockManager and has the screen rebuild its base layout, while
 * any other tag closes the screen. The screen reference is kept only if an account was logged in
 * at construction, and it also serves as the context for the local broadcast manager in register
 * and unregister.
 */
package com.alibaba.alimei.activity.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.alimei.guesturelock.LockManager;
import com.alibaba.alimei.util.AppState;
import com.alibaba.cloudmail.activity.setup.LockSettingActivity;

import app.account.util.MailUtils;

/**
 * sdk broadcast .判断统一的key跟action
 */
public class AlilangSdkResetLockReceiver extends BroadcastReceiver {

    /**
     * A strong reference, unlike the weak one in the activity receiver; while registered, the
     * broadcast manager holds this receiver and through it the screen, so register and unregister
     * go in pairs.
     */
    private LockSettingActivity lockSettingActivity;

    public AlilangSdkResetLockReceiver(LockSettingActivity lockSettingActivity) {
        if (MailUtils.isLoggedIn()) {
            this.lockSettingActivity = lockSettingActivity;
        }
    }


    private static IntentFilter filter = new IntentFilter("com.alibaba.alilang.sdk.broadcast");

    static {
        filter.addAction("com.alibaba.alilang.sdk.broadcast_other");
    }

    /**
     * 注册广播
     */
    public void register() {
        if (MailUtils.isLoggedIn()) {
            LocalBroadcastManager.getInstance(lockSettingActivity).registerReceiver(this, filter);
        }
    }

    /**
     * 取消广播注册
     */
    public void unregister() {
        // Null here means the receiver was built while logged out, so there is nothing to
        // unregister.
        if (lockSettingActivity != null) {
            try {
                LocalBroadcastManager.getInstance(lockSettingActivity).unregisterReceiver(this);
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
                        // The screen is both the context for the switch and the view that is
                        // rebuilt next.
                        LockManager.setSwitchEnabled(lockSettingActivity, true);
                        lockSettingActivity.inflateBaseLayout();
                    } else {
                        // Any tag other than locus success, including a missing extra, closes the
                        // lock settings screen.
                        lockSettingActivity.finish();
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }

}
