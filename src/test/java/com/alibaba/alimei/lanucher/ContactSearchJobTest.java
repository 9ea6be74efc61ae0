package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactSearchActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search field above the contacts tab's list finds a contact of alice's by part of the
 * name; a search that her own contacts and the organisation both answer lists the local hits and
 * the organisation's, each address once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ContactSearchJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void searchFindsTheContact() throws Exception {
        // frank@example.com is a colleague and also one of alice's own contacts
        harness.server.store().contacts().addContact(StartHarness.ALICE, "Frank Ocean", "frank@example.com", null);
        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        tabs.getItemView(2).performClick();
        StartHarness.settle();
        assertTrue(main.findViewById(ContactIds.mailapp_select_header_id).performClick());
        StartHarness.settle();
        ContactSearchActivity search = harness.followTo(main, ContactSearchActivity.class);
        assertFalse(StartHarness.shows(search.getWindow().getDecorView(), "Carol Jones"));
        search.getBaseActionBar().getInputField().setText("carol");
        StartHarness.settle();
        assertTrue(StartHarness.shows(search.getWindow().getDecorView(), "Carol Jones"));

        search.getBaseActionBar().getInputField().setText("example.com");
        StartHarness.settle();
        View results = search.getWindow().getDecorView();
        assertEquals(1, rowsShowing(results, "frank@example.com"));
        assertEquals(1, rowsShowing(results, "heidi@example.com"));
    }

    /** The rows of the lists under the root that show this text, all rows laid out as if scrolled through. */
    private static int rowsShowing(View root, String text) {
        int rows = 0;
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                rows += StartHarness.shows(list.getChildAt(i), text) ? 1 : 0;
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                rows += rowsShowing(group.getChildAt(i), text);
            }
        }
        return rows;
    }
}
