package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;

import org.robolectric.Robolectric;

import org.robolectric.android.controller.ActivityController;

import app.account4.MailFacade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * When the server ends the account's sessions (its tokens refused: the relogin broadcast), the
 * account is logged out at one login page that shows her address, and the next start goes back to the login screen.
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
        // one login page, with her address filled in
        List<Intent> logins = new ArrayList<>();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getData() != null && "/page/login".equals(next.getData().getPath())) {
                logins.add(next);
            }
        }
        assertEquals(1, logins.size());
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class, logins.get(0)).setup().get();
        StartHarness.settle();
        assertEquals(StartHarness.ALICE, ((EditText) StartHarness.currentPage(login).findViewById(ResourceIds.accountInput)).getText().toString());
        assertNull(MailFacade.getAccountApi().getCurrentUserAccount());

        ActivityController<Welcome> again = harness.launch();
        assertTrue(harness.follow(again.get()).get() instanceof MailLoginActivity);
    }
}
