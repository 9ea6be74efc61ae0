/*
 * Reads the event id and instance times as extras, each defaulting to -1; with a negative id or no
 * calendar interface it does nothing but stop.
 */
package com.alibaba.alimei.ui.calendar.library.alerts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface;

/**
 * Handles a tapped event reminder that reached the home screen: opens the event's detail and
 * dismisses its alarm, then stops.
 */
public class AlertNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            long eventId = intent.getLongExtra("eventId", -1L);
            long begin = intent.getLongExtra("beginTime", -1L);
            long end = intent.getLongExtra("endTime", -1L);
            AliMailCalendarInterface calendar = AliMailCalendarInterface.getInteraceImpl();
            if (calendar != null && eventId >= 0) {
                calendar.nav2EventDetailForNotication(this, eventId, begin, end);
                calendar.dismissAlarm(this, eventId, begin, end);
            }
        }
        // Stopping by start id leaves a newer start request running; START_NOT_STICKY keeps the
        // system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
