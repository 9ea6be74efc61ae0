package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactMyInfoActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.contact.res.ContactIds;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J39: alice's account row of the settings hub opens her own contact card, named as the server knows her. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class MyCardJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void accountRowOpensMyCard() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        ListView accounts = hub.findViewById(ViewIds.accountList);
        View row = null;
        for (int i = 0; i < accounts.getChildCount() && row == null; i++) {
            if (StartHarness.shows(accounts.getChildAt(i), StartHarness.ALICE)) {
                row = accounts.getChildAt(i);
            }
        }
        int position = accounts.getPositionForView(row);
        assertTrue(accounts.performItemClick(row, position, accounts.getItemIdAtPosition(position)));
        StartHarness.settle();
        ContactMyInfoActivity card = harness.followTo(hub, ContactMyInfoActivity.class);
        assertTrue(StartHarness.shows(card.findViewById(ContactIds.nameItem), "Alice"));
    }
}
