/*
 * Follows two routes to a participants screen. With a sent mail to one plain address and one list
 * address added before login, it first opens alice's received "Welcome to the team" mail and finds
 * bob and alice listed. It then opens "Team lunch" from Sent through OpenedMail.sentParticipants,
 * finds zed, and taps the list address's row. The members screen that opens must list bob and
 * alice. The listed helper builds each adapter row and searches its text, so a row counts even
 * when it is off screen.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailListParticipantActivity;
import com.alibaba.alimei.ui.library.activity.MailParticipantActivity;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.component.listview.CommonListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.StoreProbe;

/** A mail's recipients row opens its participants, listed from the mail; a mailing list's row opens its members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ParticipantsJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void recipientsRowListsTheParticipants() throws Exception {
        // MailListAdapter schedules its next day's refresh from Robolectric's clock less the wall clock
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Added before logIn, so the mail is already on the server when alice logs in.
        StoreProbe.addSent(harness.server.store(), StartHarness.ALICE, "Team lunch", "<p>Friday</p>",
                "zed@elsewhere.test", "team@example.com");
        MainActivity main = harness.logInAsAlice();
        // This test does not add the received mail; it relies on what the server already holds for
        // alice.
        MailDetailFragmentEx detail = OpenedMail.open(main, "Welcome to the team");
        detail.getView().findViewById(R.id.participants).performClick();
        StartHarness.settle();
        Activity received = harness.followTo(main, MailParticipantActivity.class);
        ListView mine = received.findViewById(ResourceIds.participantList);
        assertTrue("bob listed", listed(mine, "bob@example.com"));
        assertTrue("alice listed", listed(mine, "alice@example.com"));
        // Finished so it does not stay above the main screen when the next route opens the drawer.
        received.finish();

        // a mail alice sent to a mailing list: its row opens the list's members
        MailParticipantActivity participants = OpenedMail.sentParticipants(harness, main, "Team lunch");
        ListView list = participants.findViewById(ResourceIds.participantList);
        // zed is the mail's plain recipient; the list address is the other one.
        assertTrue("zed listed", listed(list, "zed@elsewhere.test"));
        // tapRow returns false when no row shows the text, which fails the assertion.
        assertTrue("the list's row", MailScreens.tapRow(list, "team@example.com"));
        StartHarness.settle();

        MailListParticipantActivity members = harness.followTo(participants, MailListParticipantActivity.class);
        // The members screen wraps its ListView in a CommonListView, so the rows are reached
        // through getListView.
        ListView rows = members.<CommonListView>findViewById(ResourceIds.listView).getListView();
        // bob and alice were not recipients of this mail (only zed and the list were), so these
        // rows can only be the list's members.
        assertTrue("bob, a member", listed(rows, "bob@example.com"));
        assertTrue("alice, a member", listed(rows, "alice@example.com"));
    }

    /**
     * Calls the adapter's getView with no recycled view for every position, so off-screen rows are
     * checked too. Returns true on the first row showing the text, and false when the adapter is
     * empty.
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
