package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.fragment.HomeFragment;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.ui.calendar.library.activity.CalendarAccountActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EventInfoActivity;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.cloudmail.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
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
import java.util.Calendar;
import java.util.List;

import calendar.data.CalendarDataCenter;
import calendar.data.EventNavigation;
import calendar.params.EventParams;

/**
 * The calendar's jobs (J40 to J43) from the app's start: alice logs in, opens the Calendar tab
 * and works with the stand-in server's calendar (its data file gives alice three events: today
 * 10:00 "Team sync" with bob, tomorrow 14:30 "Release review", an all-day "Company offsite").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class CalendarJobsTest {

    private StartHarness harness;

    @Before
    public void startServer() throws Exception {
        harness = new StartHarness();
    }

    @After
    public void stopServer() {
        harness.stop();
    }

    /** J40: the Calendar tab syncs the account's calendar and shows the server's events. */
    @Test
    public void calendarTabShowsTheServersEvents() throws Exception {
        MainActivity main = logInAsAlice();
        openCalendarTab(main);
        List<String> titles = titlesOfWeek();
        assertTrue(titles.toString(), titles.contains("Team sync"));
        assertTrue(titles.toString(), titles.contains("Release review"));
        assertTrue(titles.toString(), titles.contains("Company offsite"));
    }

    /** J41: "+" on the tab opens the editor; the saved event reaches the server and the tab. */
    @Test
    public void newEventFromTheTabIsSavedOnTheServer() throws Exception {
        MainActivity main = logInAsAlice();
        AllInOneFragment tab = openCalendarTab(main);
        assertTrue(StartHarness.clickText(tab.getView(), "+"));
        StartHarness.settle();
        EditEventActivity editor = harness.followTo(main, EditEventActivity.class);
        EditText title = editor.findViewById(R.id.titleEdit);
        title.setText("Planning");
        assertTrue(StartHarness.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.calendar_res_save)));
        StartHarness.settle();

        List<String> onServer = new ArrayList<>();
        for (JsonObject item : harness.server.store().calendar().items(StartHarness.ALICE)) {
            onServer.add(item.getAsJsonArray("event").get(0).getAsJsonObject().get("subject").getAsString());
        }
        assertTrue(onServer.toString(), onServer.contains("Planning"));
    }

    /** J41: an event opens on its detail screen with its attendees. */
    @Test
    public void eventOpensWithItsAttendees() throws Exception {
        MainActivity main = logInAsAlice();
        openCalendarTab(main);
        EventInstanceModel sync = eventOfWeek("Team sync");
        // what a tap on the event's chip calls (AllInOnePresenter.openEventDetail)
        EventNavigation.openEventInfoScreen(main, new EventParams(sync.id, sync.startMillis, sync.endMillis,
                sync.selfAttendeeStatus, sync.isSystem));
        EventInfoActivity info = harness.followTo(main, EventInfoActivity.class);
        StartHarness.settle();
        View root = info.getWindow().getDecorView();
        assertTrue(shows(root, "Team sync"));
        assertTrue(shows(root, "bob@example.com") || shows(root, "bob"));
    }

    /** J42: the editor's calendar row lists the account's calendars. */
    @Test
    public void calendarsAreListedForTheEditor() throws Exception {
        MainActivity main = logInAsAlice();
        AllInOneFragment tab = openCalendarTab(main);
        assertTrue(StartHarness.clickText(tab.getView(), "+"));
        StartHarness.settle();
        EditEventActivity editor = harness.followTo(main, EditEventActivity.class);
        editor.findViewById(R.id.accountRow).performClick();
        StartHarness.settle();
        CalendarAccountActivity calendars = harness.followTo(editor, CalendarAccountActivity.class);
        StartHarness.settle();
        assertTrue(shows(calendars.getWindow().getDecorView(), StartHarness.ALICE));
    }

    /** J43: an event's reminder is set with AlarmManager; when it goes off the alert is shown. */
    @Test
    public void reminderAlarmShowsTheAlert() throws Exception {
        LocalDateTime start = LocalDateTime.now().plusMinutes(40).withSecond(0).withNano(0);
        JsonObject spec = new JsonObject();
        spec.addProperty("subject", "Call the customer");
        spec.addProperty("day", Duration.between(LocalDate.now().atStartOfDay(), start.toLocalDate().atStartOfDay()).toDays());
        spec.addProperty("hour", start.getHour());
        spec.addProperty("minute", start.getMinute());
        spec.addProperty("reminderMinutes", 15);
        harness.server.store().calendar().addEvent(StartHarness.ALICE, spec);

        MainActivity main = logInAsAlice();
        openCalendarTab(main);
        long alarmAt = start.minusMinutes(15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull("a reminder alarm is set", next);
        assertEquals(alarmAt, next.getTriggerAtMs());

        alarms.fireAlarm(next);
        StartHarness.settle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(shown.toString(), shown.contains("Call the customer"));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity logInAsAlice() throws Exception {
        Activity welcome = harness.launch().get();
        harness.agree(welcome);
        Activity login = harness.follow(welcome).get();
        StartHarness.logIn(login, StartHarness.ALICE, StartHarness.ALICE_PASSWORD);
        return harness.followTo(login, MainActivity.class);
    }

    /** Selects the home pager's calendar page, as the tab click does. */
    private static AllInOneFragment openCalendarTab(MainActivity main) {
        HomeFragment home = find(main.getSupportFragmentManager(), HomeFragment.class);
        assertNotNull(home);
        home.setCurrentPage(1);
        StartHarness.settle();
        AllInOneFragment tab = find(home.getChildFragmentManager(), AllInOneFragment.class);
        assertNotNull("calendar page", tab);
        return tab;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The events the tab's cache holds from yesterday to a week ahead. */
    private static List<EventInstanceModel> eventsOfWeek() {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        from.add(Calendar.DATE, -1);
        long start = from.getTimeInMillis();
        long end = start + 8L * 24 * 3600 * 1000;
        List<EventInstanceModel> events = CalendarDataCenter.INSTANCE.queryEvents(start, end);
        if (events == null) {
            StartHarness.settle();
            events = CalendarDataCenter.INSTANCE.queryEvents(start, end);
        }
        return events == null ? new ArrayList<>() : events;
    }

    private static List<String> titlesOfWeek() {
        List<String> titles = new ArrayList<>();
        for (EventInstanceModel e : eventsOfWeek()) {
            titles.add(String.valueOf(e.title));
        }
        return titles;
    }

    private static EventInstanceModel eventOfWeek(String title) {
        for (EventInstanceModel e : eventsOfWeek()) {
            if (title.contentEquals(e.title)) {
                return e;
            }
        }
        throw new AssertionError("no event " + title);
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
