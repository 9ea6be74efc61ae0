/*
 * State is shared between the synchronized methods and the alarm listener: scheduledTime holds the
 * one pending alarm, and firedUpTo the latest time already broadcast. scheduleNextAlarm looks for
 * reminders after max(now - 1, firedUpTo) and sets one exact alarm for the earliest. When that
 * alarm goes off, onAlarm takes and clears scheduledTime, and fire broadcasts the reminders due by
 * now, advances firedUpTo and schedules again. dueReminders joins Reminders with Events and
 * expands instances through the helper to compute alarm times.
 */
package com.alibaba.alimei.sdk.calendar.helper;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schedules the next event reminder with AlarmManager. When it goes off, each reminder due at
 * that time is broadcast inside the app as {@link #ACTION_EVENT_REMINDER} (the action the
 * calendar's alert receiver listens to), and the one after it is scheduled. Reminders are looked
 * up over the instances of the next {@link #LOOKAHEAD_MILLIS}, so recurring events remind at
 * each occurrence.
 */
public class AlarmScheduler {
    public static final String ACTION_EVENT_REMINDER = "alibaba.alimei.action.event.reminder";
    public static final String EXTRA_EVENT_ID = "eventId";
    public static final String EXTRA_BEGIN = "beginTime";
    public static final String EXTRA_END = "endTime";
    public static final String EXTRA_ALARM_TIME = "alarmTime";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_LOCATION = "location";
    /**
     * The window is 8 days: 8 * 24 * 3600 * 1000 = 691,200,000 ms. A reminder further away is
     * found only when scheduling runs again later.
     */
    static final long LOOKAHEAD_MILLIS = 8L * 24 * 3600 * 1000;
    private static final String TAG = "calendar_reminder";

    private final CalendarDbHelper dbHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled = true;
    /** Alarms at or before this time have fired (or were due when scheduling began). */
    private long firedUpTo = -1;
    /**
     * A value of -1 means no alarm is pending; the listener reads this field to learn which time
     * went off.
     */
    private long scheduledTime = -1;
    private final AlarmManager.OnAlarmListener listener = new AlarmManager.OnAlarmListener() {
        @Override
        public void onAlarm() {
            long time;
            // Reading and clearing the time under the lock means that if cancel runs first, the
            // value is -1 and the callback does nothing.
            synchronized (AlarmScheduler.this) {
                time = scheduledTime;
                scheduledTime = -1;
            }
            if (time < 0) {
                return;
            }
            // fire sends its broadcasts outside the monitor and takes the lock itself only around
            // the lookup.
            fire(time);
        }
    };

    AlarmScheduler(CalendarDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /** A disabled scheduler keeps no alarm and schedules none. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Disabling also drops the pending alarm; enabling sets nothing until
            // scheduleNextAlarm is called.
            cancel();
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** The time of the alarm set now, or -1. */
    public synchronized long getScheduledTime() {
        return scheduledTime;
    }

    public synchronized void cancel() {
        AlarmManager alarmManager = alarmManager();
        if (alarmManager != null) {
            alarmManager.cancel(listener);
        }
        scheduledTime = -1;
    }

    /**
     * Sets the alarm for the earliest reminder after now (and after the ones already fired);
     * removeOld first drops the alarm set before.
     */
    public synchronized void scheduleNextAlarm(boolean removeOld) {
        if (removeOld) {
            cancel();
        }
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        // Using now - 1 lets a reminder due exactly now count, since the range excludes its lower
        // bound. firedUpTo keeps reminders already broadcast from being scheduled again.
        long after = Math.max(now - 1, firedUpTo);
        List<Due> due = dueReminders(after, now + LOOKAHEAD_MILLIS);
        long next = Long.MAX_VALUE;
        for (Due d : due) {
            next = Math.min(next, d.alarmTime);
        }
        AlarmManager alarmManager = alarmManager();
        // If there is no reminder in the window, or no context, nothing is scheduled, and an
        // earlier alarm stays unless removeOld cancelled it.
        if (next == Long.MAX_VALUE || alarmManager == null) {
            return;
        }
        alarmManager.cancel(listener);
        scheduledTime = next;
        try {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, next, TAG, listener, handler);
        } catch (SecurityException noExactAlarms) {
            // If exact alarms are not permitted, the inexact set is used instead, and the system
            // may deliver it late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, next, TAG, listener, handler);
        }
    }

    private void fire(long time) {
        List<Due> due;
        synchronized (this) {
            // upTo covers a late delivery: an alarm for 9:00 handled at 9:02 broadcasts every
            // reminder due up to 9:02.
            long upTo = Math.max(time, System.currentTimeMillis());
            // The lower bound is time - 1, so the reminder at time itself is included unless
            // firedUpTo has already passed it.
            due = dueReminders(Math.max(firedUpTo, time - 1), upTo);
            // Advancing firedUpTo here keeps scheduleNextAlarm from choosing these same reminders
            // again.
            firedUpTo = Math.max(firedUpTo, upTo);
        }
        Context context = dbHelper.context();
        for (Due d : due) {
            if (context == null) {
                continue;
            }
            Intent intent = new Intent(ACTION_EVENT_REMINDER);
            intent.putExtra(EXTRA_EVENT_ID, d.eventId);
            intent.putExtra(EXTRA_BEGIN, d.begin);
            intent.putExtra(EXTRA_END, d.end);
            intent.putExtra(EXTRA_ALARM_TIME, d.alarmTime);
            intent.putExtra(EXTRA_TITLE, d.title);
            intent.putExtra(EXTRA_LOCATION, d.location);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        scheduleNextAlarm(false);
    }

    private static final class Due {
        long eventId;
        long begin;
        long end;
        long alarmTime;
        String title;
        String location;
    }

    /** Reminders whose alarm time lies in (after, until]. */
    private List<Due> dueReminders(long after, long until) {
        List<Due> result = new ArrayList<>();
        Map<Long, List<long[]>> minutesByEvent = new HashMap<>();
        Map<Long, String[]> texts = new HashMap<>();
        long maxMinutes = 0;
        Cursor c = dbHelper.database().rawQuery("SELECT Reminders.event_id, Reminders.minutes, Events.title,"
                + " Events.eventLocation FROM Reminders JOIN Events ON (Reminders.event_id=Events._id)"
                + " WHERE IFNULL(Events.deleted,0)=0 AND Events.hasAlarm=1", null);
        try {
            while (c.moveToNext()) {
                long eventId = c.getLong(0);
                // Negative minutes count as 0, which means a reminder at the instance's start.
                long minutes = Math.max(0, c.getLong(1));
                maxMinutes = Math.max(maxMinutes, minutes);
                List<long[]> list = minutesByEvent.get(eventId);
                if (list == null) {
                    list = new ArrayList<>();
                    minutesByEvent.put(eventId, list);
                }
                // Each minutes value is one reminder, so an event with 10 and 30 gets two entries
                // and two alarms per instance.
                list.add(new long[]{minutes});
                texts.put(eventId, new String[]{c.getString(2), c.getString(3)});
            }
        } finally {
            c.close();
        }
        if (minutesByEvent.isEmpty()) {
            return result;
        }
        // An instance starting up to maxMinutes after the window may remind inside it.
        for (CalendarInstancesHelper.Instance instance
                : dbHelper.getInstancesHelper().expand(after, until + maxMinutes * DateUtils.MINUTE_IN_MILLIS + 1)) {
            List<long[]> minutes = minutesByEvent.get(instance.eventId);
            // An instance that began at or before the lower bound gives no reminder.
            if (minutes == null || instance.begin <= after) {
                continue;
            }
            for (long[] m : minutes) {
                // For example, an instance at 10:00 with 15 minutes gives 9:45, which is kept only
                // if it falls in (after, until].
                long alarmTime = instance.begin - m[0] * DateUtils.MINUTE_IN_MILLIS;
                if (alarmTime > after && alarmTime <= until) {
                    Due d = new Due();
                    d.eventId = instance.eventId;
                    d.begin = instance.begin;
                    d.end = instance.end;
                    d.alarmTime = alarmTime;
                    d.title = texts.get(instance.eventId)[0];
                    d.location = texts.get(instance.eventId)[1];
                    result.add(d);
                }
            }
        }
        return result;
    }

    private AlarmManager alarmManager() {
        Context context = dbHelper.context();
        return context == null ? null : (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
