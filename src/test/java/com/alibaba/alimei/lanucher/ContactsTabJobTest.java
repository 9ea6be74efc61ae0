package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactsListActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's contacts tab lists the personal contacts that the stand-in server holds for alice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ContactsTabJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void contactsTabListsTheServersContacts() throws Exception {
        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        assertTrue(tabs.getItemView(2).performClick());
        StartHarness.settle();
        // the tab opens on the recent contacts under its entries; the contacts entry lists alice's contacts
        assertTrue(main.findViewById(ContactIds.contact_entry_list).performClick());
        StartHarness.settle();
        ContactsListActivity contacts = harness.followTo(main, ContactsListActivity.class);
        assertTrue(StartHarness.shows(contacts.getWindow().getDecorView(), "Carol Jones"));
        // the picker's "No contacts picked" shows in select mode only, not over the list's rows
        assertFalse(contacts.findViewById(ContactIds.mailapp_empty_view_id).isShown());
    }
}
