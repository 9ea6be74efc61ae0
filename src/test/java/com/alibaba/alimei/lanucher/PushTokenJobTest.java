package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import app.util4.PreferenceStore;
import standin.mailserver.StoreProbe;

/**
 * The push SDK's device token, which the start registers for (3 s after it), is saved and
 * bound to the logged-in account on the mail server (AccountApi.bindXPNToken -> bindtoken).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class PushTokenJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void deviceTokenIsBoundToTheLoggedInAccount() throws Exception {
        harness.logInAsAlice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StartHarness.settle();

        String token = PreferenceStore.getStringOrNull(harness.app, "Email", "xpn_token");
        assertNotNull("no device token saved", token);
        assertEquals(List.of(token), StoreProbe.deviceTokens(harness.server.store(), StartHarness.ALICE));
    }
}
