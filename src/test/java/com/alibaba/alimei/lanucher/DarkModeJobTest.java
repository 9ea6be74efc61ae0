/*
 * Walks from the main screen to the settings hub, then through its theme row to the list page,
 * taps one row, and reads back both the stored theme name and AppCompat's process-wide night mode.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.SettingsListActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.darkmode.ThemeHelper;

import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Appearance: "dark" picked on the hub's appearance page is kept as the theme and turns the app's night mode on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class DarkModeJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void darkPickedTurnsNightModeOn() throws Exception {
        MainActivity main = harness.logInAsAlice();
        // The click only requests the hub, and settling lets that request reach the main activity.
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        // followTo starts the activity that main asked for and fails unless it is AliMeiSettings.
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        assertTrue(hub.findViewById(ViewIds.theme).performClick());
        StartHarness.settle();
        SettingsListActivity page = harness.followTo(hub, SettingsListActivity.class);
        ListView list = ((CommonListView) page.findViewById(ViewIds.listView)).getListView();
        // rows: light, dark, follow the system
        assertTrue(list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1));
        StartHarness.settle();

        assertEquals("dark", ThemeHelper.getCurrentTheme());
        // getDefaultNightMode is static, so this checks the app-wide mode, not just this page's.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
