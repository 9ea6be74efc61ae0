package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.calendar.library.fragment.AllInOneFragment;
import com.alibaba.android.calendarui.widget.weekview.WeekView;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The Calendar tab syncs alice's calendar from the stand-in and holds its events for the week
 * view (the data file gives her "Team sync" today, "Release review" tomorrow, "Company offsite" all day);
 * the week, day and month views draw them (text measured as a device does: a week column's chip shows
 * its title, not one letter; a half-hour chip its title along its line); the top bar fits one row;
 * an event added on the server later shows once the tab refreshes on return to the app (the month
 * view and the calendar list: CalendarListJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // the top bar is one row, its six buttons on the screen
        ViewGroup bar = (ViewGroup) tab.getTopView();
        assertTrue("bar height " + bar.getHeight(), bar.getHeight() < 64 * main.getResources().getDisplayMetrics().density);
        for (int i = 1; i < bar.getChildCount(); i++) {
            Rect shown = new Rect();
            assertTrue("button " + i, bar.getChildAt(i).getGlobalVisibleRect(shown)
                    && shown.right <= main.getResources().getDisplayMetrics().widthPixels);
        }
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

        // an event added on the server after login: back moves the app to the background; on return
        // (some time later) the tab refreshes as it is shown again
        harness.server.store().calendar().addEvent(StartHarness.ALICE, JsonParser.parseString(
                "{\"subject\": \"Budget talk\", \"day\": 0, \"hour\": 16, \"minutes\": 30}").getAsJsonObject());
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        tabs.getItemView(0).performClick();
        tabs.getItemView(1).performClick();
        assertTrue("after the refresh: " + CalendarTab.drawnTexts(view),
                StartHarness.settleUntil(() -> CalendarTab.drawsChip(view, "Budget talk")));
        // a half-hour chip in a week's narrow column reads along its one line
        assertTrue("7", StartHarness.clickText(tab.getView(), "7"));
        StartHarness.settle();
        assertTrue("short chip: " + CalendarTab.drawnTexts(view), CalendarTab.drawsChip(view, "Budget talk"));
    }
}
