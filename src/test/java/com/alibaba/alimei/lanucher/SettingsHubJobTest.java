package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;

import app.account4.MailFacade;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J26: the settings hub opens from the main screen's menu with alice's account; its logout row logs her out to the login page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SettingsHubJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void hubShowsTheAccountAndLogsOut() throws Exception {
        MainActivity main = harness.logInAsAlice();
        assertTrue(main.findViewById(ResourceIds.resIdLowerG0).performClick());
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        assertTrue(StartHarness.shows(hub.findViewById(ViewIds.accountList), StartHarness.ALICE));

        assertTrue(hub.findViewById(ViewIds.logoutAccount).performClick());
        StartHarness.settle();
        assertTrue(StartHarness.clickText(StartHarness.topRoot(hub), hub.getString(android.R.string.ok)));
        StartHarness.settle();
        harness.followTo(hub, MailLoginActivity.class);
        assertFalse(MailFacade.getAccountApi().hasLogin(StartHarness.ALICE));
    }
}
