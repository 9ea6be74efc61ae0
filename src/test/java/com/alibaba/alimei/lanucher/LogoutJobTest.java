package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;

import org.robolectric.android.controller.ActivityController;

import app.account4.MailFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J7: when the server ends the account's sessions (its tokens refused: the relogin broadcast), the
 * account is logged out at the login page, and the next start goes back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class LogoutJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void sessionEndedByTheServerLogsOutToTheLoginPage() throws Exception {
        MainActivity main = harness.logInAsAlice();
        harness.server.store().endSessions(StartHarness.ALICE);
        // opening a mail asks the server for its body with the refused token
        OpenedMail.open(main, "Welcome to the team");
        assertTrue(main.isFinishing());
        assertTrue(harness.follow(main).get() instanceof MailLoginActivity);
        assertNull(MailFacade.getAccountApi().getCurrentUserAccount());

        ActivityController<Welcome> again = harness.launch();
        assertTrue(harness.follow(again.get()).get() instanceof MailLoginActivity);
    }
}
