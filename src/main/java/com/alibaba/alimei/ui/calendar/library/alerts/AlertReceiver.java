/*
 * Builds the notification from the intent's extras and posts it under TAG with notificationId, the
 * same pair AlarmDismisser cancels. A missing or negative event id, or no notification manager,
 * ends the broadcast with nothing shown. The title falls back to the formatted time when empty,
 * and the location is appended to the time when present.
 */
package com.alibaba.alimei.ui.calendar.library.alerts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

/**
 * Shows an event reminder (the in-app broadcast "alibaba.alimei.action.event.reminder" that the
 * sdk's alarm scheduler sends) as a notification; tapping it opens the event.
 */
public class AlertReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "calendar_reminder";
    private static final String EVENT_INFO_ACTIVITY = "com.alibaba.alimei.ui.calendar.library.activity.EventInfoActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        long eventId = intent.getLongExtra("eventId", -1);
        if (eventId < 0) {
            return;
        }
        long begin = intent.getLongExtra("beginTime", 0);
        long end = intent.getLongExtra("endTime", 0);
        String title = intent.getStringExtra("title");
        String location = intent.getStringExtra("location");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android O; re-creating an existing channel keeps the user's
        // settings for it, so calling this on every reminder leaves earlier choices in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Calendar",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setClassName(context, EVENT_INFO_ACTIVITY);
        open.putExtra("eventId", eventId);
        open.putExtra("beginTime", begin);
        open.putExtra("endTime", end);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the notification id, so each event instance gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of one already made for it.
        PendingIntent pending = PendingIntent.getActivity(context, notificationId(eventId, begin), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A missing or earlier end collapses to begin, so the text then shows just the start.
        String when = DateUtils.formatDateRange(context, begin, Math.max(begin, end),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(TextUtils.isEmpty(title) ? when : title)
                .setContentText(TextUtils.isEmpty(location) ? when : when + "  " + location)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_EVENT);
        // One notification per event and start, so two reminders of one instance replace each other.
        manager.notify(TAG, notificationId(eventId, begin), builder.build());
    }

    /**
     * Event id times 31 plus the start in whole minutes, cast to int; event 2 starting at 120000
     * ms gives 62 + 2 = 64.
     */
    static int notificationId(long eventId, long begin) {
        return (int) (eventId * 31 + begin / DateUtils.MINUTE_IN_MILLIS);
    }

    static final String TAG = "calendar_alert";
}
