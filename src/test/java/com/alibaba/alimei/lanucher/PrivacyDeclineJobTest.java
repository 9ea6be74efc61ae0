/*
 * Launches the Welcome screen, taps the privacy prompt's decline label, and checks three results:
 * the policy hint shows on the top window, the application reports skip-init, and Welcome starts
 * no other screen.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.cloudmail.R;

import org.robolectric.android.controller.ActivityController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Privacy gate: declining shows the hint and the app stays uninitialised. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class PrivacyDeclineJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void decliningPrivacyShowsHintAndStartsNothing() throws Exception {
        ActivityController<Welcome> welcome = harness.launch();
        // clickText's result is asserted, so the test fails here if no view shows the decline
        // label.
        assertTrue(StartHarness.clickText(StartHarness.topRoot(welcome.get()),
                harness.app.getString(R.string.biz_no_agree)));
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(welcome.get()), harness.app.getString(R.string.alm_private_policy_des)));
        assertTrue(AliMailApplication.getInstance().isSkipInit());
        // A null peek means no start request was recorded at all, neither a login screen nor the
        // main screen.
        assertNull(shadowOf(welcome.get()).peekNextStartedActivity());
    }

}
