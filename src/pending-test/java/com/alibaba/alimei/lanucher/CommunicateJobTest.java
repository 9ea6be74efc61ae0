package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.CMailCommunicateActivity;
import com.alibaba.alimei.ui.library.activity.CMailSearchActivity;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J18: a contact found by the mail search opens the mails exchanged with that contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class CommunicateJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void contactOfTheSearchListsTheMailsExchangedWithIt() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertTrue(list.getView().findViewById(ResourceIds.composeButton).performClick());
        StartHarness.settle();
        CMailSearchActivity search = harness.followTo(main, CMailSearchActivity.class);
        OpenedMail.find(search.getWindow().getDecorView(), EditText.class).setText("bob");
        StartHarness.settle();

        ListView results = listShowing(search.getWindow().getDecorView(), "bob@example.com");
        assertNotNull("bob is no search result", results);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            if (StartHarness.shows(row, "bob@example.com")) {
                results.performItemClick(row, i, results.getAdapter().getItemId(i));
                break;
            }
        }
        StartHarness.settle();

        CMailCommunicateActivity exchanged = harness.followTo(search, CMailCommunicateActivity.class);
        assertTrue("bob's mail listed", StartHarness.shows(exchanged.getWindow().getDecorView(), "Welcome to the team"));
    }

    /** The list view under the root one of whose rows shows the text. */
    private static ListView listShowing(View root, String text) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (StartHarness.shows(list.getAdapter().getView(i, null, list), text)) {
                    return list;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = listShowing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
