package com.alibaba.alimei.ui.calendar.library.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.alimei.lanucher.CalendarTab;
import com.alibaba.alimei.lanucher.HostAliMailApplication;
import com.alibaba.alimei.lanucher.StartHarness;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.calendar.library.activity.CalendarAccountActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * In the event editor the calendar row opens the calendar list (CalendarAccountActivity),
 * which lists the account's writable calendars under its name. The test sits in the editor's package to
 * reach the row the editor adds when its calendar section opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class CalendarSourcesJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void calendarsAreListedForTheEditor() throws Exception {
        MainActivity main = harness.logInAsAlice();
        EditEventActivity editor = CalendarTab.newEvent(harness, main);
        AbsEditEventFragment form = CalendarTab.find(editor.getSupportFragmentManager(), AbsEditEventFragment.class);
        assertNotNull("editor form", form);
        form.accountRow.performClick();
        StartHarness.settle();
        assertNotNull("calendar row", form.calendarAccountItem);
        form.calendarAccountItem.performClick();
        StartHarness.settle();
        CalendarAccountActivity calendars = harness.followTo(editor, CalendarAccountActivity.class);
        StartHarness.settle();
        ListView list = calendars.findViewById(R.id.calendarList);
        assertTrue("account", StartHarness.shows(list, StartHarness.ALICE));
        // the row shows the calendar's own name on the server (the stand-in's folder "Calendar")
        assertTrue("calendar", StartHarness.shows(list, "Calendar"));
    }
}
