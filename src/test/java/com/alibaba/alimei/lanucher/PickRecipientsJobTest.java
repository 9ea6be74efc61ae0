package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactsActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactsListActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.cloudmail.R;

import app.contact.res.ContactIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.StoreProbe;

/** The To field's add icon on the compose screen opens the contact picker; the contacts picked there receive the mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class PickRecipientsJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void contactsPickedOnTheComposeScreenReceiveTheMail() throws Exception {
        MainActivity main = harness.logInAsAlice();
        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        list.getActivity().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();
        Activity compose = harness.followTo(main, MessageCompose.class);
        // The typed address must survive next to the picked ones, so the final assertion checks
        // all three.
        ComposeJobTest.typeRecipient(compose, "bob@example.com");
        // the To field's add icon opens the picker
        assertTrue(compose.findViewById(R.id.base_attach_icon).performClick());
        StartHarness.settle();
        // Peeking leaves the started request queued; its intent is kept so returnResult can later
        // answer this exact request.
        Intent request = shadowOf(compose).peekNextStartedActivityForResult().intent;
        ContactsActivity picker = harness.followTo(compose, ContactsActivity.class);
        // the picker lists the recent contacts under its entries; the contacts entry lists alice's contacts
        assertTrue(picker.findViewById(ContactIds.contact_entry_list).performClick());
        StartHarness.settle();
        Intent listRequest = shadowOf(picker).peekNextStartedActivityForResult().intent;
        ContactsListActivity contacts = harness.followTo(picker, ContactsListActivity.class);
        assertTrue(MailScreens.clickRow(contacts.getWindow().getDecorView(), "Carol Jones"));
        assertTrue(MailScreens.clickRow(contacts.getWindow().getDecorView(), "Dave Miller"));
        StartHarness.settle();
        // The same helper that finds compose's send button is used here to find the list screen's
        // confirm control.
        ComposeJobTest.sendButton(contacts.getWindow().getDecorView()).performClick();
        StartHarness.settle();
        // The list answers the picker before the picker's OK is pressed, so the picker already
        // holds both picks when it answers compose.
        StartHarness.returnResult(picker, listRequest, contacts);
        // the picker's OK hands the picked contacts to compose
        ComposeJobTest.sendButton(picker.getWindow().getDecorView()).performClick();
        StartHarness.settle();
        // Compose gets the picker's result only now, and only then are the subject set and send
        // pressed.
        StartHarness.returnResult(compose, request, picker);
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Partner call");
        ComposeJobTest.sendButton(compose.getWindow().getDecorView()).performClick();
        StartHarness.settle();

        // describe can give null when no sent mail has this subject, so the null check comes
        // before contains. The text goes into the failure message.
        String sent = StoreProbe.describe(harness.server.store(), StartHarness.ALICE, "sent", "Partner call");
        assertTrue("sent to the typed and the picked: " + sent, sent != null && sent.contains("bob@example.com")
                && sent.contains("carol@partner.org") && sent.contains("dave@partner.org"));
        // Only bob's inbox is checked for delivery; the picked partner addresses are checked in
        // the sent copy only.
        assertTrue(StoreProbe.subjects(harness.server.store(), "bob@example.com", "inbox").contains("Partner call"));
    }
}
