package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.lanucher.activity.Welcome;
import com.uc.crashsdk.export.CrashApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import landanor.LandaNor;
import landanor.LandaNorConfig;

/** J49: the start (after the privacy agreement) starts the ANR and lost-thread monitoring. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class AnrMonitoringJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void startSchedulesAnrChecksAndAddsAnrInfoToCrashReports() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        harness.agree(welcome.get());

        LandaNor landaNor = LandaNor.getInstance();
        assertTrue("the check loop runs", landaNor.isChecking());
        LandaNorConfig config = landaNor.getConfig();
        assertTrue(config.lostThreadDetect);
        assertEquals(4_000L, config.lostThreadDetectInterval);
        assertTrue(config.anrTracer);

        Callable<String> anrInfo = CrashApi.getInstance().getInfoCallbacks().get("LandaNorInfo:");
        assertNotNull("crash reports carry the ANR info", anrInfo);
        // no ANR was found on this host: the block is empty
        assertEquals("", anrInfo.call());
    }
}
