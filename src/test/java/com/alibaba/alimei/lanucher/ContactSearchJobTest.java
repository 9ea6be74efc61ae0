package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactSearchActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J36: the search field above the contacts tab's list finds a contact of alice's by part of the name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ContactSearchJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void searchFindsTheContact() throws Exception {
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
    }
}
