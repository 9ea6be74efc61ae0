/*
 * Exercises the gesture lock end to end: it creates a pattern from the settings page, forces the
 * lock check after a screen-off broadcast, then gives the lock page a wrong pattern and then the
 * right one. The draw helper is shared with FingerprintLockJobTest, which sets its pattern through
 * it. Touches go straight to the GestureDrawLine view, not through the window.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.guesturelock.GeustureLockManager;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.GestureLockActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.GestureLockSettingActivity;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget.GestureDrawLine;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.widget.AliToggleButton;

import app.res2.ViewIds;
import app.store.CacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The gesture lock is turned on from the hub by drawing a pattern twice (the page draws its indicator); after the screen goes
 * off, the app's return to the foreground opens the lock page, which refuses a wrong pattern and
 * lets the right one in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class GestureLockJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    /** Draws the pattern on the 3 x 3 grid (points 1..9 row by row) of the page's gesture fragment. */
    static void draw(Activity page, String pattern) {
        // Touches are passed to the view's onTouchEvent, so coordinates are in the view's own
        // space and need no screen offset.
        GestureDrawLine line = MailScreens.find(page.findViewById(ViewIds.gestureContainer), GestureDrawLine.class);
        // This is integer division: a width of 300 gives cells of 100, and so does a width of 301,
        // which leaves the last pixel outside every cell.
        int cell = line.getWidth() / 3;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // The digit maps to an index from 0 to 8; for "5", n is 4, so with cells of 100 the
            // touch lands at x = 1*100+50 = 150 and y = 1*100+50 = 150, the centre of the grid.
            int n = pattern.charAt(i) - '1';
            float x = (n % 3) * cell + cell / 2f;
            float y = (n / 3) * cell + cell / 2f;
            // Every event shares one timestamp, and only the first point is a DOWN; each later
            // point is a MOVE across the grid.
            line.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        int last = pattern.charAt(pattern.length() - 1) - '1';
        // The UP repeats the last point's centre, so the release lands on the last cell and ends
        // the pattern there.
        line.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (last % 3) * cell + cell / 2f, (last / 3) * cell + cell / 2f, 0));
        // Two seconds of looper time let any work the view posted with a delay run before the
        // caller inspects the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void patternLocksOnReturnAndUnlocks() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.accountSync).performClick();
        StartHarness.settle();
        GestureLockSettingActivity setting = harness.followTo(hub, GestureLockSettingActivity.class);

        assertTrue(MailScreens.find(setting.findViewById(ViewIds.gestureToggle), AliToggleButton.class).performClick());
        StartHarness.settle();
        GestureLockActivity create = harness.followTo(setting, GestureLockActivity.class);
        draw(create, "14789");
        // the page draws with the first pattern in its indicator
        assertTrue(StartHarness.screenshot(create, "gesture-create").length() > 0);
        draw(create, "14789");
        assertTrue(create.isFinishing());
        assertTrue(CacheManager.getInstance().hasKey(harness.app));

        harness.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StartHarness.settle();
        GeustureLockManager.getInstance(harness.app).checkGestureLock();
        // the check runs 100 ms later on the main handler
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StartHarness.settle();
        // The lock page is started from the application context, so its intent is read from the
        // app's shadow and not from an activity's.
        Intent lock = shadowOf(harness.app).getNextStartedActivity();
        GestureLockActivity verify = Robolectric.buildActivity(GestureLockActivity.class, lock).setup().get();
        StartHarness.settle();
        assertTrue(GeustureLockManager.getInstance(harness.app).isEnabled());

        // "1235" differs from the saved "14789", so the page must stay open.
        draw(verify, "1235");
        assertFalse(verify.isFinishing());
        draw(verify, "14789");
        StartHarness.settle();
        assertTrue(verify.isFinishing());
    }
}
