package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;

import com.alibaba.alimei.contact.interfaceimpl.activity.LocalContactActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;
import app.contact.res.StringResIds;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

/**
 * The contacts tab's drawer opens the phone contacts, which the app reads from the system
 * contacts provider (its e-mail rows, as Robolectric's content resolver serves them): on first use
 * it asks for READ_CONTACTS and lists them once the user has allowed it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class PhoneContactsJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void drawerListsThePhonesContacts() throws Exception {
        RoboCursor emails = new RoboCursor();
        emails.setColumnNames(Arrays.asList("_id", "display_name", "data1", "sort_key", "contact_id"));
        emails.setResults(new Object[][]{{1L, "Dan Brown", "dan@home.net", "Dan Brown", 7L}});
        shadowOf(harness.app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emails);

        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        tabs.getItemView(2).performClick();
        StartHarness.settle();
        assertTrue(StartHarness.clickText(main.getWindow().getDecorView(), main.getString(StringResIds.recentContactsTitle)));
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(main.findViewById(ContactIds.menuContainer), main.getString(StringResIds.phoneContactsTitle)));
        StartHarness.settle();
        // first use: the app asks for READ_CONTACTS; the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(harness.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        StartHarness.settle();
        assertTrue(StartHarness.shows(main.findViewById(ContactIds.fragmentContainer), "Dan Brown"));

        // the middle version's phone contact picker, opened as its createIntent gives it (one pick),
        // reads the e-mail rows in its own column order and hands the tapped address back
        RoboCursor rows = new RoboCursor();
        rows.setColumnNames(Arrays.asList("contact_id", "display_name", "sort_key", "photo_id", "lookup", "data1"));
        rows.setResults(new Object[][]{{7, "Dan Brown", "Dan Brown", 0L, "d7", "dan@home.net"},
                {8, "Eve Stone", "Eve Stone", 0L, "e8", "eve@home.net"}});
        shadowOf(harness.app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, rows);
        main.startActivityForResult(LocalContactActivity.createIntent(main, true, true), 1);
        LocalContactActivity local = harness.followTo(main, LocalContactActivity.class);
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(local.findViewById(com.alibaba.cloudmail.R.id.group_list), "Eve Stone"));
        assertEquals(10003, shadowOf(local).getResultCode());
        ArrayList<AddressModel> picked = shadowOf(local).getResultIntent().getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        assertEquals("eve@home.net", picked.get(0).address);
    }

}
