/*
 * Tests mail recall from the participants screen of a sent mail. The store gets a recent sent mail
 * to one local and one outside recipient, and a sent mail dated 31 days back. On the old mail, the
 * revoke row only shows the expiry toast. On the recent mail, the revoke row asks for
 * confirmation: Cancel leaves the local copy and Recall removes it. The status line then reads the
 * failed-count text with 1. A further tap opens the failure page, whose list must name the outside
 * address and not the local one.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.Strings;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MailRevokeFailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.mailserver.MailStore;
import standin.mailserver.StoreProbe;

/**
 * Recall: Sent, a mail alice sent to bob (here) and zed (elsewhere), its participants, revoke:
 * bob's copy is taken back, the row counts the one recipient it failed for, and opens the failure
 * page that lists zed. The confirmation says recall (Cancel keeps the mail); a mail sent more than
 * 30 days ago is not recalled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class RecallJobTest {

    /**
     * An address outside the account's domain; the failure page is expected to list it after the
     * recall.
     */
    private static final String ZED = "zed@elsewhere.test";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void revokeTakesBackTheMailAndListsWhereItFailed() throws Exception {
        StoreProbe.addSent(harness.server.store(), StartHarness.ALICE, "Quarterly plan", "<p>the numbers</p>",
                "bob@example.com", ZED);
        // 31 days is 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms, which is beyond the int range,
        // hence the long literal 31L.
        harness.server.store().addMail(StartHarness.ALICE, "sent", new MailStore.Addr(StartHarness.ALICE, null),
                List.of(new MailStore.Addr("bob@example.com", null)), "Old plan", "<p>old</p>",
                System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000, true);
        MainActivity main = harness.logInAsAlice();
        // a mail sent more than 30 days ago: the toast says it can't be recalled
        Activity old = OpenedMail.sentParticipants(harness, main, "Old plan");
        assertTrue(old.findViewById(ResourceIds.revokeLayout).performClick());
        StartHarness.settle();
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text is read from its view when that view is a TextView, otherwise from
        // ShadowToast's recorded text, so either kind of toast is compared with the expiry tip.
        assertEquals(old.getString(Strings.expiredTip), toast != null && toast.getView() instanceof TextView
                ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast());
        // The old mail's participants screen is finished before the recent mail's screen is
        // opened.
        old.finish();

        Activity participants = OpenedMail.sentParticipants(harness, main, "Quarterly plan");
        TextView state = participants.findViewById(ResourceIds.revokeStatus);
        // Before any recall, the status line shows the revoke action's label.
        assertTrue(state.getText().toString().contains(participants.getString(UiResourceIds.revokeAction)));

        assertTrue(participants.findViewById(ResourceIds.revokeLayout).performClick());
        StartHarness.settle();
        View confirm = StartHarness.topRoot(participants);
        assertTrue("asks to recall", StartHarness.shows(confirm, "Recall this mail?"));
        // The dialog's progress view exists but must be hidden while the dialog only asks a
        // question.
        assertFalse("no progress wheel in a question", confirm.findViewById(com.alibaba.cloudmail.R.id.progress).isShown());
        assertTrue("cancel keeps it", StartHarness.clickText(confirm, "Cancel"));
        StartHarness.settle();
        // After Cancel the mail is still in the local recipient's inbox.
        assertTrue(StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox").contains("Quarterly plan"));
        assertTrue(participants.findViewById(ResourceIds.revokeLayout).performClick());
        StartHarness.settle();
        assertTrue("recall", StartHarness.clickText(StartHarness.topRoot(participants), "Recall"));
        StartHarness.settle();
        assertFalse("bob's copy taken back", StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox")
                .contains("Quarterly plan"));
        // state is the same TextView fetched before the recall, so this checks it was updated in
        // place: one of the two recipients failed, giving the count "1".
        assertTrue(state.getText().toString(),
                state.getText().toString().equals(participants.getString(UiResourceIds.revokeFailedCount, "1")));

        assertTrue(participants.findViewById(ResourceIds.revokeLayout).performClick());
        StartHarness.settle();
        // After a partial failure, the same revoke row now starts the failure page rather than
        // asking again.
        Activity failed = harness.followTo(participants, MailRevokeFailActivity.class);
        ListView failures = OpenedMail.find(failed.findViewById(ResourceIds.revokeFailListView), ListView.class);
        assertTrue("zed listed", listed(failures, ZED));
        assertFalse("bob not listed", listed(failures, "bob@example.com"));
    }

    /**
     * Scans every row built from the adapter and is true as soon as one of them shows the text.
     */
    private static boolean listed(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartHarness.shows(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }
}
