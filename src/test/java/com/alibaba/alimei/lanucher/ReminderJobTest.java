/*
 * Adds an event to the server store that starts 40 minutes from now with a 15-minute reminder,
 * logs in and opens the calendar tab. The application context's AlarmManager must then hold its
 * next alarm at the start minus 15 minutes. A 9:45 reminder for today in the store's data is
 * earlier when it has not yet passed, and then the expected time and title switch to it. Firing
 * the alarm must post a notification with the expected title.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** A synced event's reminder is set with AlarmManager; when it goes off the alert is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ReminderJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void reminderAlarmShowsTheAlert() throws Exception {
        // Seconds and nanos are zeroed because the event carries only hour and minute, and the
        // alarm time is compared to the millisecond.
        LocalDateTime start = LocalDateTime.now().plusMinutes(40).withSecond(0).withNano(0);
        JsonObject spec = new JsonObject();
        spec.addProperty("subject", "Call the customer");
        // The day offset from today is 0 unless the 40 minutes cross midnight: at 23:50 the start
        // is 00:30 tomorrow, giving 1.
        spec.addProperty("day", Duration.between(LocalDate.now().atStartOfDay(), start.toLocalDate().atStartOfDay()).toDays());
        spec.addProperty("hour", start.getHour());
        spec.addProperty("minute", start.getMinute());
        spec.addProperty("reminderMinutes", 15);
        harness.server.store().calendar().addEvent(StartHarness.ALICE, spec);

        MainActivity main = harness.logInAsAlice();
        CalendarTab.open(main);
        // A start at 14:40 local time gives an alarm at 14:25, converted to epoch milliseconds in
        // the system zone.
        long alarmAt = start.minusMinutes(15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // the sdk sets its alarms through the application's context (each context has its own manager here)
        ShadowAlarmManager alarms = shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // the data file's "Team sync" today at 10:00 reminds at 9:45: when that comes first, its alarm is the next
        String title = "Call the customer";
        long teamSync = LocalDate.now().atTime(9, 45).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The 9:45 reminder wins only if it is still ahead of now and earlier than this event's
        // alarm.
        if (teamSync > java.time.Instant.now().toEpochMilli() && teamSync < alarmAt) {
            alarmAt = teamSync;
            title = "Team sync";
        }
        assertNotNull("a reminder alarm is set", next);
        assertEquals(alarmAt, next.getTriggerAtMs());

        // Firing the alarm runs its pending work; settle lets the resulting notification be posted
        // before it is read.
        alarms.fireAlarm(next);
        StartHarness.settle();
        NotificationManager notifications = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(shown.toString(), shown.contains(title));
    }
}
