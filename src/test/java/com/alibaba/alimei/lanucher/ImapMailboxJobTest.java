/*
 * Robolectric tests that drive the app into adding an IMAP/SMTP mailbox beside the logged-in ALICE
 * account, against the GreenMail server that ImapMailbox starts on local ports. The RuleChain
 * starts StartHarness before the mailbox and stops them in reverse. The first test seeds the
 * server, adds the account through the account list with a wrong password first, then checks the
 * synced list and previews, read state, stars, moving, deleting and SMTP sending. Changes in the
 * app are checked against server state with ImapMailbox.until, which keeps settling the main
 * looper until a condition holds. The second test enters through the server list and checks the
 * hand-off to the server settings page when the password is wrong.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.CommonServerListActivity;
import com.alibaba.alimei.ui.library.activity.CommonSettingsActivity;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.biz.base.ui.library.widget.SetupEditView;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.alimei.ui.library.fragment.QuickReplyFragment;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;

/**
 * A second mailbox on an IMAP/SMTP server. From alice's inbox the account list's "add account"
 * opens the login page; carol@partner.org is no account of the mail server, so the page looks up
 * the domain's IMAP/SMTP settings, logs in there and syncs the mailbox's folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ImapMailboxJobTest {

    /**
     * Built per test instance, so each test gets its own harness and mail server, and JUnit
     * disposes of both through the rule chain below.
     */
    private final StartHarness harness = new StartHarness();
    private final ImapMailbox mailbox = new ImapMailbox();

    /**
     * The harness is the outer rule, so its setup runs before the mailbox starts GreenMail, and
     * the mailbox stops its server before the harness tears down.
     */
    @Rule
    public final RuleChain servers = RuleChain.outerRule(harness).around(mailbox);

    @Test
    public void imapMailboxIsAddedFromTheAccountListAndUsed() throws Exception {
        // Both mails and the Archive folder exist before login, so the first sync after the
        // account is added already sees them; nothing is delivered to the server later in this
        // test except through the app's SMTP.
        mailbox.deliver("dave@partner.org", "Lunch on Friday", "Shall we meet at noon?");
        mailbox.deliver("erin@partner.org", "Budget draft", "The draft is attached.");
        mailbox.createFolder("Archive");
        MainActivity main = harness.logInAsAlice();
        // the account list's "add account", a wrong password first: the login page says so
        MailPageRouter.openLoginPage(main);
        Activity login = harness.follow(main).get();
        // The wrong password leaves the login page open; both the generic failure string and the
        // SDK's incoming-auth error message must appear in the latest toast.
        StartHarness.logIn(login, ImapMailbox.CAROL, "not-carols");
        assertTrue(StartHarness.shows(ShadowToast.getLatestToast().getView(), login.getString(R.string.common_login_failed)));
        assertTrue(StartHarness.shows(ShadowToast.getLatestToast().getView(), SDKError.CommonAccountIncomingAuthError.getErrorMsg()));
        // The same login page is reused: only the password is retyped before submitting again.
        StartHarness.retypePassword(login, ImapMailbox.CAROL_PASSWORD);

        assertEquals("stored as an IMAP/SMTP account", 10,
                FrameworkFacade.getAccountApi().getAccountType(ImapMailbox.CAROL));
        assertEquals(ImapMailbox.CAROL, FrameworkFacade.getAccountApi().getCurrentAccountName());
        assertTrue("the login screen closes, back to the main screen", login.isFinishing());
        // the main screen's mail tab shows carol's inbox at once
        StartHarness.settle();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        // Compared as sets, so the check ignores the order the list shows the two rows in.
        assertEquals(new HashSet<>(Arrays.asList("Lunch on Friday", "Budget draft")), new HashSet<>(MailScreens.listedSubjects(list)));
        ImapMailbox.until("the rows preview their text", () -> StartHarness.shows(list.getView(), "The draft is attached.")
                && StartHarness.shows(list.getView(), "Shall we meet at noon?"));
        // onServer appends " (seen)" to read mails, so plain subjects in server order show that
        // listing and previewing set no SEEN flag.
        assertEquals("syncing leaves them unread on the server", Arrays.asList("Lunch on Friday", "Budget draft"), mailbox.onServer("INBOX"));

        MailDetailFragmentEx detail = OpenedMail.open(main, "Lunch on Friday");
        ImapMailbox.until("body shows", () -> ReadMailJobTest.bodyShown(detail.getView()).contains("meet at noon"));
        // Opening the mail must mark it read on the server; until retries up to 100 settle rounds
        // before the assertion fails.
        ImapMailbox.until("read on the server once opened", () -> mailbox.onServer("INBOX").contains("Lunch on Friday (seen)"));
        // a quick reply to dave, through SMTP
        detail.getView().findViewById(R.id.quick_reply).performClick();
        StartHarness.settle();
        QuickReplyFragment reply = MailScreens.findFragment(main.getSupportFragmentManager(), QuickReplyFragment.class);
        ((EditText) reply.getView().findViewById(ResourceIds.quickReplyContent)).setText("Noon works.");
        reply.getView().findViewById(ResourceIds.quickReplySend).performClick();
        // deliveredTo matches on the joined recipient list text, so the reply counts once any
        // recipient string contains the address.
        ImapMailbox.until("the reply reaches dave", () -> mailbox.deliveredTo("dave@partner.org").toString().contains("Lunch on Friday"));

        // unread (the detail's "mark unread"), move to Archive, then delete, as the detail's actions call them
        MailApi api = AlimeiSdkProxy.getMailApi(ImapMailbox.CAROL);
        // Looked up once and reused: the serverId stays valid for the later star, unstar and
        // delete calls.
        MailSnippetModel lunch = find(api, "Lunch on Friday");
        api.changeMailReadStatus(false, null, lunch.serverId);
        // List.contains uses equals, so this holds only once the entry has lost its " (seen)"
        // suffix, i.e. the server cleared SEEN.
        ImapMailbox.until("unread on the server", () -> mailbox.onServer("INBOX").contains("Lunch on Friday"));
        // star (the detail's star: tag "1"), then unstar, on the server
        ImapMailbox.<ResultCallback.Singleton>await(cb -> AlimeiSdkProxy.getMailAdditionalApi(ImapMailbox.CAROL).addMailTag(lunch.serverId, "1", cb));
        // await only returns after the callback fired, so the server flag is checked directly with
        // no polling.
        assertTrue("starred on the server", mailbox.isFlagged("INBOX", "Lunch on Friday"));
        ImapMailbox.<ResultCallback.Singleton>await(cb -> AlimeiSdkProxy.getMailAdditionalApi(ImapMailbox.CAROL).removeMailTag(lunch.serverId, "1", cb));
        assertFalse("unstarred on the server", mailbox.isFlagged("INBOX", "Lunch on Friday"));
        List<String> tags = find(api, "Lunch on Friday").tags;
        // A mail without tags may come back with a null list, so both null and a list lacking the
        // tag count as unstarred.
        assertTrue("unstarred in the app", tags == null || !tags.contains("1"));
        // The folder is looked up by its server name, the same name createFolder gave it on the
        // server; its local id is what the move call takes.
        FolderModel archive = ImapMailbox.<FolderModel>await(cb -> AlimeiSdkProxy.getFolderApi(ImapMailbox.CAROL).queryFolderByServerId("Archive", cb));
        api.moveMailToNewFolder(archive.getId(), null, find(api, "Budget draft").serverId);
        // equals on a one-element list also proves nothing else landed in Archive.
        ImapMailbox.until("moved on the server", () -> mailbox.onServer("Archive").equals(Arrays.asList("Budget draft")));
        api.deleteMailByServerId(null, lunch.serverId);
        // The draft already moved out, so an empty INBOX means the delete reached the server.
        ImapMailbox.until("deleted on the server", () -> mailbox.onServer("INBOX").isEmpty());
        ImapMailbox.until("gone from the list", () -> !MailScreens.listedSubjects(list).contains("Lunch on Friday"));
        // the next poll keeps them so
        api.startSyncNewMails("INBOX", false);
        api.startSyncNewMails("Archive", false);
        StartHarness.settle();
        assertEquals(Arrays.asList("Budget draft"), mailbox.onServer("Archive"));
        assertTrue(mailbox.onServer("INBOX").isEmpty());
        // The moved mail's local record now points at the Archive folder's local id.
        assertEquals(archive.getId(), find(api, "Budget draft").folderId);
        // find returns null when no local mail has the subject, which is what a deleted mail must
        // give.
        assertEquals(null, find(api, "Lunch on Friday"));

        // back from the opened mail to the mail tab, whose title bar holds the compose button
        main.onBackPressed();
        StartHarness.settle();
        // a new mail written on the mail tab goes out through SMTP
        list.getActivity().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();
        // followTo picks up the started activity of that class, which fails the test if the
        // compose screen never opened.
        Activity compose = harness.followTo(main, MessageCompose.class);
        ComposeJobTest.firstEditText(compose.findViewById(R.id.compose_to)).setText("erin@partner.org");
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Budget questions");
        ComposeJobTest.sendButton(compose.getWindow().getDecorView()).performClick();
        ImapMailbox.until("delivered to erin", () -> mailbox.deliveredTo("erin@partner.org").contains("Budget questions"));
        // the server has no Sent folder: the send still completes and the app says so
        ImapMailbox.until("the app says it was sent", () -> shadowOf(harness.app).getShownToasts().stream()
                .anyMatch(t -> main.getString(R.string.send_success).equals(String.valueOf(((TextView) t.getView()).getText()))));
    }

    /**
     * The server list hands the provider picked to the IMAP login page; there carol's wrong password
     * opens the server settings page with what she typed, and the right one adds her mailbox.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imapMailboxIsAddedFromTheServerList() throws Exception {
        MainActivity main = harness.logInAsAlice();
        // The server list is built directly with an intent from the main screen rather than
        // reached by tapping through the app.
        Activity servers = Robolectric.buildActivity(CommonServerListActivity.class,
                new Intent(main, CommonServerListActivity.class)).setup().get();
        ListView rows = servers.findViewById(ResourceIds.serverList);
        // The row at index 3 is the one whose config carries the domain "Outlook", as asserted
        // below; performItemClick returns false when no click listener handled it.
        assertTrue(shadowOf(rows).performItemClick(3));
        StartHarness.settle();
        assertTrue("the list closes", servers.isFinishing());
        // peek leaves the intent queued, so follow below can still start the login page from it.
        Intent asked = shadowOf(servers).peekNextStartedActivity();
        assertEquals("Outlook", ((CommonConfig) asked.getParcelableExtra("com.alibaba.alimei.common.config")).getDomain());
        Activity login = harness.follow(servers).get();
        SetupEditView name = login.findViewById(ResourceIds.id.account_email);
        SetupEditView secret = login.findViewById(ResourceIds.id.account_password);
        name.getEditText().setText(ImapMailbox.CAROL);
        secret.getEditText().setText("not-carols");
        StartHarness.screenshot(login, "imap-login-page");
        login.findViewById(ResourceIds.id.next).performClick();
        StartHarness.settle();
        // Unlike peek, this takes the intent off the queue; it must be the settings page, carrying
        // the mistyped password.
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(CommonSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("not-carols", settings.getStringExtra("com.alibaba.alimei.demo.common.password"));
        // on the settings page a port typed with a letter is not saved, and the page stays open
        Activity page = Robolectric.buildActivity(CommonSettingsActivity.class, settings).setup().get();
        ((EditText) page.findViewById(R.id.imapPortEdit)).setText("99a");
        page.findViewById(R.id.rightButton).performClick();
        assertFalse(page.isFinishing());
        assertEquals("alice stays the current account", StartHarness.ALICE, FrameworkFacade.getAccountApi().getCurrentAccountName());

        // The login page's fields are still the ones filled in above; only the password changes
        // before the second attempt.
        secret.getEditText().setText(ImapMailbox.CAROL_PASSWORD);
        login.findViewById(ResourceIds.id.next).performClick();
        // The page closes only after the server accepts the login, so this waits through the sync
        // rather than asserting at once.
        ImapMailbox.until("the login page closes", login::isFinishing);
        assertEquals("stored as an IMAP/SMTP account", 10,
                FrameworkFacade.getAccountApi().getAccountType(ImapMailbox.CAROL));
        assertEquals(ImapMailbox.CAROL, FrameworkFacade.getAccountApi().getCurrentAccountName());
    }

    /**
     * Returns the first local mail whose subject equals the given one, or null when none does,
     * after waiting for the local query's callback.
     */
    private static MailSnippetModel find(MailApi api, String subject) throws InterruptedException {
        List<MailSnippetModel> mails = ImapMailbox.<List<MailSnippetModel>>await(api::queryAllLocalMails);
        return mails.stream().filter(m -> subject.equals(m.subject)).findFirst().orElse(null);
    }
}
