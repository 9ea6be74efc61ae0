/*
 * Opens the contacts tab from a fresh login, taps the new-contact button, fills a name and an
 * email, then saves. It then scans the server's contact list for a row holding both values. Before
 * saving it checks that the email's first text line fits the field's inner width. openContactsTab
 * and firstField are static so other test classes can reuse them.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactAddActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;
import app.contact.res.StringResIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The contacts tab's new-contact button adds a contact, which the app saves to alice's contacts on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactAddJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void newContactReachesTheServer() throws Exception {
        MainActivity main = openContactsTab(harness);
        assertTrue(main.findViewById(ContactIds.actionNewContact).performClick());
        StartHarness.settle();
        ContactAddActivity add = harness.followTo(main, ContactAddActivity.class);
        ((EditText) add.findViewById(ContactIds.contact_name)).setText("Erin Park");
        EditText email = firstField(add.findViewById(ContactIds.contact_email));
        email.setText("erin@partner.org");
        StartHarness.settle();
        StartHarness.screenshot(add, "contact-add");
        // the email field beside its type shows the whole address
        int room = email.getWidth() - email.getTotalPaddingLeft() - email.getTotalPaddingRight();
        assertTrue(email.getLayout().getLineWidth(0) + " in " + room, email.getLayout().getLineWidth(0) <= room);
        assertTrue(StartHarness.clickText(add.getWindow().getDecorView(), add.getString(StringResIds.save)));
        StartHarness.settle();
        assertTrue(add.isFinishing());
        boolean saved = false;
        // Each contact is read as an array with the name at index 0 and the email at 1. The loop
        // ORs every row's match, so one matching row among any number is enough, in any order.
        for (String[] contact : harness.server.store().contacts().contactsOf(StartHarness.ALICE)) {
            saved |= "erin@partner.org".equals(contact[1]) && "Erin Park".equals(contact[0]);
        }
        assertTrue(saved);
    }

    /** From the launcher: alice logs in and opens the main screen's contacts tab. */
    static MainActivity openContactsTab(StartHarness harness) throws ClassNotFoundException {
        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        // Index 2 of the home indicator is the tab opened here. Settling lets its views appear
        // before callers look up its buttons.
        tabs.getItemView(2).performClick();
        StartHarness.settle();
        return main;
    }

    /** The first text field under the view: the first row of a form section. */
    static EditText firstField(View root) {
        // Unlike find in ComposeJobTest, this does not check isShown, so a hidden field can be
        // returned; null means no EditText at all.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
