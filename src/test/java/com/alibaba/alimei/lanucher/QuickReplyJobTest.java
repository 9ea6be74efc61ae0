package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragmentEx;
import com.alibaba.alimei.ui.library.fragment.QuickReplyFragment;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.StoreProbe;

/** J17: a quick reply typed under a mail is sent to its sender. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class QuickReplyJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void quickReplyReachesTheSender() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailDetailFragmentEx detail = OpenedMail.open(main, "Welcome to the team");
        detail.getView().findViewById(R.id.quick_reply).performClick();
        StartHarness.settle();

        QuickReplyFragment reply = MailScreens.findFragment(main.getSupportFragmentManager(), QuickReplyFragment.class);
        assertNotNull("no quick reply", reply);
        ((EditText) reply.getView().findViewById(ResourceIds.quickReplyContent)).setText("Thanks, see you Monday");
        reply.getView().findViewById(ResourceIds.quickReplySend).performClick();
        StartHarness.settle();

        assertTrue("delivered to bob", StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox")
                .stream().anyMatch(s -> s.contains("Welcome to the team")));
    }
}
