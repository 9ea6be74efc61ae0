package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.FolderModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;

/**
 * J19: a second mailbox on an IMAP/SMTP server. From alice's inbox the account list's "add account"
 * opens the login page; carol@partner.org is no account of the mail server, so the page looks up
 * the domain's IMAP/SMTP settings, logs in there and syncs the mailbox's folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ImapMailboxJobTest {

    private final StartHarness harness = new StartHarness();

    @Rule
    public final RuleChain servers = RuleChain.outerRule(harness).around(new ImapMailbox());

    @Test
    public void imapMailboxIsAddedFromTheAccountList() throws Exception {
        MainActivity main = harness.logInAsAlice();
        Activity login = ImapMailbox.addCarol(harness, main);

        assertEquals("stored as an IMAP/SMTP account", 10,
                FrameworkFacade.getAccountApi().getAccountType(ImapMailbox.CAROL));
        assertEquals(ImapMailbox.CAROL, FrameworkFacade.getAccountApi().getCurrentAccountName());
        FolderModel inbox = ImapMailbox.<FolderModel>await(
                cb -> AlimeiSdkProxy.getFolderApi(ImapMailbox.CAROL).queryInboxFolder(cb));
        assertNotNull("the IMAP server's folders are synced", inbox);
        assertTrue("the login screen closes, back to the main screen", login.isFinishing());
    }
}
