/*
 * Checks the dynamic shortcuts published once the test account is logged in. There must be exactly
 * two, and each, fed as the intent of ShortcutActivity, must finish that activity and lead to the
 * screen its action extra selects.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.alibaba.alimei.lanucher.activity.ShortcutActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EditEventActivity;
import com.alibaba.alimei.ui.library.activity.MessageCompose;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Shortcuts: the launcher shortcuts the start publishes open compose and a new event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ShortcutJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void shortcutsOpenComposeAndNewEvent() throws Exception {
        harness.logInAsAlice();
        List<ShortcutInfo> shortcuts = harness.app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Exactly two, so the loop covers both actions.
        assertEquals(2, shortcuts.size());
        for (ShortcutInfo shortcut : shortcuts) {
            // the shortcut's action: 58 compose, 61 new event
            Class<? extends Activity> screen = shortcut.getIntent().getIntExtra("action_key", -1) == 58
                    ? MessageCompose.class : EditEventActivity.class;
            // setup drives the activity through its lifecycle up to resumed, using the shortcut's
            // own intent.
            ShortcutActivity opened = Robolectric.buildActivity(ShortcutActivity.class, shortcut.getIntent()).setup().get();
            StartHarness.settle();
            // ShortcutActivity only hands off, so it must already be finishing.
            assertTrue(opened.isFinishing());
            // followTo checks that the screen started from it is the expected one.
            harness.followTo(opened, screen);
        }
    }
}
