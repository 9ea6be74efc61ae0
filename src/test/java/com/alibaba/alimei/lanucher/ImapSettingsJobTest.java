package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.settinginterface.library.impl.R;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.ImapAccountSettingsActivity;
import com.alibaba.alimei.ui.library.ResourceIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.account.api.FrameworkFacade;

/**
 * J31: carol's IMAP mailbox, added beside alice, is opened from the settings hub in the IMAP account
 * settings page; its "delete account" removes carol and leaves alice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class ImapSettingsJobTest {

    private final StartHarness harness = new StartHarness();

    @Rule
    public final RuleChain servers = RuleChain.outerRule(harness).around(new ImapMailbox());

    @Test
    public void imapAccountIsDeletedFromItsSettings() throws Exception {
        MainActivity main = harness.logInAsAlice();
        ImapMailbox.addCarol(harness, main);
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);

        AliMailSettingInterface.getInterfaceImpl().nav2ImapSettingPage(hub, ImapMailbox.CAROL);
        StartHarness.settle();
        ImapAccountSettingsActivity page = harness.followTo(hub, ImapAccountSettingsActivity.class);
        assertFalse("the page opens for carol", page.isFinishing());
        page.findViewById(R.id.settings_delete_account).performClick();
        assertTrue(StartHarness.clickText(StartHarness.topRoot(page), page.getString(R.string.action_ok)));
        StartHarness.settle();

        for (UserAccountModel account : FrameworkFacade.getAccountApi().queryAllAccountsSync()) {
            assertFalse("carol is gone", ImapMailbox.CAROL.equals(account.accountName));
        }
        assertEquals(1, FrameworkFacade.getAccountApi().queryAllAccountsSync().size());
        assertTrue("the page closes", page.isFinishing());
    }
}
