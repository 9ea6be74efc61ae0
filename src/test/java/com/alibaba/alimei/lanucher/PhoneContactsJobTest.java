package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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
        assertTrue(clickRow(main.findViewById(ContactIds.menuContainer), main.getString(StringResIds.phoneContactsTitle)));
        StartHarness.settle();
        assertTrue(StartHarness.shows(main.findViewById(ContactIds.fragmentContainer), "Dan Brown"));
    }

    /** Taps the row of a list that shows this text, as a finger on the row does. */
    private static boolean clickRow(View root, String text) {
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            if (!StartHarness.shows(list, text)) {
                // rows below the fold (or in a popup not laid out yet): as if scrolled into view
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
            }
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
