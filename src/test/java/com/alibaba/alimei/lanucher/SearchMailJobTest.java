package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.activity.CMailSearchActivity;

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
        CMailSearchActivity search = MailScreens.search(harness, main, "Lunch");

        View results = search.getWindow().getDecorView();
        assertTrue("the matching mail is listed", StartHarness.shows(results, "Lunch on Friday?"));
        assertFalse("a mail without the word is not", StartHarness.shows(results, "Welcome to the team"));
    }
}
