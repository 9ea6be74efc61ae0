package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.google.gson.JsonObject;

import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J32: the hub's personal accounts page lists alice; her login history page opens with her
 * account, and from it the export of her personal data is asked of the server and its result
 * page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class PersonalDataJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void personalAccountsLeadToLoginHistoryAndExport() throws Exception {
        final List<String> exports = new ArrayList<>();
        harness.server.addRoute("/api/account/export", call -> {
            exports.add(call.account.email);
            return new JsonObject();
        });
        MainActivity main = harness.logInAsAlice();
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

        history.findViewById(ViewIds.accountItem).performClick();
        StartHarness.settle();
        ExportPersonalInfoActivity export = harness.followTo(history, ExportPersonalInfoActivity.class);
        assertEquals(StartHarness.ALICE, ((TextView) export.findViewById(ViewIds.accountNameValue)).getText().toString());
        export.findViewById(ViewIds.exportButton).performClick();
        StartHarness.settle();
        assertEquals(1, exports.size());
        assertEquals(StartHarness.ALICE, exports.get(0));
        harness.followTo(export, ExportPersonalInfoResultActivity.class);
    }
}
