package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactBlackedListActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactDetailActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactsListActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;
import app.contact.res.StringResIds;
import contact.ContactRes;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The contact detail's menu blocks the sender, which the server then holds in alice's
 * blacklist; the contacts tab's drawer lists it under the blacklist, and its detail unblocks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class BlacklistJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void blockAndUnblockASender() throws Exception {
        // the detail's mail list schedules its day-change refresh from both clocks (see ContactDetailJobTest)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        tabs.getItemView(2).performClick();
        StartHarness.settle();
        main.findViewById(ContactIds.contact_entry_list).performClick();
        StartHarness.settle();
        ContactsListActivity contacts = harness.followTo(main, ContactsListActivity.class);
        assertTrue(MailScreens.clickRow(contacts.getWindow().getDecorView(), "Carol Jones"));
        StartHarness.settle();
        ContactDetailActivity detail = harness.followTo(contacts, ContactDetailActivity.class);
        menu(detail, detail.getString(ContactRes.add_black_user));
        assertTrue(StartHarness.clickText(StartHarness.topRoot(detail), detail.getString(android.R.string.ok)));
        StartHarness.settle();
        assertEquals(Collections.singletonList("carol@partner.org"), harness.server.store().contacts().blacklistOf(StartHarness.ALICE));

        // the middle version's blacklist screen, opened as its launch() does, lists the stored entry
        ContactBlackedListActivity.launch(main);
        ContactBlackedListActivity blacked = harness.followTo(main, ContactBlackedListActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(blacked.findViewById(com.alibaba.cloudmail.R.id.contact_list), "carol@partner.org"));
        // its Back closes it
        assertTrue(blacked.findViewById(com.alibaba.cloudmail.R.id.leftButton).performClick());
        assertTrue(blacked.isFinishing());

        // the contacts tab's drawer: its title opens the menu, whose blacklist entry lists the address
        assertTrue(StartHarness.clickText(main.getWindow().getDecorView(), main.getString(StringResIds.recentContactsTitle)));
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(main.findViewById(ContactIds.menuContainer), main.getString(StringResIds.blackContactsTitle)));
        StartHarness.settle();
        View blacklist = main.findViewById(ContactIds.fragmentContainer);
        assertTrue(MailScreens.clickRow(blacklist, "carol@partner.org"));
        StartHarness.settle();
        ContactDetailActivity blocked = harness.followTo(main, ContactDetailActivity.class);
        menu(blocked, blocked.getString(ContactRes.remove_black_user));
        StartHarness.settle();
        assertTrue(harness.server.store().contacts().blacklistOf(StartHarness.ALICE).isEmpty());
    }

    /** Opens the detail's menu (its "Send contact" action) and taps the entry with this title. */
    private void menu(ContactDetailActivity detail, String entry) {
        assertTrue(StartHarness.clickText(detail.getWindow().getDecorView(), detail.getString(StringResIds.sendContact)));
        assertTrue(MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(), entry));
        StartHarness.settle();
    }

}
