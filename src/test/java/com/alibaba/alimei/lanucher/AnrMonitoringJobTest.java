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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import landanor.LandaNor;
import landanor.LandaNorConfig;

/**
 * The start (after the privacy agreement) starts the ANR and lost-thread monitoring; a blocked
 * main thread ends in the crash report's ANR block and a confirmed ANR report.
 */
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
        assertEquals("no ANR yet: the block is empty", "", anrInfo.call());

        // the main thread (this test's) blocks past the ANR timeout
        Thread.sleep(LandaNor.ANR_TIMEOUT_MS + 1_500);
        String block = anrInfo.call();
        assertTrue(block, block.contains("main_thread_blocked") && block.contains("AnrMonitoringJobTest"));

        // once the main thread answers, the ANR is confirmed and its stored error reported
        for (int i = 0; i < 100 && !reported(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("the confirmed ANR is reported", reported());
    }

    private static boolean reported() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BizErrorReporter")) {
            if (item.msg.startsWith("HA_ANR_INFO main_thread_blocked")) {
                return true;
            }
        }
        return false;
    }
}
