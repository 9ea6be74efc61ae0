package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.rules.ExternalResource;

import java.util.Date;

import jakarta.mail.internet.MailDateFormat;

import app.account.api.Callback2;

/**
 * The IMAP/SMTP mailbox of the IMAP account job tests: GreenMail on 127.0.0.1 at the ports the stand-in
 * server's data file gives for partner.org (its IMAP settings lookup), with carol's mailbox. A rule
 * after the StartHarness rule; it waits while another run holds these ports.
 */
public final class ImapMailbox extends ExternalResource {

    public static final String CAROL = "carol@partner.org";
    public static final String CAROL_PASSWORD = "carol-imap";

    public GreenMail server;
    private GreenMailUser carol;

    @Override
    protected void before() {
        for (int i = 0; ; i++) {
            server = new GreenMail(new ServerSetup[]{
                    new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                    new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)});
            try {
                server.start();
                break;
            } catch (RuntimeException portsTaken) {
                // another job test (a fork beside this one, or another checkout's run) holds the ports
                server.stop();
                if (i == 600) {
                    throw portsTaken;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    throw portsTaken;
                }
            }
        }
        carol = server.setUser(CAROL, CAROL, CAROL_PASSWORD);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Puts a plain-text mail straight into carol's inbox. Not through SMTP: sending builds the mail
     * with the test JVM's jakarta mail, whose handler lookup meets the app's javax mail handlers.
     */
    public void deliver(String from, String subject, String text) {
        carol.deliver(GreenMailUtil.newMimeMessage("From: " + from + "\r\nTo: " + CAROL + "\r\nSubject: " + subject
                + "\r\nDate: " + new MailDateFormat().format(new Date()) + "\r\nMessage-ID: <" + java.util.UUID.randomUUID() + "@partner.org>"
                + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + text + "\r\n"));
    }

    /** Makes a folder of carol's on the server. */
    public void createFolder(String name) throws Exception {
        server.getManagers().getImapHostManager().createMailbox(carol, name);
    }

    /** The subjects in carol's server folder ("INBOX" or one made here), a read one with " (seen)". */
    public java.util.List<String> onServer(String folder) throws Exception {
        java.util.List<String> subjects = new java.util.ArrayList<>();
        for (com.icegreen.greenmail.store.StoredMessage m : server.getManagers().getImapHostManager().getFolder(carol, folder).getMessages()) {
            subjects.add(m.getMimeMessage().getSubject() + (m.isSet(jakarta.mail.Flags.Flag.SEEN) ? " (seen)" : ""));
        }
        return subjects;
    }

    /** Whether the mail of this subject in carol's server folder is flagged (starred). */
    public boolean isFlagged(String folder, String subject) throws Exception {
        for (com.icegreen.greenmail.store.StoredMessage m : server.getManagers().getImapHostManager().getFolder(carol, folder).getMessages()) {
            if (subject.equals(m.getMimeMessage().getSubject()) && m.isSet(jakarta.mail.Flags.Flag.FLAGGED)) {
                return true;
            }
        }
        return false;
    }

    /** The subjects of the mails GreenMail delivered to this address (through its SMTP). */
    public java.util.List<String> deliveredTo(String address) throws Exception {
        java.util.List<String> subjects = new java.util.ArrayList<>();
        for (jakarta.mail.internet.MimeMessage m : server.getReceivedMessages()) {
            if (java.util.Arrays.toString(m.getAllRecipients()).contains(address)) {
                subjects.add(m.getSubject());
            }
        }
        return subjects;
    }

    /** Runs the main looper until the condition holds (the server's answer to a background task). */
    public static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            StartHarness.settle();
        }
        assertTrue(what, condition.call());
    }

    /** From alice's main screen: the account list's "add account", then carol's login there. */
    public static Activity addCarol(StartHarness harness, MainActivity main) throws ClassNotFoundException {
        // what the account list's "add account" row calls (MailAccountListView)
        MailPageRouter.openLoginPage(main);
        Activity login = harness.follow(main).get();
        StartHarness.logIn(login, CAROL, CAROL_PASSWORD);
        return login;
    }

    /** Waits for a callback's answer, running the main looper meanwhile. */
    public static <T> T await(java.util.function.Consumer<Callback2<T>> call) throws InterruptedException {
        final Object[] answer = new Object[1];
        final boolean[] done = new boolean[1];
        call.accept(new Callback2<T>() {
            @Override
            public void onSuccess(T value) {
                answer[0] = value;
                done[0] = true;
            }

            @Override
            public void onException(AlimeiSdkException e) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no answer", done[0]);
        @SuppressWarnings("unchecked")
        T value = (T) answer[0];
        return value;
    }
}
