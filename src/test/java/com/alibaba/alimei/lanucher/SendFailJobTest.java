/*
 * Drives one failing send end to end through the StartHarness rule. The test logs in, opens
 * compose from the mail list and fills recipient and subject, and only then stops the harness's
 * mail server, right before tapping send. It then checks three places: the application's toasts,
 * the recipient's inbox in the server store, and the Outbox reached through the folder drawer.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.biz.MailFolderListView;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.StoreProbe;

/** The error path of sending a mail: a mail sent while the server cannot be reached fails, is reported, and is kept in the Outbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SendFailJobTest {

    /**
     * One value links the compose step, the server inbox check and the Outbox listing check.
     */
    private static final String SUBJECT = "Sent while offline";

    /**
     * JUnit builds a new test instance per method, so each test gets its own harness with its own
     * app and server.
     */
    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void failedSendIsReportedAndKept() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        // The compose button is found through the list fragment's activity, so the mail list must
        // already be attached here.
        list.getActivity().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();
        Activity compose = harness.followTo(main, MessageCompose.class);
        ComposeJobTest.firstEditText(compose.findViewById(R.id.compose_to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.compose_subject)).setText(SUBJECT);

        // Stopped only after login and compose are done, so that only the send meets the
        // unreachable server.
        harness.server.stop();
        ComposeJobTest.sendButton(compose.getWindow().getDecorView()).performClick();
        StartHarness.settle();

        List<String> toasts = new ArrayList<>();
        // Every toast the application has shown is collected, not just the latest, hence anyMatch
        // below. Each toast's view is cast to TextView, so a toast with another kind of view
        // throws ClassCastException here.
        for (Toast toast : shadowOf(harness.app).getShownToasts()) {
            toasts.add(String.valueOf(((TextView) toast.getView()).getText()));
        }
        // startsWith lets the failure text carry more after the send_failed string. The collected
        // list is the assertion message, so a failure shows which toasts did appear.
        assertTrue(toasts.toString(), toasts.stream().anyMatch(text -> text.startsWith(main.getString(R.string.send_failed))));
        assertFalse(StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox").contains(SUBJECT));
        // performClick returns false when no click listener is set, which this assert catches.
        assertTrue(list.getActivity().findViewById(ResourceIds.title).performClick());
        StartHarness.settle();
        MailFolderListView folders = OpenedMail.find(main.getWindow().getDecorView(), MailFolderListView.class);
        // tapRow reports whether a row with the Outbox label was found and tapped.
        assertTrue("Outbox in the drawer", MailScreens.tapRow(folders, main.getString(R.string.mailui_folder_outbox)));
        StartHarness.settle();
        // The same list fragment now shows the Outbox, so the failed mail's subject must be
        // listed.
        assertTrue(MailScreens.listedSubjects(list).toString(), MailScreens.listedSubjects(list).contains(SUBJECT));
    }

}
