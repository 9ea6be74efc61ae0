package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactAddActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactDetailActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactsListActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;

import app.contact.res.ContactIds;
import app.contact.res.StringResIds;
import contact.ContactRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tap on a contact of the contacts list opens its detail with what the server holds for it;
 * the detail's menu edits the contact, the change reaches the server and the detail shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ContactDetailJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void detailShowsTheContactsPhoneAndEditsIt() throws Exception {
        // the detail's mail list (MailListAdapter) schedules its next day's refresh from android's Time
        // (Robolectric's clock) less the JVM's wall clock: the two must agree, as on a device
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = ContactAddJobTest.openContactsTab(harness);
        main.findViewById(ContactIds.contact_entry_list).performClick();
        StartHarness.settle();
        ContactsListActivity contacts = harness.followTo(main, ContactsListActivity.class);
        assertTrue(MailScreens.clickRow(contacts.getWindow().getDecorView(), "Carol Jones"));
        StartHarness.settle();
        ContactDetailActivity detail = harness.followTo(contacts, ContactDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertTrue(StartHarness.shows(root, "carol@partner.org"));
        assertTrue(StartHarness.shows(root, "+1 555 0199"));

        // the detail's menu (its "Send contact" action) offers "Edit contact"
        assertTrue(StartHarness.clickText(root, detail.getString(StringResIds.sendContact)));
        assertTrue(MailScreens.clickRow(shadowOf(harness.app).getLatestPopupWindow().getContentView(),
                detail.getString(ContactRes.edit_contact)));
        StartHarness.settle();
        ContactAddActivity edit = harness.followTo(detail, ContactAddActivity.class);
        EditText phone = ContactAddJobTest.firstField(edit.findViewById(ContactIds.contact_phone));
        assertEquals("+1 555 0199", phone.getText().toString());
        phone.setText("+1 555 0123");
        assertTrue(StartHarness.clickText(edit.getWindow().getDecorView(), edit.getString(StringResIds.save)));
        StartHarness.settle();
        assertTrue(edit.isFinishing());
        assertEquals("+1 555 0123", harness.server.store().contacts().mobileOf(StartHarness.ALICE, "carol@partner.org"));
        assertTrue(StartHarness.shows(root, "+1 555 0123"));
        // the phone's row lies on the screen, whole: the list's header grew with its rows
        View phoneRow = textView(root, "+1 555 0123");
        Rect shown = new Rect();
        assertTrue(shown + " of " + phoneRow.getHeight(),
                phoneRow.getGlobalVisibleRect(shown) && shown.height() == phoneRow.getHeight() && shown.height() > 0);
    }

    private static View textView(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
