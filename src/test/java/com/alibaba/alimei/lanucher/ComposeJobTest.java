package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.StoreProbe;
import app.resource.IdRes;

/** J12: a new mail written from the mail tab's compose button is sent to the server, which delivers it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ComposeJobTest {

    private static final String SUBJECT = "Notes from the kickoff";

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void newMailIsSentAndDeliveredToTheRecipient() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        list.getView().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();

        Activity compose = harness.followTo(main, MessageCompose.class);
        firstEditText(compose.findViewById(R.id.compose_to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.compose_subject)).setText(SUBJECT);
        View send = sendButton(compose.getWindow().getDecorView());
        assertNotNull("no send button", send);
        send.performClick();
        StartHarness.settle();

        assertTrue("delivered to bob",
                StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox").contains(SUBJECT));
        assertTrue("in alice's sent folder",
                StoreProbe.subjects(harness.server.store(), StartHarness.ALICE, "sent").contains(SUBJECT));
    }

    /** The title bar's ops item (the compose screen's only one: send). */
    static View sendButton(View root) {
        if (root.getId() == IdRes.subActionBar && root.isShown() && ((ViewGroup) root).getChildCount() > 0) {
            return ((ViewGroup) root).getChildAt(0);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = sendButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static EditText firstEditText(View root) {
        return find(root, EditText.class);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
