package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.Strings;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MailParticipantActivity;
import com.alibaba.alimei.ui.library.activity.MailRevokeFailActivity;
import com.alibaba.alimei.ui.library.biz.MailFolderListView;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.StoreProbe;

/**
 * J15 recall: Sent, a mail alice sent to bob (here) and zed (elsewhere), its participants, revoke:
 * bob's copy is taken back, the row counts the one recipient it failed for, and opens the failure
 * page that lists zed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class RecallJobTest {

    private static final String ZED = "zed@elsewhere.test";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void revokeTakesBackTheMailAndListsWhereItFailed() throws Exception {
        StoreProbe.addSent(harness.server.store(), StartHarness.ALICE, "Quarterly plan", "<p>the numbers</p>",
                "bob@example.com", ZED);
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertTrue(list.getView().findViewById(ResourceIds.title).performClick());
        StartHarness.settle();
        MailFolderListView folders = OpenedMail.find(main.getWindow().getDecorView(), MailFolderListView.class);
        assertTrue("Sent in the drawer", MailScreens.tapRow(folders, "Sent"));
        StartHarness.settle();

        MailDetailFragmentEx detail = OpenedMail.open(main, "Quarterly plan");
        detail.getView().findViewById(R.id.participants).performClick();
        StartHarness.settle();
        Activity participants = harness.followTo(main, MailParticipantActivity.class);
        TextView state = participants.findViewById(ResourceIds.revokeStatus);
        assertTrue(state.getText().toString().contains(participants.getString(UiResourceIds.revokeAction)));

        assertTrue(participants.findViewById(ResourceIds.revokeLayout).performClick());
        StartHarness.settle();
        assertTrue("confirm", StartHarness.clickText(StartHarness.topRoot(participants),
                participants.getString(Strings.expiredDialogNeutral)));
        StartHarness.settle();
        assertFalse("bob's copy taken back", StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox")
                .contains("Quarterly plan"));
        assertTrue(state.getText().toString(),
                state.getText().toString().equals(participants.getString(UiResourceIds.revokeFailedCount, "1")));

        assertTrue(participants.findViewById(ResourceIds.revokeLayout).performClick());
        StartHarness.settle();
        Activity failed = harness.followTo(participants, MailRevokeFailActivity.class);
        ListView failures = OpenedMail.find(failed.findViewById(ResourceIds.revokeFailListView), ListView.class);
        assertTrue("zed listed", listed(failures, ZED));
        assertFalse("bob not listed", listed(failures, "bob@example.com"));
    }


    private static boolean listed(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartHarness.shows(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }
}
