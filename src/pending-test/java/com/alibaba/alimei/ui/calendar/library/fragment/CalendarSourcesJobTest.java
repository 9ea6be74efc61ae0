package com.alibaba.alimei.ui.calendar.library.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
 * J42: in the event editor the calendar row opens the calendar list (CalendarAccountActivity),
 * which lists the account's calendars under its name. The test sits in the editor's package to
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
        AllInOneFragment tab = CalendarTab.open(main);
        assertTrue("+", StartHarness.clickText(tab.getView(), "+"));
        StartHarness.settle();
        EditEventActivity editor = harness.followTo(main, EditEventActivity.class);
        AbsEditEventFragment form = CalendarTab.find(editor.getSupportFragmentManager(), AbsEditEventFragment.class);
        assertNotNull("editor form", form);
        form.accountRow.performClick();
        StartHarness.settle();
        assertNotNull("calendar row", form.calendarAccountItem);
        form.calendarAccountItem.performClick();
        StartHarness.settle();
        CalendarAccountActivity calendars = harness.followTo(editor, CalendarAccountActivity.class);
        StartHarness.settle();
        View root = calendars.getWindow().getDecorView();
        StringBuilder folders = new StringBuilder();
        for (java.util.Map.Entry<String, java.util.Set<com.alibaba.alimei.sdk.model.calendar.CalendarModel>> e
                : calendar.data.CalendarFolderManager.instance.getAllFolders().entrySet()) {
            folders.append(e.getKey()).append(':');
            for (com.alibaba.alimei.sdk.model.calendar.CalendarModel m : e.getValue()) {
                folders.append(' ').append(m.displayName).append('/').append(m.canWrite).append('/').append(m.accountName);
            }
            folders.append("; ");
        }
        android.widget.ListView list = calendars.findViewById(com.alibaba.cloudmail.R.id.calendarList);
        assertTrue("account; rows " + (list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount())
                + ", folders " + folders, StartHarness.shows(root, StartHarness.ALICE));
        assertTrue("calendar", StartHarness.shows(root, calendars.getString(R.string.calendar_res_personalcalendarname)));
    }
}
