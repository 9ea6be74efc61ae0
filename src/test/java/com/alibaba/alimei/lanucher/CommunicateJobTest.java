/*
 * Searches for a contact by part of the name, taps the list row showing the contact's address and
 * follows the screen it starts to the communicate screen. It then checks that screen's views hold
 * the subject of a mail from that contact and lack the subject of a mail from another sender. The
 * list must be narrowed to the contact, not show the whole inbox.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.activity.CMailCommunicateActivity;
import com.alibaba.alimei.ui.library.activity.CMailSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A contact found by the search opens the mails exchanged with that contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class CommunicateJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void foundContactListsTheMailsFromIt() throws Exception {
        // MailListAdapter schedules its next day's refresh from Robolectric's clock less the wall clock
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = harness.logInAsAlice();
        CMailSearchActivity search = MailScreens.search(harness, main, "carol");
        // tapListRow returns false when no row shows the address, so the test stops with this
        // message instead of failing later on a missing screen.
        assertTrue("no row of the contact", MailScreens.tapListRow(search.getWindow().getDecorView(), "carol@example.com"));
        StartHarness.settle();

        CMailCommunicateActivity communicate = harness.followTo(search, CMailCommunicateActivity.class);
        View mails = communicate.getWindow().getDecorView();
        assertTrue("the mail from carol is listed", StartHarness.shows(mails, "Lunch on Friday?"));
        assertFalse("a mail from bob is not", StartHarness.shows(mails, "Welcome to the team"));
    }
}
