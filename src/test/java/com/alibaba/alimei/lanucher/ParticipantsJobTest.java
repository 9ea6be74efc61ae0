package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailParticipantActivity;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J15: a mail's recipients row opens its participants, listed from the mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ParticipantsJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void recipientsRowListsTheParticipants() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailDetailFragmentEx detail = OpenedMail.open(main, "Welcome to the team");
        detail.getView().findViewById(R.id.participants).performClick();
        StartHarness.settle();

        Activity participants = harness.followTo(main, MailParticipantActivity.class);
        ListView list = participants.findViewById(ResourceIds.participantList);
        assertTrue("bob listed", listed(list, "bob@example.com"));
        assertTrue("alice listed", listed(list, "alice@example.com"));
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
