/*
 * Handles the broadcast with action com.alibaba.alimei.notification.cancel by clearing the
 * new-mail notification of the default account. Any other action is ignored, and any exception
 * from the lookup or the cancel is swallowed.
 */
package com.alibaba.alimei.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.alimei.sdk.AlimeiSdk;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.alibaba.alimei.notification.cancel".equals(intent.getAction())) {
            try {
                NotificationHelper.cancelNotification(context,
                        NotificationHelper.NotificationType.NotifyNewMail,
                        AlimeiSdk.getAccountApi().getDefaultAccountName());
            } catch (Exception e) {
            }
        }
    }

}
