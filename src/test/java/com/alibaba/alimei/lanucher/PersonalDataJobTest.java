package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AccountLoginHistoryActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.ExportPersonalInfoActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.ExportPersonalInfoResultActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.PersonalAccountsActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.component.listview.CommonListView;

import app.res2.ViewIds;
import standin.mailserver.StoreProbe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The hub's personal accounts page lists alice; her login history page opens with her
 * account and her two logins (the server's record: a wrong password, then the right one), and from it the export of her personal data is asked of
 * the server, which mails it to her inbox, and its result page says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class PersonalDataJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void personalAccountsLeadToLoginHistoryAndExport() throws Exception {
        // a wrong password first: the server records a failed login, then the right one
        Activity login = harness.openLogin();
        StartHarness.logIn(login, StartHarness.ALICE, "not-her-password");
        StartHarness.retypePassword(login, StartHarness.ALICE_PASSWORD);
        MainActivity main = harness.followTo(login, MainActivity.class);
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        hub.findViewById(ViewIds.debugInfo).performClick();
        StartHarness.settle();
        PersonalAccountsActivity accounts = harness.followTo(hub, PersonalAccountsActivity.class);

        CommonListView list = accounts.findViewById(ViewIds.accountList);
        ListView rows = list.getListView();
        int position = list.getHeaderViewsCount();
        assertEquals(StartHarness.ALICE, ((UserAccountModel) rows.getAdapter().getItem(position)).accountName);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
        StartHarness.settle();
        AccountLoginHistoryActivity history = harness.followTo(accounts, AccountLoginHistoryActivity.class);
        assertTrue(StartHarness.shows(history.getWindow().getDecorView(), StartHarness.ALICE));
        // her login of this run, from the server's record of logins
        ListView logins = ((CommonListView) history.findViewById(ViewIds.historyList)).getListView();
        int first = logins.getHeaderViewsCount();
        // both logins, newest first, and no "none" line above them
        assertEquals(2, ((HeaderViewListAdapter) logins.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(StartHarness.shows(logins.getAdapter().getView(first, null, logins), "Succeeded"));
        assertTrue(StartHarness.shows(logins.getAdapter().getView(first + 1, null, logins), "Failed"));
        assertFalse(StartHarness.shows(history.getWindow().getDecorView(), "No login history"));

        history.findViewById(ViewIds.accountItem).performClick();
        StartHarness.settle();
        ExportPersonalInfoActivity export = harness.followTo(history, ExportPersonalInfoActivity.class);
        assertEquals(StartHarness.ALICE, ((TextView) export.findViewById(ViewIds.accountNameValue)).getText().toString());
        export.findViewById(ViewIds.exportButton).performClick();
        StartHarness.settle();
        assertTrue(StoreProbe.subjects(harness.server.store(), StartHarness.ALICE, "inbox").contains("Your personal information"));
        ExportPersonalInfoResultActivity result = harness.followTo(export, ExportPersonalInfoResultActivity.class);
        assertTrue(StartHarness.shows(result.getWindow().getDecorView(), "exported and mailed"));
    }
}
