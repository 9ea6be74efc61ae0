/*
 * Checks how FingerprintAuthHelper reports sensor state and authentication outcomes to an
 * AuthCallback. setUp builds an Activity, declares the fingerprint system feature and takes
 * Robolectric's fingerprint manager shadow. Each test sets that shadow up before create(). The
 * builder either returns null after reporting noHardware or notEnrolled, or returns an
 * Authenticator after reporting start. The callback logs each call as a string in events, so the
 * tests check both which callbacks fired and in what order.
 */
package fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fingerprint unlock through FingerprintAuthHelper, with Robolectric's fingerprint manager standing
 * for the device's sensor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class FingerprintAuthHelperTest {

    private Activity activity;
    private ShadowFingerprintManager sensor;
    /**
     * Callback names in arrival order; JUnit makes a new instance for each test, so each test
     * starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final AuthCallback callback = new AuthCallback() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }

        @Override
        public void onNoHardware() {
            events.add("noHardware");
        }

        @Override
        public void onNotEnrolled() {
            events.add("notEnrolled");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fingerprint feature is declared on the package manager; the sensor shadow then
        // decides whether hardware is detected and fingerprints are enrolled.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // The shadow of the activity's fingerprint service, through which the tests set hardware
        // and enrollment state and fire authentication results.
        sensor = Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private Authenticator create() {
        return new FingerprintAuthHelper.Builder(activity).setCallback(callback).setAccentColor(0).create();
    }

    @Test
    public void aDeviceWithoutSensorOrFingerprintIsReportedAndNotListenedTo() {
        sensor.setIsHardwareDetected(false);
        // With no hardware, create() returns null and the first event is noHardware.
        assertNull(create());
        assertEquals("noHardware", events.get(0));

        events.clear();
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(false);
        assertNull(create());
        // With hardware but no enrolled fingerprint, only notEnrolled is reported, and start is
        // not.
        assertEquals(1, events.size());
        assertEquals("notEnrolled", events.get(0));
    }

    @Test
    public void anEnrolledFingerprintUnlocksAndAWrongOneFails() {
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        assertNotNull(create());
        assertEquals("start", events.get(0));

        // A wrong finger, then the right one: the failure does not end the session, so success
        // still follows, giving start, failed, success.
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        assertEquals(3, events.size());
        assertEquals("failed", events.get(1));
        assertEquals("success", events.get(2));
    }
}
