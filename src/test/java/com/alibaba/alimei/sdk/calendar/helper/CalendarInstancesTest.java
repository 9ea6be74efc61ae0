/*
 * Opens the calendar database through AlimeiOrm and inserts event, exception, reminder and
 * attendee rows directly. It reads them back through CalendarDbHelper, and drives
 * ReminderOperation, AlarmDismisser and CalendarEventStore. Every test depends on setUp having
 * registered a silent logger, filled FrameworkFacade's static context and created calendar 1,
 * which each inserted row names as calendar_id. Instances are compared as title@startHour-endHour
 * strings counted from MONDAY; alarms and notifications are read through Robolectric shadows.
 */
package com.alibaba.alimei.sdk.calendar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.sdk.db.calendar.CalendarConfigure;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.account.api.FrameworkFacade;
import app.context2.ArtifactRegistry;
import app.log2.LogSink;
import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;
import app.calendar.ops.AttendeeOperation;
import app.calendar.ops.CalendarEventStore;
import app.calendar.ops.ReminderOperation;
import com.alibaba.alimei.ui.calendar.library.alerts.AlarmDismisser;
import com.alibaba.alimei.ui.calendar.library.alerts.AlertReceiver;

/**
 * calendar.db events as the calendar shows them: the instances of single, all-day, cross-day and
 * recurring events (with moved and cancelled exceptions) in a range, and the reminder alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class CalendarInstancesTest {
    /**
     * Every time in the tests is MONDAY plus multiples of these, all in UTC, since each event row
     * sets eventTimezone to UTC.
     */
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    /** Monday 2026-12-14 00:00 UTC. */
    private static final long MONDAY = 1797206400000L;
    /**
     * Opened in setUp and used for raw inserts and for the attendee count.
     */
    private IDatabase db;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArtifactRegistry.init(app);
        // The app's logger (the manifest's BaseLoggerFetcher) is not in the build yet; reminders log.
        ArtifactRegistry.registerFetcher("ALMBASELOGGER", new ArtifactFetcher() {
            @Override
            public Object getArtifact() {
                // Each method of this sink discards its input, so reminder code can log without
                // output.
                return new LogSink() {
                    public void log(String tag, String msg) { }
                    public void log(String tag, String msg, String ext) { }
                    public void log(String tag, String msg, Throwable throwable) { }
                    public void write(String tag, String msg, String ext, Throwable throwable) { }
                };
            }

            @Override
            public void init(Context context) {
            }
        });
        AlimeiOrm.initialize(app, CalendarConfigure.getDatabaseConfigs());
        db = AlimeiOrm.getDatabase(CalendarConfigure.DATABASE_NAME);
        // appContext is static, so the reflected set takes a null target and FrameworkFacade then
        // returns the test application.
        Field context = FrameworkFacade.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, app);
        // Calendar 1's ownerAccount is what each instance reports as owerAccount and what
        // queryEventDetailByAccount matches.
        ContentValues calendar = new ContentValues();
        calendar.put("_id", 1);
        calendar.put("ownerAccount", "me@example.com");
        calendar.put("account_name", "me@example.com");
        db.insert("Calendars", null, calendar);
    }

    /**
     * Returns the new row id. The recurring event passes end 0 and a duration, so its instances
     * end at start plus duration: 9:00 plus PT15M ends at 9:15.
     */
    private long event(String title, long start, long end, String rrule, String duration, boolean allDay) {
        ContentValues v = new ContentValues();
        v.put("calendar_id", 1);
        v.put("title", title);
        v.put("dtstart", start);
        v.put("dtend", end);
        v.put("rrule", rrule);
        v.put("duration", duration);
        v.put("allDay", allDay ? 1 : 0);
        v.put("eventTimezone", "UTC");
        return db.insert("Events", null, v);
    }

    /**
     * Links the row to masterId and, through originalInstanceTime, to the instance it replaces. It
     * always lasts HOUR / 4, that is 15 minutes, from newStart. The test passes status 0 to move
     * an instance and 2 to cancel it.
     */
    private void exception(long masterId, long instanceTime, long newStart, int status) {
        ContentValues v = new ContentValues();
        v.put("calendar_id", 1);
        v.put("title", "standup moved");
        v.put("dtstart", newStart);
        v.put("dtend", newStart + HOUR / 4);
        v.put("eventTimezone", "UTC");
        v.put("original_id", masterId);
        v.put("originalInstanceTime", instanceTime);
        v.put("eventStatus", status);
        db.insert("Events", null, v);
    }

    /**
     * Integer division truncates to whole hours: a 9:00-9:15 instance prints as 9-9, and 11:00 on
     * Tuesday prints as 35 (24 + 11).
     */
    private static List<String> describe(List<EventInstanceModel> list) {
        List<String> out = new ArrayList<>();
        for (EventInstanceModel m : list) {
            out.add(m.title + "@" + (m.startMillis - MONDAY) / HOUR + "-" + (m.endMillis - MONDAY) / HOUR);
        }
        return out;
    }

    @Test
    public void instancesOfSingleAllDayCrossDayAndRecurringEvents() {
        long standup = event("standup", MONDAY + 9 * HOUR, 0, "FREQ=DAILY;COUNT=5", "PT15M", false);
        // Tuesday's standup moves to 11:00, Wednesday's is cancelled.
        exception(standup, MONDAY + DAY + 9 * HOUR, MONDAY + DAY + 11 * HOUR, 0);
        exception(standup, MONDAY + 2 * DAY + 9 * HOUR, MONDAY + 2 * DAY + 9 * HOUR, 2);
        event("offsite", MONDAY + 3 * DAY, MONDAY + 4 * DAY, null, null, true);
        event("night shift", MONDAY + 22 * HOUR, MONDAY + DAY + 6 * HOUR, null, null, false);
        event("last week", MONDAY - 3 * DAY, MONDAY - 3 * DAY + HOUR, null, null, false);

        // The five daily standups fall at hours 9, 33, 57, 81 and 105. Hour 33 is replaced by the
        // moved row at 35, hour 57 is dropped as cancelled, and the event three days before MONDAY
        // lies outside the range.
        List<EventInstanceModel> week = CalendarDbHelper.getInstance()
                .queryInstances(MONDAY, MONDAY + 7 * DAY, "calendar_id=1", null);
        List<String> expected = java.util.Arrays.asList("standup@9-9", "night shift@22-30", "standup moved@35-35",
                "offsite@72-96", "standup@81-81", "standup@105-105");
        assertEquals(expected, describe(week));
        assertEquals("me@example.com", week.get(0).owerAccount);

        // A selection on begin and end: what touches Tuesday. The cross-day event reaches into it.
        List<EventInstanceModel> tuesday = CalendarDbHelper.getInstance().queryInstances(MONDAY, MONDAY + 7 * DAY,
                "end>? AND begin<?", new String[]{String.valueOf(MONDAY + DAY), String.valueOf(MONDAY + 2 * DAY)});
        // Tuesday spans hours 24 to 48. The night shift (22-30) ends after 24 and begins before
        // 48, and the moved standup at 35 is inside. Monday's standup ends at 9 and Thursday's
        // begins at 81, so neither is listed.
        List<String> tuesdayExpected = java.util.Arrays.asList("night shift@22-30", "standup moved@35-35");
        assertEquals(tuesdayExpected, describe(tuesday));
    }

    @Test
    public void reminderIsScheduledWithAlarmManagerAndShownWhenItFires() {
        // Because start is two hours after the real clock, the reminder time, ten minutes before
        // start, still lies ahead.
        long now = System.currentTimeMillis();
        long start = now + 2 * HOUR;
        long id = event("review", start, start + HOUR, null, null, false);
        // Registered as CalendarInterfaceImpl.init registers it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(new AlertReceiver(), new IntentFilter(AlarmScheduler.ACTION_EVENT_REMINDER));

        ContentValues reminder = new ContentValues();
        reminder.put("event_id", id);
        reminder.put("minutes", 10);
        reminder.put("method", 1);
        // Nothing else runs before the alarm is read, so this insert schedules it: 10 minutes
        // gives a trigger of start minus 600000 ms.
        new ReminderOperation(true).insert(reminder);

        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm alarm = shadow.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(start - 10 * 60_000L, alarm.triggerAtTime);

        // After the alarm's intent is delivered, idling the main looper runs the queued work
        // before the notifications are read.
        shadow.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("review", shadowOf(shown.get(0)).getContentTitle().toString());
        // No later reminder, so no alarm is left.
        assertNull(shadow.peekNextScheduledAlarm());

        // Dismissing the alarm (CalendarInterfaceImpl.dismissAlarm) takes that instance's reminder back.
        AlarmDismisser.dismiss(RuntimeEnvironment.getApplication(), id, start, start + HOUR);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void detailCarriesAttendeesAndDeletesFollowTheSyncState() {
        long id = event("planning", MONDAY + 10 * HOUR, MONDAY + 11 * HOUR, null, null, false);
        ContentValues attendee = new ContentValues();
        attendee.put("event_id", id);
        attendee.put("attendeeEmail", "bob@example.com");
        attendee.put("attendeeName", "Bob");
        new AttendeeOperation(true).insert(attendee);

        // The lookup takes both owner account and id; the same id under another account returns
        // null below.
        EventDetailModel detail = CalendarDbHelper.getInstance().queryEventDetailByAccount("me@example.com", id);
        assertEquals("planning", detail.title);
        assertEquals(1, detail.attendeeList.size());
        assertEquals("bob@example.com", detail.attendeeList.get(0).attendeeEmail);
        assertNull(CalendarDbHelper.getInstance().queryEventDetailByAccount("other@example.com", id));

        // The user's delete hides the event but keeps the row, dirty, for the upload.
        new CalendarEventStore(false).delete(id);
        // The planning event at 10:00 lies inside Monday's range, so an empty list shows the
        // deleted row is left out of instances.
        assertEquals(0, CalendarDbHelper.getInstance().queryInstances(MONDAY, MONDAY + DAY, null, null).size());
        EventDetailModel deleted = CalendarDbHelper.getInstance().queryEventDetailByIds(id, 0, 0);
        assertNotNull(deleted);
        // The server's delete removes the row and its attendees.
        new CalendarEventStore(true).deleteEvent(id);
        assertNull(CalendarDbHelper.getInstance().queryEventDetailByIds(id, 0, 0));
        // Counting the whole Attendees table works because this test inserted the only attendee.
        android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM Attendees", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
