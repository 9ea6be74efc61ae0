package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.SettingsListActivity;
import com.alibaba.alimei.settinginterface.library.impl.fragment.DurationFragment;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;

import app.util2.TimeUtils;
import calendar.data.IdRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J29 (duration picker): 30 minutes picked on the settings' duration list from the event editor shows in the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class DurationPickerJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pickedDurationReachesTheEditor() throws Exception {
        MainActivity main = harness.logInAsAlice();
        EditEventActivity editor = CalendarTab.newEvent(harness, main);
        String halfHour = TimeUtils.formatDuration(editor, 1800000L, " ");
        assertTrue(!StartHarness.shows(editor.getWindow().getDecorView(), halfHour));

        assertTrue(editor.findViewById(IdRes.duration).performClick());
        StartHarness.settle();
        Intent request = shadowOf(editor).peekNextStartedActivity();
        SettingsListActivity page = harness.followTo(editor, SettingsListActivity.class);
        DurationFragment durations = CalendarTab.find(page.getSupportFragmentManager(), DurationFragment.class);
        ListView list = durations.getListView();
        // rows: 15 min, 30 min, 1 h, 2 h, custom
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        StartHarness.settle();
        StartHarness.returnResult(editor, request, page);

        assertTrue(halfHour, StartHarness.shows(editor.getWindow().getDecorView(), halfHour));
    }
}
