package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.ui.calendar.library.activity.EventInfoActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EventUserDetailActivity;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import calendar.data.EventNavigation;
import calendar.params.EventParams;

/** J41 (detail): an event of the Calendar tab opens on its detail screen; its attendees row lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class EventDetailJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void eventOpensWithItsAttendees() throws Exception {
        MainActivity main = harness.logInAsAlice();
        CalendarTab.open(main);
        EventInstanceModel sync = CalendarTab.eventOfWeek("Team sync");
        // what a tap on the event's chip calls (AllInOnePresenter.openEventDetail)
        EventNavigation.openEventInfoScreen(main, new EventParams(sync.id, sync.startMillis, sync.endMillis,
                sync.selfAttendeeStatus, sync.isSystem));
        EventInfoActivity info = harness.followTo(main, EventInfoActivity.class);
        StartHarness.settle();
        View root = info.getWindow().getDecorView();
        assertTrue("title", StartHarness.shows(root, "Team sync"));
        // alice organises it: her detail has the attendees row, which lists them
        root.findViewById(R.id.attendees_item).performClick();
        StartHarness.settle();
        EventUserDetailActivity attendees = harness.followTo(info, EventUserDetailActivity.class);
        StartHarness.settle();
        assertTrue("attendee", StartHarness.shows(attendees.getWindow().getDecorView(), "bob"));
    }
}
