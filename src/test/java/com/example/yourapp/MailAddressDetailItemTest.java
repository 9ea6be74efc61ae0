/*
 * Checks the name line of a mail detail address row. MailAddressDetailItem shows the display name,
 * then one space, then the address. When the name is null, it uses the part of the address before
 * '@'.
 */
package com.example.yourapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.alimei.ui.library.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The address rows of the mail detail header: MailBaseDetailFragment builds one
 * MailAddressDetailItem per sender and recipient and sets its name and address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class, sdk = 35)
public class MailAddressDetailItemTest {

    @Test
    public void rowShowsNameThenAddressAndNamesANamelessAddressByItsLocalPart() {
        // A set-up Activity gives the row a themed context to inflate its layout in.
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();

        MailAddressDetailItem named = new MailAddressDetailItem(hostActivity);
        named.setAddress("Alice Liu", "alice@example.com");
        assertEquals("Alice Liu alice@example.com", nameText(named));

        MailAddressDetailItem nameless = new MailAddressDetailItem(hostActivity);
        nameless.setAddress(null, "bob@example.com");
        assertEquals("bob bob@example.com", nameText(nameless));
    }

    private static String nameText(MailAddressDetailItem item) {
        // The row's own view is looked up by the library's resource id; name and address share
        // this one TextView.
        TextView nameView = item.findViewById(ResourceIds.mailNameView);
        return nameView.getText().toString();
    }
}
