package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.alimei.ui.calendar.library.widget.CalendarMenuView;
import com.alibaba.android.calendarui.widget.monthview.MonthView;
import com.alibaba.android.calendarui.widget.weekview.WeekView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import calendar.data.ResourceIds;

/**
 * Month view and calendar list: on a phone's usual screen (tall enough for the month grid's chips) the Calendar tab's
 * month view draws today's and tomorrow's events; the tab's calendar list ("\u2630") hides alice's
 * calendar, whose events then leave the week view, and shows it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarListJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void monthViewAndCalendarList() throws Exception {
        MainActivity main = harness.logInAsAlice();
        AllInOneFragment tab = CalendarTab.open(main);
        // the month view: today's and tomorrow's events in their day cells (chips show after the view's short delay)
        assertTrue("31", StartHarness.clickText(tab.getView(), "31"));
        MonthView month = MailScreens.find(tab.getView(), MonthView.class);
        assertTrue("month: " + CalendarTab.drawnTexts(month), StartHarness.settleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return CalendarTab.drawsChip(month, "Team sync") && CalendarTab.drawsChip(month, "Release review");
        }));
        StartHarness.screenshot(main, "calendar-month");

        // the calendar list: alice's calendar hidden, its events leave the week view; shown again, they are back
        assertTrue("7", StartHarness.clickText(tab.getView(), "7"));
        StartHarness.settle();
        WeekView view = CalendarTab.weekView(tab.getView());
        String own = main.getString(ResourceIds.ownCalendarName);
        toggleCalendar(tab, own);
        assertTrue("hidden: " + CalendarTab.drawnTexts(view),
                StartHarness.settleUntil(() -> !CalendarTab.drawsChip(view, "Team sync")));
        toggleCalendar(tab, own);
        assertTrue("shown: " + CalendarTab.drawnTexts(view),
                StartHarness.settleUntil(() -> CalendarTab.drawsChip(view, "Team sync")));
    }

    /** "☰" opens the calendar list, a tap on the calendar's row switches it, "☰" closes the list and saves. */
    private static void toggleCalendar(AllInOneFragment tab, String calendar) {
        assertTrue("☰", StartHarness.clickText(tab.getView(), "\u2630"));
        StartHarness.settle();
        CalendarMenuView list = MailScreens.find(tab.getView(), CalendarMenuView.class);
        assertTrue(calendar, MailScreens.tapRow(MailScreens.find(list, ListView.class), calendar));
        assertTrue("☰", StartHarness.clickText(tab.getView(), "\u2630"));
        StartHarness.settle();
    }
}
