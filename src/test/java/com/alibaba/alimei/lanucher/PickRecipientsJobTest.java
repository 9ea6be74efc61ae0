package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactsActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactsListActivity;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.lanucher.activity.MainActivity;

import app.contact.res.ContactIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J35: the recipient picker that compose opens (AliMailContactInterface.nav2PickContact) leads to alice's contacts from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class PickRecipientsJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void pickerListsTheContacts() throws Exception {
        MainActivity main = harness.logInAsAlice();
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(main, 1);
        StartHarness.settle();
        ContactsActivity picker = harness.followTo(main, ContactsActivity.class);
        // the picker lists the recent contacts under its entries; the contacts entry lists alice's contacts
        assertTrue(picker.findViewById(ContactIds.contact_entry_list).performClick());
        StartHarness.settle();
        ContactsListActivity contacts = harness.followTo(picker, ContactsListActivity.class);
        assertTrue(StartHarness.shows(contacts.getWindow().getDecorView(), "Carol Jones"));
    }
}
