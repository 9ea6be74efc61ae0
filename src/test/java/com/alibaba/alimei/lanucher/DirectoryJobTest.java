package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.contact.interfaceimpl.activity.CorporateActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.MailGroupListActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.mail.base.indicator.view.indicator.ScrollIndicatorView;

import app.contact.res.ContactIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The contacts tab's organisation entry lists the departments and its mail-group entry the groups that the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectoryJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void directoryAndMailGroupsBrowse() throws Exception {
        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        tabs.getItemView(2).performClick();
        StartHarness.settle();
        assertTrue(main.findViewById(ContactIds.contact_entry_organization).performClick());
        StartHarness.settle();
        CorporateActivity corporate = harness.followTo(main, CorporateActivity.class);
        assertTrue(StartHarness.shows(corporate.getWindow().getDecorView(), "Engineering"));
        assertTrue(StartHarness.shows(corporate.getWindow().getDecorView(), "Sales"));
        // the whole organisation's page is not titled as another one
        assertFalse(StartHarness.shows(corporate.getWindow().getDecorView(), "Other organization"));
        // a member of the top department reads as full name(nickname)
        assertTrue(StartHarness.shows(corporate.getWindow().getDecorView(), "Frank Ortiz(Frank)"));
        StartHarness.screenshot(corporate, "directory-organisation");

        assertTrue(main.findViewById(ContactIds.contact_entry_mail_group).performClick());
        StartHarness.settle();
        MailGroupListActivity groups = harness.followTo(main, MailGroupListActivity.class);
        assertTrue(StartHarness.shows(groups.getWindow().getDecorView(), "Team"));
        // the entry's list holds the groups alice belongs to, and says so
        assertTrue(StartHarness.shows(groups.getWindow().getDecorView(), "Groups I joined"));
    }
}
