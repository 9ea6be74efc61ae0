package anet.channel.flowcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import anet.channel.util.SimplePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The flow-control rules of the network SDK: which limits are kept, how requests of a limited
 * tag are spaced, which limit wins, and that limits run out. FlowControl's state is process-wide,
 * so each test uses its own tags and lets its global limits expire before it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class FlowControlTest {

    @Test
    public void dropsLimitsWithBadCodeTagDelayOrExpiry() {
        FlowControl.update(419, "bad", 1000, 60000);
        FlowControl.update(FlowControl.FLOW_LIMIT_API, "", 1000, 60000);
        FlowControl.update(FlowControl.FLOW_LIMIT_API, "bad", -5, 60000);
        FlowControl.update(FlowControl.FLOW_LIMIT_API, "bad", 1000, 0);

        assertNull(FlowControl.getFlowControlInfo("bad"));
    }

    @Test
    public void apiLimitSpacesRequestsOfItsOwnTagOnly() {
        FlowControl.update(FlowControl.FLOW_LIMIT_API, "api.spaced", 10000, 60000);

        SimplePair first = FlowControl.getFlowControlInfo("api.spaced");
        assertEquals(FlowControl.FLOW_LIMIT_API, first.first);
        int firstDelay = (Integer) first.second;
        assertTrue("delay " + firstDelay, firstDelay > 9000 && firstDelay <= 10000);

        // each lookup takes a slot, so the next request waits one more spacing
        int secondDelay = (Integer) FlowControl.getFlowControlInfo("api.spaced").second;
        assertTrue("delay " + secondDelay, secondDelay > 19000 && secondDelay <= 20000);

        assertNull(FlowControl.getFlowControlInfo("api.other"));
    }

    @Test
    public void unlimitedGlobalLimitAnswersAtOnceUntilItExpires() throws InterruptedException {
        FlowControl.update(FlowControl.FLOW_LIMIT_API, "api.global", 10000, 60000);
        FlowControl.update(FlowControl.FLOW_LIMIT_GLOBAL, null, -1, 300);

        SimplePair blocked = FlowControl.getFlowControlInfo("api.global");
        assertEquals(FlowControl.FLOW_LIMIT_GLOBAL, blocked.first);
        assertEquals(0, blocked.second);

        Thread.sleep(400);
        // the global limit is gone; the tag's own limit applies again
        assertEquals(FlowControl.FLOW_LIMIT_API, FlowControl.getFlowControlInfo("api.global").first);
    }

    @Test
    public void largestDelayWinsAmongActiveLimits() throws InterruptedException {
        FlowControl.update(FlowControl.FLOW_LIMIT_API, "api.mixed", 1000, 60000);
        FlowControl.update(FlowControl.ANTI_ATTACK_GLOBAL, null, 5000, 300);

        SimplePair pair = FlowControl.getFlowControlInfo("api.mixed");
        assertEquals(FlowControl.ANTI_ATTACK_GLOBAL, pair.first);
        assertTrue((Integer) pair.second > 4000);

        Thread.sleep(400);
        assertNull("the anti-attack limit has expired",
                FlowControl.getFlowControlInfo("api.none"));
    }
}
