package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.SettingsAboutAliActivity;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J33: the About page, opened from the settings hub, shows the installed version; its update check asks the
 * update gateway, which can't be reached here: the page stays as it was, offering no update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class AboutJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.privacy).performClick();
        StartHarness.settle();
        SettingsAboutAliActivity about = harness.followTo(hub, SettingsAboutAliActivity.class);

        String version = harness.app.getPackageManager().getPackageInfo(harness.app.getPackageName(), 0).versionName;
        View versionItem = about.findViewById(ViewIds.versionItem);
        assertTrue("version " + version + " not shown", StartHarness.shows(versionItem, version));

        assertTrue(versionItem.performClick());
        StartHarness.settle();
        assertFalse(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
