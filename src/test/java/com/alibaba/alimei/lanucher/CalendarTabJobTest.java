package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.android.calendarui.widget.weekview.WeekView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/**
 * J40: the Calendar tab syncs alice's calendar from the stand-in and holds its events for the week
 * view (the data file gives her "Team sync" today, "Release review" tomorrow, "Company offsite" all day);
 * the week and the day view draw today's event as a chip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class CalendarTabJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void calendarTabShowsTheServersEvents() throws Exception {
        MainActivity main = harness.logInAsAlice();
        AllInOneFragment tab = CalendarTab.open(main);
        CalendarTab.eventOfWeek("Team sync");
        CalendarTab.eventOfWeek("Release review");
        CalendarTab.eventOfWeek("Company offsite");

        WeekView view = CalendarTab.weekView(tab.getView());
        assertNotNull("week view", view);
        assertTrue("7", StartHarness.clickText(tab.getView(), "7"));
        StartHarness.settle();
        assertTrue("week: " + CalendarTab.drawnTexts(view),
                view.getNumberOfVisibleDays() == 7 && CalendarTab.drawsChip(view, "Team sync"));

        assertTrue("1", StartHarness.clickText(tab.getView(), "1"));
        StartHarness.settle();
        List<String> day = CalendarTab.drawnTexts(view);
        assertTrue("day: " + day, view.getNumberOfVisibleDays() == 1 && day.contains("Team sync"));
        assertEquals("Team sync listed once: " + day, 1, Collections.frequency(day, "Team sync"));
        assertFalse("tomorrow's event in today's view: " + day, day.contains("Release review"));
    }
}
