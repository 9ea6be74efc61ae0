package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactDetailActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.GroupActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.MailGroupAdminApproverActivity;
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

/** A mail group of the list opens its detail with its admin, whose row lists the group's admins and approvers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailGroupJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void groupDetailShowsItsAdmin() throws Exception {
        // the detail's mail list schedules its day-change refresh from both clocks (see ContactDetailJobTest)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity main = harness.logInAsAlice();
        ScrollIndicatorView tabs = main.findViewById(com.alibaba.cloudmail.R.id.homepager_indicator);
        tabs.getItemView(2).performClick();
        StartHarness.settle();
        main.findViewById(ContactIds.contact_entry_mail_group).performClick();
        StartHarness.settle();
        MailGroupListActivity groups = harness.followTo(main, MailGroupListActivity.class);
        assertTrue(MailScreens.clickRow(groups.getWindow().getDecorView(), "Team"));
        StartHarness.settle();
        ContactDetailActivity detail = harness.followTo(groups, ContactDetailActivity.class);
        StartHarness.screenshot(detail, "group-detail");
        // the title bar's Back reads on one line beside the group's actions
        TextView back = detail.findViewById(com.alibaba.cloudmail.R.id.leftButton);
        assertTrue(back.getText().toString(), back.getLineCount() == 1 && back.getLayout().getEllipsisCount(0) == 0);
        View admin = detail.findViewById(ContactIds.adminItem);
        // the row names the admin and says what she is
        assertTrue(admin.isShown() && StartHarness.shows(admin, "Alice") && StartHarness.shows(admin, "Admins"));
        assertTrue(admin.performClick());
        StartHarness.settle();
        MailGroupAdminApproverActivity admins = harness.followTo(detail, MailGroupAdminApproverActivity.class);
        assertTrue(StartHarness.shows(admins.getWindow().getDecorView(), StartHarness.ALICE));

        // the middle version's group browser, opened as its createIntent does: the groups, then a group's members
        main.startActivity(GroupActivity.createIntent(main, false, false));
        GroupActivity browser = harness.followTo(main, GroupActivity.class);
        StartHarness.settle();
        assertTrue(MailScreens.clickRow(browser.findViewById(com.alibaba.cloudmail.R.id.group_list), "Team"));
        StartHarness.settle();
        assertTrue(StartHarness.shows(browser.findViewById(com.alibaba.cloudmail.R.id.group_list), "bob@example.com"));
        assertTrue(StartHarness.shows(browser.findViewById(com.alibaba.cloudmail.R.id.groupPager), "Team"));
    }

}
