package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactDetailActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactsListActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J37: a tap on a contact of the contacts list opens its detail with what the server holds for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ContactDetailJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void detailShowsTheContactsPhone() throws Exception {
        // the detail's mail list (MailListAdapter) schedules its next day's refresh from android's Time
        // (Robolectric's clock) less the JVM's wall clock: the two must agree, as on a device
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        tabs.getItemView(2).performClick();
        StartHarness.settle();
        main.findViewById(ContactIds.contact_entry_list).performClick();
        StartHarness.settle();
        ContactsListActivity contacts = harness.followTo(main, ContactsListActivity.class);
        assertTrue(clickRow(contacts.getWindow().getDecorView(), "Carol Jones"));
        StartHarness.settle();
        ContactDetailActivity detail = harness.followTo(contacts, ContactDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertTrue(StartHarness.shows(root, "carol@partner.org"));
        assertTrue(StartHarness.shows(root, "+1 555 0199"));
    }

    /** Taps the row of a list that shows this text, as a finger on the row does. */
    private static boolean clickRow(View root, String text) {
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (StartHarness.shows(row, text)) {
                    int position = list.getPositionForView(row);
                    return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickRow(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
