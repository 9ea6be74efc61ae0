package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;
import app.contact.res.StringResIds;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;

/**
 * J39: the contacts tab's drawer opens the phone contacts, which the app reads from the system
 * contacts provider (its e-mail rows, as Robolectric's content resolver serves them) once the
 * user has granted READ_CONTACTS.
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
        shadowOf(harness.app).grantPermissions(Manifest.permission.READ_CONTACTS);

        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        tabs.getItemView(2).performClick();
        StartHarness.settle();
        assertTrue(StartHarness.clickText(main.getWindow().getDecorView(), main.getString(StringResIds.recentContactsTitle)));
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(main.findViewById(ContactIds.menuContainer), main.getString(StringResIds.phoneContactsTitle)));
        StartHarness.settle();
        assertTrue(StartHarness.shows(main.findViewById(ContactIds.fragmentContainer), "Dan Brown"));
    }

}
