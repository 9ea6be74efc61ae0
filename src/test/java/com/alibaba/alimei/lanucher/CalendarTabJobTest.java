package com.alibaba.alimei.lanucher;

import com.alibaba.alimei.lanucher.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J40: the Calendar tab syncs alice's calendar from the stand-in and holds its events for the week
 * view (the data file gives her "Team sync" today, "Release review" tomorrow, "Company offsite" all day).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class CalendarTabJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void calendarTabShowsTheServersEvents() throws Exception {
        MainActivity main = harness.logInAsAlice();
        CalendarTab.open(main);
        CalendarTab.eventOfWeek("Team sync");
        CalendarTab.eventOfWeek("Release review");
        CalendarTab.eventOfWeek("Company offsite");
    }
}
