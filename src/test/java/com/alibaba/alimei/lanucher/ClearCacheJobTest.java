/*
 * Logs in, puts a file in a subfolder of the app's cache directory, then goes from the main screen
 * to the settings hub, taps its clear-cache row and confirms. The test passes only if the
 * subfolder is gone while the cache directory itself remains. Clearing must remove what the cache
 * holds, not the directory.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.res2.StringIds;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Clear cache: the hub's clear-cache row, confirmed, empties the app's cache folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ClearCacheJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        MainActivity main = harness.logInAsAlice();
        File cached = new File(harness.app.getCacheDir(), "images/photo.jpg");
        // Both calls must return true. mkdirs returns false when the folder already exists, so the
        // cache must start without an images folder.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        assertTrue(hub.findViewById(ViewIds.clearCache).performClick());
        StartHarness.settle();
        // The confirm button is found by its label, searched from StartHarness.topRoot(hub) rather
        // than from the hub's own window, and the search result is asserted so a missing button
        // fails here.
        assertTrue(StartHarness.clickText(StartHarness.topRoot(hub), hub.getString(StringIds.clearCacheButton)));
        StartHarness.settle();

        assertFalse(cached.getParentFile().exists());
        assertTrue(harness.app.getCacheDir().isDirectory());
    }
}
