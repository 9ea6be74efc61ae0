/*
 * Checks that a first launch holds app start-up behind the privacy dialog, and that agreeing runs
 * start-up and routes to the login screen.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;

import org.robolectric.android.controller.ActivityController;

import app.context2.ArtifactRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A first run waits behind the privacy dialog; agreeing starts the app, then login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class FirstRunJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void firstRunWaitsForPrivacyAgreementThenRoutesToLogin() throws Exception {
        AliMailApplication app = AliMailApplication.getInstance();
        ActivityController<Welcome> welcome = harness.launch();
        // isSkipInit being true, together with no registered context, shows that start-up was
        // skipped and not merely slow.
        assertTrue(app.isSkipInit());
        assertNull("initApp waits", ArtifactRegistry.getContext());
        // peek leaves the started-activity queue untouched, so the later follow still sees the
        // start of the login screen.
        assertNull(shadowOf(welcome.get()).peekNextStartedActivity());

        harness.agree(welcome.get());
        assertFalse(app.isSkipInit());
        assertNotNull("initApp ran", ArtifactRegistry.getContext());
        assertTrue(harness.follow(welcome.get()).get() instanceof MailLoginActivity);
    }
}
