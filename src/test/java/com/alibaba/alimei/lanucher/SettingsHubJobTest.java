/*
 * Walks the settings screens in one long test on the logged-in test account. It first attaches the
 * "me" fragment straight into the main activity's content view, checks its header and last row,
 * then removes it and reaches the hub from the main screen. Each hub row is checked against a
 * table of view id, title and expected page class. The titles and page names are gathered into two
 * strings that are compared once. The test then covers the help page and the download-folder
 * picker round trip with the setting it stores. It ends with logout, which must come last because
 * the account is no longer logged in afterwards.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.h5.H5Model;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.fragment.AliMeiSettingsFragment;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;

import app.account4.MailFacade;
import app.res2.ViewIds;
import app.util2.FileUtils2;
import com.alibaba.cloudmail.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The settings hub opens from the main screen's menu with alice's account; each row shows its title and the
 * right-hand glyph and opens its page; its logout row logs her out to the login page. The "me" page
 * (AliMeiSettingsFragment) shows her address and its settings row opens the hub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SettingsHubJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void hubShowsTheAccountAndItsRowsAndLogsOut() throws Exception {
        MainActivity main = harness.logInAsAlice();
        // The "me" page as a page of the main screen: alice's address in its header; its settings row opens the hub.
        AliMeiSettingsFragment me = new AliMeiSettingsFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the lookups that
        // follow.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        StartHarness.settle();
        assertEquals(StartHarness.ALICE, ((TextView) me.getView().findViewById(R.id.alm_settings_personal_address)).getText().toString());
        ListView meRows = me.getView().findViewById(R.id.list_view);
        // The settings row must be the list's last item. The adapter items are H5Model objects,
        // compared by appName.
        assertEquals(main.getString(R.string.alm_mine_settings), ((H5Model) meRows.getItemAtPosition(meRows.getCount() - 1)).appName);
        // performItemClick with a null view still calls the list's item click listener.
        meRows.performItemClick(null, meRows.getCount() - 1, 0);
        // getNextStartedActivity removes the recorded start, so it does not linger for the later
        // followTo calls on main.
        assertEquals(AliMeiSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Taken out of the content view again before the main screen's own controls are used.
        main.getSupportFragmentManager().beginTransaction().remove(me).commitNow();
        // The assert requires a click listener on this main-screen view; its click must lead to
        // the hub.
        assertTrue(main.findViewById(ResourceIds.resIdLowerG0).performClick());
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        assertTrue(StartHarness.shows(hub.findViewById(ViewIds.accountList), StartHarness.ALICE));

        // Each row holds a view id, the title that row must show, and the simple class name of the
        // activity it must open. Ids and titles differ by name (accountManage carries the
        // notification row), so the table, not the id names, states what is expected.
        Object[][] rows = {
                {ViewIds.accountManage, "New mail notification", "NewMailNotificationActivity"},
                {ViewIds.accountSync, "Gesture lock", "GestureLockSettingActivity"},
                {ViewIds.signature, "Signature", "SettingsSignatureActivity"},
                {ViewIds.storage, "Reply and forward subject", "MailReFwSettingActivity"},
                {ViewIds.about, "Swipe actions", "MailListSwipSettingActivity"},
                {ViewIds.theme, "Appearance", "SettingsListActivity"},
                {ViewIds.language, "Language", "SettingsListActivity"},
                {ViewIds.weekStart, "Week starts on", "CalendarStartWeekSettingActivity"},
                {ViewIds.debugInfo, "Personal accounts", "PersonalAccountsActivity"},
                {ViewIds.privacy, "About", "SettingsAboutAliActivity"},
                {ViewIds.pictureDisplay, "Show pictures", "SettingsListActivity"},
        };
        // Both builders grow one "title -> page" line per row, so the single assertEquals after
        // the loop shows every mismatch at once instead of stopping at the first.
        StringBuilder opened = new StringBuilder();
        StringBuilder expected = new StringBuilder();
        for (Object[] row : rows) {
            View item = hub.findViewById((Integer) row[0]);
            // A row passes only if it shows both its title and the right-hand glyph.
            assertTrue((String) row[1], StartHarness.shows(item, (String) row[1]) && StartHarness.shows(item, "\u203a"));
            // the rows take one tap in 0.8 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(item.performClick());
            StartHarness.settle();
            // SettingsListActivity serves three rows (appearance, language, show pictures), so the
            // class name alone does not tell those rows apart.
            Activity page = harness.follow(hub).get();
            opened.append(row[1]).append(" -> ").append(page.getClass().getSimpleName()).append('\n');
            expected.append(row[1]).append(" -> ").append(row[2]).append('\n');
        }
        assertEquals(expected.toString(), opened.toString());
        // Help opens a page titled Help
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The help row is reached through the feedback id.
        assertTrue(hub.findViewById(ViewIds.feedback).performClick());
        StartHarness.settle();
        Activity help = harness.follow(hub).get();
        assertTrue(StartHarness.shows(help.getWindow().getDecorView(), "Help"));
        // The help page must not show the word Feedback anywhere.
        assertFalse(StartHarness.shows(help.getWindow().getDecorView(), "Feedback"));
        // These two rows are checked only for their titles, not tapped.
        assertTrue(StartHarness.shows(hub.findViewById(ViewIds.forwardAttachment), "Forward with attachments"));
        assertTrue(StartHarness.shows(hub.findViewById(ViewIds.clearCache), "Clear cache"));

        // Download opens the folder picker on the documents folder, listing its folders; OK hands it back
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The documents path is both where the picker is expected to open and the value the
        // setting must end up holding.
        File docs = new File(FileUtils2.getDocumentsDir(hub));
        new File(docs, "Reports").mkdirs();
        // A one-byte plain file next to the folder, so the check below can prove the picker lists
        // folders and leaves out files.
        Files.write(new File(docs, "plan.txt").toPath(), new byte[]{1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(hub.findViewById(ViewIds.downloadFolder).performClick());
        StartHarness.settle();
        // peek leaves the start recorded for follow. The intent is kept so returnResult can answer
        // this exact request.
        Intent request = shadowOf(hub).peekNextStartedActivity();
        Activity picker = harness.follow(hub).get();
        // Any permission the picker asked for is granted before its listing is checked.
        ComposeJobTest.allowAskedPermissions(picker);
        StartHarness.settle();
        View shown = picker.getWindow().getDecorView();
        assertTrue(StartHarness.shows(shown, "Reports") && !StartHarness.shows(shown, "plan.txt"));
        assertTrue(StartHarness.clickText(shown, picker.getString(android.R.string.ok)));
        // The picker's result reaches the hub as the answer to the saved request; the stored
        // download directory must then equal the documents path.
        StartHarness.returnResult(hub, request, picker);
        assertEquals(docs.getPath(), MailFacade.getSettingApi().queryAttachmentDownloadDir());

        assertTrue(hub.findViewById(ViewIds.logoutAccount).performClick());
        StartHarness.settle();
        // The confirmation is looked for in the topmost root rather than among the hub's own
        // views.
        assertTrue(StartHarness.clickText(StartHarness.topRoot(hub), hub.getString(android.R.string.ok)));
        StartHarness.settle();
        harness.followTo(hub, MailLoginActivity.class);
        // The account API must no longer report the account as logged in, not just show the login
        // page.
        assertFalse(MailFacade.getAccountApi().hasLogin(StartHarness.ALICE));
    }
}
