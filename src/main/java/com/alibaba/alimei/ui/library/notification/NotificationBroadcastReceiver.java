/*
 * Receives the notification-cancel broadcast and forwards it to the account's notification
 * controller, passing the account name and the parcelled mail data to cancelNotification.
 */
package com.alibaba.alimei.ui.library.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.alibaba.alimei.ui.library.AliMailSDK;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private static transient IpChange $ipChange;
    /**
     * Built once, when the class loads, from the application package name, so AliMailSDK must
     * already hold a context at that point.
     */
    public static String cancelAction = AliMailSDK.getContext().getPackageName()
            + "notification.cancel";

    @Override
    public void onReceive(Context context, Intent intent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1794293776")) {
            ipChange.ipc$dispatch("-1794293776", new Object[]{this, context, intent});
            return;
        }
        String action = intent.getAction();
        // Any other action, including a null one, is ignored.
        if (cancelAction.equals(action)) {
            try {
                String accountName = intent.getStringExtra("account_name");
                Parcelable data = intent.getParcelableExtra("mail_key_data");
                NotificationController controller = NotificationController.getController(context,
                        accountName);
                controller.cancelNotification(accountName, data);
            } catch (Exception e) {
                Logger2.errorWithThrowable("NotificationBroadcastReceiver", e);
            }
        }
    }
}
