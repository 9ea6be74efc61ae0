/*
 * updateCall takes the current CallInfo and whether the activity is resumed. When the activity is
 * resumed or there is no call, the notification is cancelled; otherwise it is posted or replaced
 * under the same id, with the caller and the duration text. Tapping it brings the same activity
 * class back to the front. release cancels it.
 */
package com.alibaba.alimei.phone.call;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.alimei.phone.common.CallInfo;

/**
 * Keeps the ongoing call visible while its screen is in the background: a notification that
 * shows who is on the line (and for how long) and brings the call screen back; it goes away
 * while the screen shows and when the call screen is released.
 */
public class CallManager {
    private static final String CHANNEL_ID = "alm_voip_call";
    /**
     * One fixed id, so each update replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0x7a11;

    private final Activity activity;
    private final NotificationManager notificationManager;

    public CallManager(Activity activity) {
        this.activity = activity;
        this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void updateCall(CallInfo callInfo, boolean resumed) {
        // getSystemService may return null; then updateCall and release do nothing.
        if (notificationManager == null) {
            return;
        }
        if (resumed || callInfo == null) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        // Android O and later need a notification channel. It is created once, on first use, with
        // low importance so updates make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VoIP",
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(activity, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(activity);
        }
        // A null or empty name falls back to the phone number.
        String title = TextUtils.isEmpty(callInfo.name) ? callInfo.phoneNumber : callInfo.name;
        Intent back = new Intent(activity, activity.getClass());
        // REORDER_TO_FRONT brings an existing instance of the activity forward, and SINGLE_TOP
        // avoids a second copy when it is already on top.
        back.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, back,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // outcome true picks the outgoing-call icon and false the incoming one. setOngoing keeps
        // the user from swiping the notification away.
        builder.setSmallIcon(callInfo.outcome ? android.R.drawable.sym_call_outgoing
                : android.R.drawable.sym_call_incoming)
                .setContentTitle(title)
                .setContentText(callInfo.duration)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void release() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
