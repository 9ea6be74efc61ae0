package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.CMailSearchActivity;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J13: the mail tab's search button opens the search screen; a typed word lists the mail that holds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SearchMailJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void typedWordListsTheMatchingMail() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        assertTrue(list.getView().findViewById(ResourceIds.composeButton).performClick());
        StartHarness.settle();

        CMailSearchActivity search = harness.followTo(main, CMailSearchActivity.class);
        EditText input = findEditText(search.getWindow().getDecorView());
        assertNotNull("no search field", input);
        input.setText("Lunch");
        StartHarness.settle();

        View results = search.getWindow().getDecorView();
        assertTrue("the matching mail is listed", StartHarness.shows(results, "Lunch on Friday?"));
        assertFalse("a mail without the word is not", StartHarness.shows(results, "Welcome to the team"));
    }

    private static EditText findEditText(View root) {
        if (root instanceof EditText && root.isShown()) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
