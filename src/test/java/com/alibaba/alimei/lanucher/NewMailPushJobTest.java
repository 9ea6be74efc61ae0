package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.mailserver.MailStore;

/**
 * A mail that arrives in the inbox on the server while the mail tab shows reaches it with no
 * refresh: the push stream (/subscribe/v1) names the inbox, and the app syncs that folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class NewMailPushJobTest {

    private static final String SUBJECT = "Pushed hello";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pushedFolderIsSyncedIntoTheMailTab() throws Exception {
        MainActivity main = new PrivateDeployment(harness).logInAsDora();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertNotNull("no mail tab", list);
        assertEquals(List.of(), MailScreens.listedSubjects(list));

        harness.server.store().addMail(PrivateDeployment.DORA, "inbox", new MailStore.Addr("bob@example.com", "Bob"),
                List.of(new MailStore.Addr(PrivateDeployment.DORA, "Dora")), SUBJECT, "<p>hi</p>",
                System.currentTimeMillis(), false);
        StartHarness.settle();
        StartHarness.settle();

        assertEquals(List.of(SUBJECT), MailScreens.listedSubjects(list));
    }
}
