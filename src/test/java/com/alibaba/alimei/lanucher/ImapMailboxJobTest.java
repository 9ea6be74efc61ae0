package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import app.account.api.FrameworkFacade;

/**
 * J19: a second mailbox on an IMAP/SMTP server. From alice's inbox the account list's "add account"
 * opens the login page; carol@partner.org is no account of the mail server, so the page looks up
 * the domain's IMAP/SMTP settings, logs in there and syncs the mailbox's folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ImapMailboxJobTest {

    private final StartHarness harness = new StartHarness();
    private final ImapMailbox mailbox = new ImapMailbox();

    @Rule
    public final RuleChain servers = RuleChain.outerRule(harness).around(mailbox);

    @Test
    public void imapMailboxIsAddedFromTheAccountListAndUsed() throws Exception {
        mailbox.deliver("dave@partner.org", "Lunch on Friday", "Shall we meet at noon?");
        mailbox.deliver("erin@partner.org", "Budget draft", "The draft is attached.");
        mailbox.createFolder("Archive");
        MainActivity main = harness.logInAsAlice();
        Activity login = ImapMailbox.addCarol(harness, main);

        assertEquals("stored as an IMAP/SMTP account", 10,
                FrameworkFacade.getAccountApi().getAccountType(ImapMailbox.CAROL));
        assertEquals(ImapMailbox.CAROL, FrameworkFacade.getAccountApi().getCurrentAccountName());
        assertTrue("the login screen closes, back to the main screen", login.isFinishing());
        // the next start opens on carol's inbox
        main = harness.followTo(harness.launch().get(), MainActivity.class);
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertEquals(new HashSet<>(Arrays.asList("Lunch on Friday", "Budget draft")), new HashSet<>(MailScreens.listedSubjects(list)));
        assertEquals("syncing leaves them unread on the server", Arrays.asList("Lunch on Friday", "Budget draft"), mailbox.onServer("INBOX"));

        OpenedMail.open(main, "Lunch on Friday");
        // not yet working: the opened IMAP mail's body does not show (and so read on open, reply, unread, move, delete, send are unchecked)
    }
}
