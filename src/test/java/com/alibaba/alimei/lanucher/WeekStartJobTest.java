/*
 * Logs in as alice through the app's start, opens the settings hub, picks the row at position 6 on
 * the week-start page and hands that page's result back to the hub by hand, then checks the
 * calendar's stored start day and the hub's row text. The request is peeked before followTo so the
 * recorded intent is the one returnResult answers.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.CalendarStartWeekSettingActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.component.listview.CommonListView;

import app.res2.ArrayIds;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Calendar week start: Saturday picked on the hub's week-start page is stored for the calendar
 * and shown on the hub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class WeekStartJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pickedWeekStartIsStoredAndShown() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        // The seventh entry of the day names, which the hub's row must show once the result is
        // handled.
        String saturday = hub.getResources().getStringArray(ArrayIds.weekDays)[6];

        assertTrue(hub.findViewById(ViewIds.weekStart).performClick());
        StartHarness.settle();
        // peek leaves the intent queued, so follow can still take it with getNextStartedActivity.
        Intent request = shadowOf(hub).peekNextStartedActivity();
        CalendarStartWeekSettingActivity page = harness.followTo(hub, CalendarStartWeekSettingActivity.class);
        ListView list = ((CommonListView) page.findViewById(ViewIds.listView)).getListView();
        assertTrue(list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6));
        // Throws unless the row click finished the page.
        StartHarness.returnResult(hub, request, page);

        // The row at position 6 is stored as 7.
        assertEquals(7, AliMailCalendarInterface.getInteraceImpl().getStartDayOfWeek(harness.app));
        assertTrue(StartHarness.shows(hub.findViewById(ViewIds.weekStart), saturday));
    }
}
