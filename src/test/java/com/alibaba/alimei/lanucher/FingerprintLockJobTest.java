/*
 * Drives one Robolectric run from login through the settings hub to the gesture lock page, sets a
 * pattern, then flips the fingerprint switch twice around a faked enrollment on the shadowed
 * fingerprint manager. The first flip, with nothing enrolled, must end in a confirm dialog that
 * starts the system settings. The second flip comes after a pause and resume and must turn on
 * CacheManager's flag. The run then locks the app as GestureLockJobTest does, and unlocks it with
 * a simulated successful fingerprint instead of a pattern.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.guesturelock.GeustureLockManager;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.GestureLockActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.GestureLockSettingActivity;
import com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget.GestureDrawLine;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.widget.AliToggleButton;

import app.res2.StringIds;
import app.res2.ViewIds;
import app.store.CacheManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/**
 * Fingerprint lock: with no fingerprint enrolled, the gesture lock's fingerprint switch sends the user to the
 * system settings; once a finger is enrolled there (Robolectric's fingerprint manager), the switch is turned on; the lock page shown on the return to the foreground
 * opens with the enrolled finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class FingerprintLockJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void enrolledFingerUnlocks() throws Exception {
        MainActivity main = harness.logInAsAlice();
        // The fingerprint switch has a sensor to use only if the package manager reports the
        // feature, so the feature is declared before any page opens.
        shadowOf(harness.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // Shadow.extract gives the Robolectric shadow behind the real service, and the app reads
        // its hardware and enrollment answers from that shadow.
        ShadowFingerprintManager sensor = Shadow.extract(harness.app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        // With hardware present but no finger enrolled, the switch sends the user to the system
        // settings.
        sensor.setHasEnrolledFingerprints(false);
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.accountSync).performClick();
        StartHarness.settle();
        GestureLockSettingActivity setting = harness.followTo(hub, GestureLockSettingActivity.class);

        assertTrue(MailScreens.find(setting.findViewById(ViewIds.gestureToggle), AliToggleButton.class).performClick());
        StartHarness.settle();
        GestureLockActivity create = harness.followTo(setting, GestureLockActivity.class);
        // A pattern must exist before the fingerprint switch is tried, and drawing the same
        // pattern twice confirms it.
        GestureLockJobTest.draw(create, "14789");
        GestureLockJobTest.draw(create, "14789");
        assertTrue(create.isFinishing());
        // Setting the pattern alone leaves this flag false; only the later fingerprint switch
        // turns it on.
        assertFalse(CacheManager.getInstance().isEnabled(harness.app));
        AliToggleButton fingerprint = MailScreens.find(setting.findViewById(ViewIds.fingerprintToggle), AliToggleButton.class);
        assertTrue(fingerprint.performClick());
        StartHarness.settle();
        // The confirm dialog sits in its own window, so its button text is searched from the top
        // root, not from the page's content view.
        assertTrue(StartHarness.clickText(StartHarness.topRoot(setting), setting.getString(StringIds.confirm)));
        StartHarness.settle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());
        // enrolled there; back on the page
        sensor.setHasEnrolledFingerprints(true);
        // Pause then resume stands for the user coming back from the system settings, so the page
        // reads enrollment again before the next click.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(setting);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(setting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fingerprint.performClick());
        StartHarness.settle();
        assertTrue(CacheManager.getInstance().isEnabled(harness.app));
        // A second pause and resume checks that the switch stays on after the page reads its state
        // again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(setting);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(setting);
        assertTrue(fingerprint.isChecked());

        harness.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StartHarness.settle();
        GeustureLockManager.getInstance(harness.app).checkGestureLock();
        // the check runs 100 ms later on the main handler
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StartHarness.settle();
        Intent lock = shadowOf(harness.app).getNextStartedActivity();
        // The shadow only records the started lock intent, so the lock page is built and set up
        // from that intent by hand.
        GestureLockActivity verify = Robolectric.buildActivity(GestureLockActivity.class, lock).setup().get();
        StartHarness.settle();
        assertFalse(verify.isFinishing());

        // authenticationSucceeds fires the success callback of the pending authenticate call, and
        // that must finish the lock page without any pattern.
        sensor.authenticationSucceeds();
        StartHarness.settle();
        assertTrue(verify.isFinishing());
    }
}
