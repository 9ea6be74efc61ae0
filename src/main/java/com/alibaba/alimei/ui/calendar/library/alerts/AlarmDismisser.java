package com.alibaba.alimei.ui.calendar.library.alerts;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Takes back the reminder of one event instance: the notification AlertReceiver showed for it.
 */
public final class AlarmDismisser {

    private AlarmDismisser() {
    }

    public static void dismiss(Context context, long eventId, long beginTime, long endTime) {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(AlertReceiver.TAG, AlertReceiver.notificationId(eventId, beginTime));
        }
    }
}
