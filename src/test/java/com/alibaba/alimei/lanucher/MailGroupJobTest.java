package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactDetailActivity;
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

/** J38: a mail group of the list opens its detail with its admin, whose row lists the group's admins and approvers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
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
        assertTrue(clickRow(groups.getWindow().getDecorView(), "Team"));
        StartHarness.settle();
        ContactDetailActivity detail = harness.followTo(groups, ContactDetailActivity.class);
        View admin = detail.findViewById(ContactIds.adminItem);
        assertTrue(admin.isShown() && StartHarness.shows(admin, "Alice"));
        assertTrue(admin.performClick());
        StartHarness.settle();
        MailGroupAdminApproverActivity admins = harness.followTo(detail, MailGroupAdminApproverActivity.class);
        assertTrue(StartHarness.shows(admins.getWindow().getDecorView(), StartHarness.ALICE));
    }

    /** Taps the row of a list that shows this text, as a finger on the row does. */
    private static boolean clickRow(View root, String text) {
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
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
