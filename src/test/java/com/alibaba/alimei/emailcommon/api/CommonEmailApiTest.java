/*
 * Runs the mail engine's public API against a GreenMail server that setUp starts afresh for each
 * test on local IMAP and SMTP ports, with alice as its first user. Tests put mail straight into
 * her mailbox, obtain a checked account through account(), call the API, and read the outcome from
 * a Recorder whose callbacks store what they are given. Each assertion reads those fields right
 * after the call returns, so the tests rely on the callbacks having run by then. The two tests
 * that sync end with logout.
 */
package com.alibaba.alimei.emailcommon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import accountconfig.ImapCheckModel;
import accountconfig.SmtpCheckModel;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.CommonAccount;
import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.emailcommon.mail.Flag;
import com.alibaba.alimei.emailcommon.mail.Folder;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.store.ImapStore;
import com.alibaba.alimei.framework.SDKError;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import app.mail.callback.MailOperationCallback;

/**
 * The IMAP/SMTP engine against a real mail server on 127.0.0.1 (GreenMail): login, folders, header
 * sync, body, flags, move and sending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class CommonEmailApiTest {

    /**
     * USER serves as the account name and the login name alike, both on the server and in the
     * engine's account and check models.
     */
    private static final String USER = "alice@example.com";
    private static final String PASSWORD = "secret";

    private GreenMail server;
    private CommonEmailAPI api;

    @Before
    public void setUp() {
        // Port 0 with dynamicPort lets GreenMail pick free ports, so imapPort and smtpPort must
        // read the bound ports from the running server rather than a constant.
        server = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort()});
        server.start();
        // alice's mailbox must exist before deliver or any login can reach it.
        server.setUser(USER, USER, PASSWORD);
        api = CommonEmailSdk.getCommonEmailAPI();
    }

    @After
    public void tearDown() {
        // setUp builds a new server instance for each test, so no mail or user carries over from
        // one test to the next.
        server.stop();
    }

    private int imapPort() {
        return server.getImap().getPort();
    }

    private int smtpPort() {
        return server.getSmtp().getPort();
    }

    /**
     * Builds an account for the local server with plain connections on both protocols and passes
     * it to the returning form of checkAccount; the account that call gives back, cast to
     * CommonAccount, is the one each test uses.
     */
    private CommonAccount account(String password) {
        CommonAccount account = new CommonAccount(USER, USER, password, "127.0.0.1", String.valueOf(imapPort()), false);
        account.setSmtp(password, "127.0.0.1", String.valueOf(smtpPort()), 0);
        return (CommonAccount) api.checkAccount(null, account);
    }

    /** Puts a plain text mail from bob into alice's inbox on the server. */
    private void deliver(String subject, String body) throws Exception {
        // Lines are joined with CRLF as mail headers require, with a blank line before the body;
        // the Message-ID is derived from the subject's hash.
        String raw = "From: bob@example.com\r\nTo: " + USER + "\r\nSubject: " + subject
                + "\r\nMessage-ID: <" + subject.hashCode() + "@example.com>"
                + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + body + "\r\n";
        // The mail goes into alice's mailbox through GreenMail's user manager and never passes
        // through SMTP.
        server.getUserManager().getUser(USER).deliver(GreenMailUtil.newMimeMessage(raw));
    }

    /**
     * Mirrors account() for the check API: alice's login, the given password, the local server and
     * no SSL; a test can still change the port afterwards.
     */
    private ImapCheckModel imapCheck(String password) {
        ImapCheckModel model = new ImapCheckModel();
        model.accountName = USER;
        model.loginUserName = USER;
        model.password = password;
        model.server = "127.0.0.1";
        model.port = String.valueOf(imapPort());
        model.ssl = false;
        return model;
    }

    /** Records what the engine reports. */
    static class Recorder extends MailOperationCallback {
        /**
         * Each field stays null, false or -1 until its callback fires, so a test can tell which
         * outcome was reported.
         */
        Account checked;
        /**
         * Every failure callback writes here, so only the last failure reported is kept.
         */
        Exception failure;
        /**
         * Starts at -1 so that a call of checkSmtp shows up as a value of 0 or more.
         */
        int smtpType = -1;
        List<? extends Folder> folders;
        List<Message> headers;
        Message fetched;
        boolean flagDone;
        boolean moved;
        String moveError;
        boolean sent;

        @Override
        public void checkAccount(Account account) {
            checked = account;
        }

        @Override
        public void checkAccountFailed(Exception exception) {
            failure = exception;
        }

        @Override
        public void checkSmtp(Account account, int type) {
            smtpType = type;
        }

        @Override
        public void checkSmtpFailed(Exception exception) {
            failure = exception;
        }

        @Override
        public void listRemoteFolders(Account account, List<? extends Folder> list, mail.folder.MailFolderNames names) {
            folders = list;
        }

        @Override
        public void synchronizeMailboxHeadersProgress(Account account, String folder, List<Message> list) {
            headers = list;
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, Exception exception) {
            failure = exception;
        }

        @Override
        public void fetchMailSummaryFinished(Account account, String folder, long uid, Message message) {
            fetched = message;
        }

        @Override
        public void fetchMailSummaryFailed(Account account, String folder, long uid, Exception exception) {
            failure = exception;
        }

        @Override
        public void changeFlagFinished(Account account, String folder, long uid, boolean flag) {
            flagDone = true;
        }

        @Override
        public void moveMailFinished(Account account, String from, String to, List<Long> uids) {
            moved = true;
        }

        @Override
        public void moveMailFailed(Account account, String from, String to, List<Long> uids, String error) {
            moveError = error;
        }

        @Override
        public void sendMailFinish(Account account, Message message) {
            sent = true;
        }

        @Override
        public void sendMailFailed(Account account, Message message, Exception exception) {
            failure = exception;
        }
    }

    @Test
    public void loginChecksServerSettings() {
        Recorder ok = new Recorder();
        api.checkAccount(null, imapCheck(PASSWORD), ok);
        assertNotNull(ok.checked);
        assertNull(ok.failure);

        // A wrong password must yield no account and a MessagingException whose error code marks
        // an incoming authentication failure, not a connection problem.
        Recorder wrong = new Recorder();
        api.checkAccount(null, imapCheck("wrong"), wrong);
        assertNull(wrong.checked);
        assertTrue(wrong.failure instanceof MessagingException);
        assertEquals(SDKError.CommonAccountIncomingAuthError, ((MessagingException) wrong.failure).getError());

        SmtpCheckModel smtp = new SmtpCheckModel();
        smtp.accountName = USER;
        smtp.loginUserName = USER;
        smtp.password = PASSWORD;
        smtp.server = "127.0.0.1";
        smtp.port = String.valueOf(smtpPort());
        Recorder smtpResult = new Recorder();
        api.checkSmtp(null, smtp, smtpResult);
        assertNull(smtpResult.failure);
        // Only the arrival of a type is checked here, not its value.
        assertTrue(smtpResult.smtpType >= 0);

        Recorder unreachable = new Recorder();
        ImapCheckModel nowhere = imapCheck(PASSWORD);
        // Nothing is expected to listen on port 1, so this check must fail with the connection
        // error rather than the authentication error.
        nowhere.port = "1";
        api.checkAccount(null, nowhere, unreachable);
        assertEquals(SDKError.CommonAccountConnectionError, ((MessagingException) unreachable.failure).getError());
    }

    @Test
    public void syncsInboxAndReadsBody() throws Exception {
        deliver("Hello IMAP", "the body text");
        Account account = account(PASSWORD);

        Recorder folders = new Recorder();
        api.listFolders(account, folders);
        boolean hasInbox = false;
        // INBOX is searched for by exact name among all folders listed.
        for (Folder folder : folders.folders) {
            hasInbox |= "INBOX".equals(folder.getName());
        }
        assertTrue(hasInbox);

        Recorder sync = new Recorder();
        // With 0 as the last known uid, the one mail delivered above must come back as the only
        // header.
        api.synchronizeMailbox(account, "INBOX", 0, 0, sync);
        assertNull(sync.failure);
        assertEquals(1, sync.headers.size());
        Message header = sync.headers.get(0);
        assertEquals("bob@example.com", header.getFrom()[0].getAddress());
        // A header sync must leave the mail unread on the server's flags.
        assertFalse(header.isSet(Flag.SEEN));

        Recorder body = new Recorder();
        // The uid parsed from the synced header names the mail to fetch; the engine hands the
        // fetched message to fetchMailSummaryFinished.
        api.fetchMailSummary(account, "INBOX", Long.parseLong(header.getUid()), "1", null, "text/plain", -1, body);
        assertNull(body.failure);
        SyncManager.PartInfo parts;
        try {
            // parseParts splits the fetched message into its parts; the text is trimmed because
            // deliver put a CRLF after the body.
            parts = SyncManager.parseParts(null, body.fetched);
        } catch (MessagingException e) {
            // MessagingException is checked, so it is rewrapped in an AssertionError that fails
            // the test with the cause attached.
            throw new AssertionError(e);
        }
        assertEquals("the body text", parts.text.trim());

        // only mails above the last known uid come on an incremental sync
        Recorder again = new Recorder();
        // Passing the header's own uid as the last known uid leaves nothing above it, so an empty
        // header list is expected.
        api.synchronizeMailbox(account, "INBOX", 1, Long.parseLong(header.getUid()), again);
        assertEquals(0, again.headers.size());
        api.logout(account);
    }

    @Test
    public void flagAndMoveReachTheServer() throws Exception {
        deliver("Move me", "x");
        // The account is also used to reach its IMAP store directly and create the Archive folder,
        // which the move below needs as its target.
        Account account = account(PASSWORD);
        ((ImapStore) account.getMailStore(false)).getFolder("Archive").create(Folder.FolderType.HOLDS_MESSAGES);

        Recorder sync = new Recorder();
        api.synchronizeMailbox(account, "INBOX", 0, 0, sync);
        // The inbox holds only the mail delivered above, so the first header's uid is that mail's
        // uid.
        long uid = Long.parseLong(sync.headers.get(0).getUid());

        Recorder flag = new Recorder();
        // A fresh header sync after the change is what shows FLAGGED as the server now holds it.
        api.changeMailFlagStatus(account, "INBOX", uid, true, flag);
        assertTrue(flag.flagDone);
        Recorder reread = new Recorder();
        api.synchronizeMailbox(account, "INBOX", 0, 0, reread);
        assertTrue(reread.headers.get(0).isSet(Flag.FLAGGED));

        Recorder move = new Recorder();
        api.moveMessage(account, "INBOX", "Archive", Collections.singletonList(uid), move);
        // The move error serves as the assertion message, so a failed move shows the engine's
        // reason.
        assertTrue(move.moveError, move.moved);
        Recorder inbox = new Recorder();
        api.synchronizeMailbox(account, "INBOX", 0, 0, inbox);
        // After the move the inbox must be empty while Archive holds the same mail, recognised by
        // its subject.
        assertEquals(0, inbox.headers.size());
        Recorder archive = new Recorder();
        api.synchronizeMailbox(account, "Archive", 0, 0, archive);
        assertEquals(1, archive.headers.size());
        assertEquals("Move me", archive.headers.get(0).getSubject());
        api.logout(account);
    }

    @Test
    public void sendsOverSmtp() throws Exception {
        // bob gets an account on the server as the recipient of the mail sent below.
        server.setUser("bob@example.com", "bob@example.com", "pw");
        Account account = account(PASSWORD);
        // The engine's MimeMessage wraps a javax.mail message: the subject and recipients go
        // through the engine's own setters, while From and the text body are set on the wrapped
        // message through toMimeMessage.
        MimeMessage message = new MimeMessage(null);
        message.setSubject("Sent by the engine");
        message.setRecipients(Message.RecipientType.TO, new Address[]{new Address("bob@example.com", "Bob")});
        message.toMimeMessage().setFrom(new javax.mail.internet.InternetAddress(USER));
        message.toMimeMessage().setText("hi bob", "UTF-8");

        Recorder send = new Recorder();
        api.sendMail(account, message, send);
        assertNull(send.failure);
        assertTrue(send.sent);
        // Sending is checked twice: the engine's callback must report success, and the server must
        // receive one message within 5000 ms.
        assertTrue(server.waitForIncomingEmail(5000, 1));
        // GreenMail hands back received mail as jakarta.mail messages, a different type from the
        // javax.mail message built above.
        jakarta.mail.internet.MimeMessage received = server.getReceivedMessages()[0];
        assertEquals("Sent by the engine", received.getSubject());
        assertEquals("hi bob", GreenMailUtil.getBody(received).trim());

    }
}
