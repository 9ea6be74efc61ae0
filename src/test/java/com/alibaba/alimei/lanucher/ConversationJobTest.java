/*
 * Adds a reply to alice's welcome mail straight into the server's store, logs her in, then drives
 * the inbox list and the conversation page, which it reaches through MailScreens lookups on the
 * main activity's fragment manager. The reply is stored before the login, so nothing in the test
 * has to refresh the inbox afterwards. The check ends on the text of both mails inside the
 * conversation fragment's view.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MessageSessionFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.List;

import standin.mailserver.MailStore;
import standin.mailserver.StoreProbe;

/** A reply makes the inbox list its conversation as one row; tapping it opens the conversation with both mails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ConversationJobTest {

    /**
     * JUnit builds a fresh test instance for each test, so each test gets its own harness, server
     * and app.
     */
    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void conversationRowOpensItsMails() throws Exception {
        // The reply is matched to the earlier mail by its subject, and its time is passed to the
        // store as epoch milliseconds.
        StoreProbe.addReply(harness.server.store(), StartHarness.ALICE, "Welcome to the team",
                new MailStore.Addr("bob@example.com", "Bob"), "Re: Welcome to the team",
                "<p>One more thing: bring your laptop.</p>", Instant.parse("2026-12-03T08:00:00Z").toEpochMilli());
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        // the two mails of the conversation take one row
        List<String> subjects = MailScreens.listedSubjects(list);
        // The failure message prints the whole list, so a wrong count shows what was actually
        // listed.
        assertEquals(subjects.toString(), 2, subjects.size());
        // The row is found by the first listed subject and is null when no row shows it, which the
        // next assertion catches.
        View row = MailScreens.scrollToRow(list, subjects.get(0));
        assertNotNull("no row of the conversation", row);
        row.performClick();
        // Settling runs the work the click posted, so the conversation fragment is attached before
        // it is looked up.
        StartHarness.settle();

        MessageSessionFragmentEx session = MailScreens.findFragment(main.getSupportFragmentManager(), MessageSessionFragmentEx.class);
        assertNotNull("no conversation page", session);
        // This test does not write the first mail's text; only the reply's text comes from here.
        assertTrue("the first mail shows", StartHarness.shows(session.getView(), "welcome aboard"));
        assertTrue("the reply shows", StartHarness.shows(session.getView(), "bring your laptop"));
    }
}
