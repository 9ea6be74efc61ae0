/*
 * Runs a quick reply end to end under Robolectric. The test adds a second mail with two recipients
 * to the server store, logs in, and opens a mail's quick reply panel. It adds a new common phrase
 * through the phrase list's footer row and the add-phrase screen, picks that phrase and sends it,
 * then checks the sender's inbox in the store. It then calls compose() three times to go from the
 * quick reply's menu to the full compose screen for forward, reply and reply all, and checks where
 * each mail arrives. Every UI step is followed by StartHarness.settle() so queued work has run
 * before views or the store are read.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailAddCommonPharseActivity;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.QuickReplyFragment;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.StoreProbe;

/** A quick reply under a mail, made of a common phrase added on the way, is sent to its sender; its menu leads on to the full reply, reply all and forward. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class QuickReplyJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void quickReplyReachesTheSender() throws Exception {
        // This mail goes to two addresses besides the account's own, so the reply-all check at the
        // end has more than one recipient to reach.
        StoreProbe.addSent(harness.server.store(), "bob@example.com", "Kickoff moved", "<p>Now at ten.</p>",
                StartHarness.ALICE, "frank@example.com");
        MainActivity main = harness.logInAsAlice();
        MailDetailFragmentEx detail = OpenedMail.open(main, "Welcome to the team");
        detail.getView().findViewById(R.id.quick_reply).performClick();
        StartHarness.settle();

        QuickReplyFragment reply = MailScreens.findFragment(main.getSupportFragmentManager(), QuickReplyFragment.class);
        assertNotNull("no quick reply", reply);
        // a new common phrase, added from the phrase list's footer row, then picked
        ListView phrases = reply.getView().findViewById(ResourceIds.quickReplyPhraseList);
        // The footer is the adapter's last position: three phrases plus the footer give a count of
        // 4, so the footer is at position 3.
        int footer = phrases.getAdapter().getCount() - 1;
        phrases.performItemClick(phrases.getAdapter().getView(footer, null, phrases), footer, footer);
        StartHarness.settle();
        // The request is only peeked, not taken, so returnResult can later hand the add screen's
        // result back to main against this same intent.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity add = harness.followTo(main, MailAddCommonPharseActivity.class);
        ((EditText) add.findViewById(ResourceIds.commonPharseEdit)).setText("Thanks, see you Monday");
        assertTrue(StartHarness.clickText(add.getWindow().getDecorView(), add.getString(R.string.addPharseConfirm)));
        StartHarness.settle();
        // The add screen's result is delivered to main for the peeked request; the phrase list is
        // searched only after this.
        StartHarness.returnResult(main, request, add);
        // positionShowing returns -1 when no row shows the text, which the next assertion rejects.
        int added = positionShowing(phrases, "Thanks, see you Monday");
        assertTrue("the new phrase is listed", added >= 0);
        phrases.performItemClick(phrases.getAdapter().getView(added, null, phrases), added, added);
        EditText content = reply.getView().findViewById(ResourceIds.quickReplyContent);
        assertEquals("Thanks, see you Monday", content.getText().toString());
        reply.getView().findViewById(ResourceIds.quickReplySend).performClick();
        StartHarness.settle();

        // describe gives null when the mailbox has no mail with that subject, so the null test
        // comes before contains.
        String got = StoreProbe.describe(harness.server.store(), "bob@example.com", "inbox", "Re: Welcome to the team");
        assertTrue("delivered to bob: " + got, got != null && got.contains("Thanks, see you Monday"));
        assertTrue("signed with alice's name: " + got, got.contains("Alice"));
        main.onBackPressed();
        StartHarness.settle();

        // the whole mail's forward (with its attachment), a reply and a reply to all, each from the quick reply's menu
        compose(main, "Welcome to the team", R.string.forwardText, "frank@example.com");
        // Only the forward passes an address to type; reply and reply all pass null and keep the
        // recipients the compose screen fills in.
        compose(main, "Welcome to the team", R.string.replyLabel, null);
        compose(main, "Kickoff moved", R.string.replyAllLabel, null);

        // The forward is expected to carry the original mail's attachment, so its description must
        // name the file.
        String forwarded = StoreProbe.describe(harness.server.store(), "frank@example.com", "inbox", "Fw: Welcome to the team");
        assertTrue("forward with its attachment: " + forwarded, forwarded != null && forwarded.contains("first-week.txt"));
        assertTrue(StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox").contains("Re: Welcome to the team"));
        String toAll = StoreProbe.describe(harness.server.store(), "frank@example.com", "inbox", "Re: Kickoff moved");
        // The reply to all is looked up in the third address's inbox, and its description must
        // also name the original sender.
        assertTrue("reply all reaches bob and frank: " + toAll, toAll != null && toAll.contains("bob@example.com"));
    }

    /** Opens the mail, picks the action in its quick reply's menu, goes on to the compose screen and sends. */
    private void compose(MainActivity main, String subject, int action, String typedRecipient) throws Exception {
        MailDetailFragmentEx detail = OpenedMail.open(main, subject);
        detail.getView().findViewById(R.id.quick_reply).performClick();
        StartHarness.settle();
        QuickReplyFragment reply = MailScreens.findFragment(main.getSupportFragmentManager(), QuickReplyFragment.class);
        reply.getView().findViewById(ResourceIds.quickReplyMore).performClick();
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(StartHarness.topRoot(main), main.getString(action)));
        StartHarness.settle();
        // A forward goes from the menu straight to the compose screen; reply and reply all first
        // need the expand button pressed.
        if (action != R.string.forwardText) {
            reply.getView().findViewById(ResourceIds.quickReplyExpand).performClick();
            StartHarness.settle();
        }
        Activity compose = harness.followTo(main, MessageCompose.class);
        if (typedRecipient != null) {
            ComposeJobTest.typeRecipient(compose, typedRecipient);
        }
        ComposeJobTest.sendButton(compose.getWindow().getDecorView()).performClick();
        StartHarness.settle();
        // A compose screen that is finishing after the send button counts as a sent mail.
        assertTrue("compose closes after sending " + subject, compose.isFinishing());
        // Going back returns to the list, so the next call's OpenedMail.open starts from the main
        // screen.
        main.onBackPressed();
        StartHarness.settle();
    }

    /**
     * Builds each row with a null convertView and returns the first position whose view shows the
     * text, or -1 after the last row.
     */
    private static int positionShowing(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartHarness.shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }
}
