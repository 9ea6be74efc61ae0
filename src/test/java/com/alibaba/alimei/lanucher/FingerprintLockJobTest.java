package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/**
 * J30 (fingerprint): with a fingerprint enrolled on the device (Robolectric's fingerprint manager), the
 * gesture lock's fingerprint switch is turned on; the lock page shown on the return to the foreground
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
        shadowOf(harness.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(harness.app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.accountSync).performClick();
        StartHarness.settle();
        GestureLockSettingActivity setting = harness.followTo(hub, GestureLockSettingActivity.class);

        assertTrue(MailScreens.find(setting.findViewById(ViewIds.gestureToggle), AliToggleButton.class).performClick());
        StartHarness.settle();
        GestureLockActivity create = harness.followTo(setting, GestureLockActivity.class);
        GestureLockJobTest.draw(create, "14789");
        GestureLockJobTest.draw(create, "14789");
        assertTrue(create.isFinishing());
        assertFalse(CacheManager.getInstance().isEnabled(harness.app));
        assertTrue(MailScreens.find(setting.findViewById(ViewIds.fingerprintToggle), AliToggleButton.class).performClick());
        StartHarness.settle();
        assertTrue(CacheManager.getInstance().isEnabled(harness.app));

        harness.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StartHarness.settle();
        GeustureLockManager.getInstance(harness.app).checkGestureLock();
        // the check runs 100 ms later on the main handler
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StartHarness.settle();
        Intent lock = shadowOf(harness.app).getNextStartedActivity();
        GestureLockActivity verify = Robolectric.buildActivity(GestureLockActivity.class, lock).setup().get();
        StartHarness.settle();
        assertFalse(verify.isFinishing());

        sensor.authenticationSucceeds();
        StartHarness.settle();
        assertTrue(verify.isFinishing());
    }
}
