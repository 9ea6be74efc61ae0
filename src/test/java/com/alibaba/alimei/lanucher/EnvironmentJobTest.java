/*
 * Applies the saved test environment to the harness app, then checks the REST host URL for two
 * keys and the environment type that was stored.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;

import com.alibaba.alimei.lanucher.activity.EnvironmentSettingActivity;
import com.alibaba.alimei.restfulapi.support.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The saved test environment points every REST host at the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class EnvironmentJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void environmentSettingPointsHostsAtStandIn() {
        EnvironmentSettingActivity.applyEnvironment(harness.app);
        // Two different host keys are checked, each with a null first argument, and both must
        // resolve to the server's base URL.
        assertEquals(harness.server.baseUrl(), Settings.getHostUrl(null, 1000));
        assertEquals(harness.server.baseUrl(), Settings.getHostUrl(null, 3000));
        // 2 is the environment type that applyEnvironment leaves stored for the app.
        assertEquals(2, EnvironmentSettingActivity.getEnvType(harness.app));
    }
}
