/*
 * A Robolectric test that adds an IMAP/SMTP mailbox beside the ALICE account, opens the settings
 * hub, and edits the account's servers from two pages: the My info card changes the IMAP host and
 * the IMAP account settings page changes the SMTP host. Each edit is confirmed by polling the
 * stored account config with ImapMailbox.until. The same page then deletes the account, after
 * which only one account is left, and adding it again with a wrong password shows the login
 * failure toasts. StartHarness is the outer rule, so the GreenMail mailbox starts after it and
 * stops before it.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactMyInfoActivity;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.settinginterface.library.impl.R;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.ImapAccountSettingsActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.account.api.FrameworkFacade;
import app.contact.res.ContactIds;
import app.res2.ViewIds;
import app.account3.CommonAdapterFacade;

/**
 * IMAP account settings: carol's IMAP mailbox, added beside alice, is opened from the settings hub in the IMAP account
 * settings page; its "server settings" shows her servers and stores what she changes there; its
 * "delete account" removes carol and leaves alice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImapSettingsJobTest {

    private final StartHarness harness = new StartHarness();

    @Rule
    public final RuleChain servers = RuleChain.outerRule(harness).around(new ImapMailbox());

    /**
     * Reads the text of an EditText by view id; any other view type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void imapAccountServersAreEditedThenTheAccountIsDeletedFromItsSettings() throws Exception {
        MainActivity main = harness.logInAsAlice();
        ImapMailbox.addCarol(harness, main);
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);

        // carol's row opens My info; its "IMAP/SMTP settings" stores the IMAP host changed there
        assertTrue(MailScreens.tapRow(hub.findViewById(ViewIds.accountList), ImapMailbox.CAROL));
        StartHarness.settle();
        ContactMyInfoActivity card = harness.followTo(hub, ContactMyInfoActivity.class);
        assertTrue(card.findViewById(ContactIds.companyItem).performClick());
        StartHarness.settle();
        // The request is peeked and kept so returnResult can hand the edit page's result back to
        // the card as the answer to it.
        Intent asked = shadowOf(card).peekNextStartedActivity();
        Activity edit = harness.follow(card).get();
        ((EditText) edit.findViewById(ResourceIds.imapServerEdit)).setText("localhost");
        assertTrue(StartHarness.clickText(StartHarness.topRoot(edit), edit.getString(UiResourceIds.commonSettingsConfirm)));
        StartHarness.returnResult(card, asked, edit);
        ImapMailbox.until("the account's config has the new IMAP host",
                () -> "localhost".equals(CommonAdapterFacade.getDefaultAccountApi().getAccountByMail(ImapMailbox.CAROL).getServer()));
        card.finish();

        AliMailSettingInterface.getInterfaceImpl().nav2ImapSettingPage(hub, ImapMailbox.CAROL);
        StartHarness.settle();
        ImapAccountSettingsActivity page = harness.followTo(hub, ImapAccountSettingsActivity.class);
        assertFalse("the page opens for carol", page.isFinishing());

        // "server settings" shows carol's servers; the SMTP host she changes there is stored on her account
        page.findViewById(R.id.server_settings).performClick();
        StartHarness.settle();
        Intent request = shadowOf(page).peekNextStartedActivity();
        Activity servers = harness.follow(page).get();
        assertEquals(ImapMailbox.CAROL, text(servers, ResourceIds.imapEmailEdit));
        assertEquals(ImapMailbox.CAROL_PASSWORD, text(servers, ResourceIds.imapPasswordEdit));
        // The IMAP host reflects the edit made from the card, while the port is still the 3143
        // that GreenMail listens on.
        assertEquals("localhost:3143", text(servers, ResourceIds.imapServerEdit) + ":" + text(servers, ResourceIds.imapPortEdit));
        assertEquals("127.0.0.1:3025", text(servers, ResourceIds.smtpServerEdit) + ":" + text(servers, ResourceIds.smtpPortEdit));
        ((EditText) servers.findViewById(ResourceIds.smtpServerEdit)).setText("localhost");
        assertTrue(StartHarness.clickText(StartHarness.topRoot(servers), servers.getString(UiResourceIds.commonSettingsConfirm)));
        StartHarness.returnResult(page, request, servers);
        ImapMailbox.until("the account's config has the new SMTP host",
                () -> "localhost".equals(CommonAdapterFacade.getDefaultAccountApi().getAccountByMail(ImapMailbox.CAROL).getSmtpServer()));
        page.findViewById(R.id.settings_delete_account).performClick();
        // Deleting asks for confirmation; the OK button is found by its text on the topmost
        // window.
        assertTrue(StartHarness.clickText(StartHarness.topRoot(page), page.getString(R.string.action_ok)));
        StartHarness.settle();

        for (UserAccountModel account : FrameworkFacade.getAccountApi().queryAllAccountsSync()) {
            assertFalse("carol is gone", ImapMailbox.CAROL.equals(account.accountName));
        }
        // With carol gone only one account remains, which the line above leaves as alice.
        assertEquals(1, FrameworkFacade.getAccountApi().queryAllAccountsSync().size());
        assertTrue("the page closes", page.isFinishing());

        // the hub's "Add account" with a wrong password says so, as the drawer's does
        assertTrue(MailScreens.tapRow(hub.findViewById(ViewIds.accountList), hub.getString(app.res2.StringIds.addAccount)));
        StartHarness.settle();
        Activity login = harness.follow(hub).get();
        StartHarness.logIn(login, ImapMailbox.CAROL, "not-carols");
        StartHarness.screenshot(login, "imap-password-page");
        assertTrue(StartHarness.shows(ShadowToast.getLatestToast().getView(), login.getString(com.alibaba.cloudmail.R.string.common_login_failed)));
        assertTrue(StartHarness.shows(ShadowToast.getLatestToast().getView(), SDKError.CommonAccountIncomingAuthError.getErrorMsg()));
    }
}
