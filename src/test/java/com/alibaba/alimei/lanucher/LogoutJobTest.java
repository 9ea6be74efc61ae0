package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;

import org.robolectric.android.controller.ActivityController;

import app.account4.MailFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J7: after logging out, the start goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class LogoutJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void logoutReturnsToLogin() throws Exception {
        harness.logInAsAlice();
        MailFacade.logoutAccount(StartHarness.ALICE);
        StartHarness.settle();
        ActivityController<Welcome> again = harness.launch();
        assertTrue(harness.follow(again.get()).get() instanceof MailLoginActivity);
    }
}
