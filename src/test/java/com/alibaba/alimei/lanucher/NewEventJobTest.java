package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import calendar.params.EventParams;

import calendar.data.EventNavigation;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.ui.calendar.library.activity.CalendarAccountActivity;
import com.alibaba.alimei.ui.calendar.library.activity.CalendarSourceActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EventInfoActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EventUserDetailActivity;
import com.alibaba.alimei.ui.calendar.library.activity.NewEventActivity;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.android.calendarui.widget.weekview.WeekView;
import com.alibaba.cloudmail.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Creating and editing an event: "+" on the Calendar tab opens the editor at the next full hour; its calendar row opens the calendar
 * list, whose pick the event is saved in; two attendees from the contact picker reach the server and its
 * detail; editing it (as EventInfoPresenter.editEvent opens the editor, mode 1) renames it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NewEventJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void newEventFromTheTabIsSavedOnTheServer() throws Exception {
        MainActivity main = harness.logInAsAlice();
        long before = Calendar.getInstance().getTimeInMillis();
        EditEventActivity editor = CalendarTab.newEvent(harness, main);
        long after = Calendar.getInstance().getTimeInMillis();
        EditText title = editor.findViewById(R.id.titleEdit);
        title.setText("Planning");
        // the rows that add a section name it
        assertTrue("rows titled", StartHarness.shows(editor.findViewById(R.id.locationRow), "Location")
                && StartHarness.shows(editor.findViewById(R.id.descriptionRow), "Description")
                && StartHarness.shows(editor.findViewById(R.id.repeatRow), "Repeat")
                && StartHarness.shows(editor.findViewById(R.id.accountRow), "Calendar"));
        // the calendar row (shown by the Calendar option) opens the calendar list; alice picks her calendar
        editor.findViewById(R.id.accountRow).performClick();
        ViewGroup options = editor.findViewById(R.id.optionsContainer);
        View calendarRow = options.getChildAt(options.getChildCount() - 2);
        // its texts in a row's size, not the row's height
        assertTrue("text size", largestText(calendarRow) <= 18 * editor.getResources().getDisplayMetrics().density);
        assertTrue("calendar row", calendarRow.performClick());
        Intent pick = shadowOf(editor).peekNextStartedActivityForResult().intent;
        CalendarAccountActivity calendars = harness.followTo(editor, CalendarAccountActivity.class);
        ListView list = calendars.findViewById(R.id.calendarList);
        assertTrue(MailScreens.tapPosition(list, 1));
        calendars.onBackPressed();
        long picked = shadowOf(calendars).getResultIntent().getLongExtra("extra_calendar_account_id", -1);
        StartHarness.returnResult(editor, pick, calendars);
        // two attendees, as the contact picker that "+" opens hands them back
        editor.findViewById(R.id.addRequired).performClick();
        StartHarness.settle();
        Intent contacts = shadowOf(editor).peekNextStartedActivityForResult().intent;
        ArrayList<AddressModel> chosen = new ArrayList<>();
        chosen.add(new AddressModel("bob@example.com", "Bob"));
        chosen.add(new AddressModel("carol@partner.org", "Carol Jones"));
        shadowOf(editor).receiveResult(contacts, -1, new Intent().putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", chosen));
        StartHarness.settle();
        assertTrue("save", StartHarness.clickText(editor.getWindow().getDecorView(),
                editor.getString(R.string.calendar_res_save)));
        StartHarness.settle();
        assertTrue(subjects().toString(), subjects().contains("Planning"));
        EventInstanceModel created = CalendarTab.eventOfWeek("Planning");
        assertEquals("the picked calendar", picked, created.calendarId);
        // "+" proposed the next full hour after its tap (the tap may cross an hour), not a start in the past
        assertTrue("start " + new java.util.Date(created.startMillis) + ", tap " + new java.util.Date(before),
                created.startMillis == nextHour(before) || created.startMillis == nextHour(after));
        // the tab shows the saved event at once, not only after the next sync, on the page of its start
        // (as a swipe pages it: in the week's last hour the next hour lies in the next week)
        AllInOneFragment tab = CalendarTab.open(main);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(created.startMillis);
        tab.setDate(start);
        StartHarness.settle();
        WeekView view = CalendarTab.weekView(tab.getView());
        assertTrue("tab: " + CalendarTab.drawnTexts(view), CalendarTab.drawsChip(view, "Planning"));
        assertTrue(attendees().toString(), attendees().containsAll(Arrays.asList("bob@example.com", "carol@partner.org")));
        // its detail lists both attendees
        EventNavigation.openEventInfoScreen(main, new EventParams(created.id, created.startMillis, created.endMillis,
                created.selfAttendeeStatus, created.isSystem));
        EventInfoActivity info = harness.followTo(main, EventInfoActivity.class);
        StartHarness.settle();
        info.findViewById(R.id.attendees_item).performClick();
        StartHarness.settle();
        View attendeeList = harness.followTo(info, EventUserDetailActivity.class).getWindow().getDecorView();
        assertTrue("attendees", StartHarness.shows(attendeeList, "bob") && StartHarness.shows(attendeeList, "Carol"));
        EventNavigation.openEditEvent(main, created.id, created.startMillis, created.endMillis, 1);
        EditEventActivity edit = harness.followTo(main, EditEventActivity.class);
        StartHarness.settle();
        ((EditText) edit.findViewById(R.id.titleEdit)).setText("Planning v2");
        assertTrue("save edit", StartHarness.clickText(edit.getWindow().getDecorView(),
                edit.getString(R.string.calendar_res_save)));
        StartHarness.settle();
        assertTrue(subjects().toString(), subjects().contains("Planning v2"));
        // the calendar source list (opened by its class: nothing in the app names it) lists alice's own calendar
        main.startActivity(new Intent(main, CalendarSourceActivity.class));
        CalendarSourceActivity sources = harness.followTo(main, CalendarSourceActivity.class);
        ListView sourceList = sources.findViewById(R.id.list_view);
        assertTrue("sources", StartHarness.settleUntil(() -> sourceList.getAdapter().getCount() >= 2));
        assertTrue("own calendar", StartHarness.shows(sourceList, sources.getString(R.string.calendar_default_account_name)));
        // the older new-event screen (opened by its class: nothing in the app names it): its meeting page's done saves
        main.startActivity(new Intent(main, NewEventActivity.class).putExtra("extra_new_create", true));
        NewEventActivity older = harness.followTo(main, NewEventActivity.class);
        StartHarness.settle();
        assertTrue("tabs", StartHarness.shows(older.getWindow().getDecorView(), older.getString(R.string.alm_cal_new_appointment)));
        ((EditText) older.findViewById(R.id.subject)).setText("Lunch");
        assertTrue("done", StartHarness.clickText(older.getWindow().getDecorView(), older.getString(R.string.alm_icon_done)));
        StartHarness.settle();
        assertTrue(subjects().toString(), StartHarness.settleUntil(() -> subjects().contains("Lunch")));
    }

    private static long nextHour(long millis) {
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(millis);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        hour.add(Calendar.HOUR, 1);
        return hour.getTimeInMillis();
    }

    private static float largestText(View view) {
        float largest = view instanceof TextView ? ((TextView) view).getTextSize() : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            largest = Math.max(largest, largestText(((ViewGroup) view).getChildAt(i)));
        }
        return largest;
    }

    private List<String> attendees() {
        List<String> onServer = new ArrayList<>();
        for (JsonObject item : harness.server.store().calendar().items(StartHarness.ALICE)) {
            for (JsonElement a : item.getAsJsonArray("event").get(0).getAsJsonObject().getAsJsonArray("attendeeList")) {
                onServer.add(a.getAsJsonObject().get("address").getAsString());
            }
        }
        return onServer;
    }

    private List<String> subjects() {
        List<String> onServer = new ArrayList<>();
        for (JsonObject item : harness.server.store().calendar().items(StartHarness.ALICE)) {
            onServer.add(item.getAsJsonArray("event").get(0).getAsJsonObject().get("subject").getAsString());
        }
        return onServer;
    }
}
