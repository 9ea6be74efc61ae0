package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.SettingsListActivity;
import com.alibaba.alimei.settinginterface.library.impl.fragment.DurationFragment;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.mail.base.widget.AliToggleButton;
import com.alibaba.mail.base.widget.SettingItemView;

import app.res2.ViewIds;
import calendar.data.IdRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Duration, repeat and reminder pickers: a new event shows its default length and reminder; "2 hours" picked on the
 * settings' duration list from the event editor shows in the editor (the list's last row is the custom entry); Monthly
 * picked on the repeat page shows as "Every month"; a reminder picked one hour before reads "1 hour before".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class DurationPickerJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pickedDurationAndRepeatReachTheEditor() throws Exception {
        MainActivity main = harness.logInAsAlice();
        EditEventActivity editor = CalendarTab.newEvent(harness, main);
        assertTrue(!StartHarness.shows(editor.getWindow().getDecorView(), "2 hours"));
        // a new event's rows show its default length and reminder
        assertTrue(StartHarness.shows(editor.findViewById(IdRes.duration), "1 hour"));
        assertTrue(StartHarness.shows(editor.findViewById(IdRes.reminder), "15 minutes before"));

        assertTrue(editor.findViewById(IdRes.duration).performClick());
        StartHarness.settle();
        Intent request = shadowOf(editor).peekNextStartedActivity();
        SettingsListActivity page = harness.followTo(editor, SettingsListActivity.class);
        DurationFragment durations = CalendarTab.find(page.getSupportFragmentManager(), DurationFragment.class);
        ListView list = durations.getListView();
        // the page starts from the new event's hour, not from the custom entry's 0
        assertEquals("3600000", durations.getValue());
        // rows: 15 min, 30 min, 1 h, 2 h, custom
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        StartHarness.settle();
        StartHarness.returnResult(editor, request, page);

        assertTrue(StartHarness.shows(editor.getWindow().getDecorView(), "2 hours"));

        assertTrue(editor.findViewById(IdRes.repeatRow).performClick());
        StartHarness.settle();
        assertTrue(itemShowing(editor.getWindow().getDecorView(), "Does not repeat").performClick());
        StartHarness.settle();
        request = shadowOf(editor).peekNextStartedActivity();
        page = harness.followTo(editor, SettingsListActivity.class);
        // a tap on the repeat switch: it turns over on the finger's lift
        AliToggleButton repeatOn = MailScreens.find(page.findViewById(ViewIds.repeat_toggle), AliToggleButton.class);
        repeatOn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        repeatOn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView repeats = page.findViewById(ViewIds.repeat_list);
        assertTrue(MailScreens.tapRow(repeats, "Monthly"));
        page.onBackPressed();
        StartHarness.settle();
        StartHarness.returnResult(editor, request, page);

        assertTrue(StartHarness.shows(editor.getWindow().getDecorView(), "Every month"));

        // a reminder one hour before reads in the singular
        assertTrue(editor.findViewById(IdRes.reminder).performClick());
        StartHarness.settle();
        request = shadowOf(editor).peekNextStartedActivity();
        page = harness.followTo(editor, SettingsListActivity.class);
        assertTrue(MailScreens.clickRow(page.getWindow().getDecorView(), "1 hour before"));
        StartHarness.settle();
        StartHarness.returnResult(editor, request, page);
        assertTrue(StartHarness.shows(editor.getWindow().getDecorView(), "1 hour before"));
        assertTrue(!StartHarness.shows(editor.getWindow().getDecorView(), "1 hours"));
    }

    /** The editor's setting row that shows the text, or null. */
    private static View itemShowing(View root, String text) {
        if (root instanceof SettingItemView && StartHarness.shows(root, text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View item = itemShowing(((ViewGroup) root).getChildAt(i), text);
            if (item != null) {
                return item;
            }
        }
        return null;
    }
}
