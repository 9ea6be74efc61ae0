/*
 * Walks a long chain of screens inside the full host application. Each screen is built with
 * Robolectric from an intent that is first checked against the manifest with resolveActivity or
 * resolveService. The StartHarness rule supplies the application, a mail server store and a login
 * helper. Asynchronous loads are awaited with settleUntil, which polls a condition, and navigation
 * is followed by reading the next started intent off a shadow and building that activity from it.
 * Steps share process-wide state such as a static AppState flag, the IM engine and factory caches,
 * so within a test they depend on running in the order written.
 */
package com.alibaba.alimei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.alimei.activity.photo.AttachmentPhotoListActivity;
import com.alibaba.alimei.activity.setup.AlilangSdkApplicationReceiver;
import com.alibaba.alimei.activity.setup.AlilangSdkResetLockReceiver;
import com.alibaba.alimei.activity.setup.FaceSwitchActivity;
import com.alibaba.alimei.activity.setup.ImapAccountLoginActivity;
import com.alibaba.alimei.activity.setup.ImapServerSettingsActivity;
import com.alibaba.alimei.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.alimei.beebox.SelectBeeboxActivity;
import com.alibaba.alimei.beebox.SelectBeeboxContactActivity;
import com.alibaba.alimei.biz.base.ui.library.widget.SetupEditView;
import com.alibaba.alimei.biz.project.ProjectAddActivity;
import com.alibaba.alimei.cspace.CSpaceGroupModel;
import com.alibaba.alimei.cspace.CSpaceMainActivity;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import com.alibaba.alimei.gmail.GMailSettingActivity;
import com.alibaba.alimei.mail.activity.AlimeiMailTestActivity;
import com.alibaba.alimei.mail.activity.EmailActivity;
import com.alibaba.alimei.mail.fragment.MessageListFragmentEx;
import com.alibaba.alimei.mail.fragment.CopyOfMessageSessionFragment;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import app.account4.MailFacade;
import com.alibaba.alimei.mail.activity.MessageFileViewActivity;
import com.alibaba.alimei.mail.activity.SearchActivity;
import com.alibaba.alimei.activity.setup.settings.SettingsEditTextActivity;
import com.alibaba.alimei.lanucher.HostAliMailApplication;
import com.alibaba.alimei.lanucher.StartHarness;
import com.alibaba.alimei.lanucher.activity.Welcome;
import com.alibaba.alimei.settinginterface.library.impl.share.model.ShareInfo;
import com.alibaba.alimei.share.InviteActivity;
import com.alibaba.alimei.share.JSShareHandlerFactory;
import com.alibaba.alimei.share.ShareActivity;
import com.alibaba.alimei.share.ShareConstants;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.today.TodayConfig;
import com.alibaba.alimei.today.TodayActivity;
import com.alibaba.alimei.today.TodayEditAcitivty;
import com.alibaba.alimei.today.TodayItem;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.alimei.util.AppState;
import com.alibaba.alimei.view.ActionItem;
import com.alibaba.cloudmail.activity.setup.LockSettingActivity;
import com.alibaba.cloudmail.R;
import com.aliyun.lunar.ILunarService;
import com.aliyun.lunar.LunarService;

import com.alibaba.alimei.activity.contacts.ConversationSearchDetailActivity;
import com.alibaba.alimei.activity.contacts.SelectImContactsActivity;
import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.openim.demo.search.SearchData;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.openim.demo.IM;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;

import java.util.ArrayList;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Middle-version screens with no newest copy, each started by its manifest entry with the
 * extras its callers send. The text editor cuts the value to the length it is given and hands the
 * edited text back; the album list shows its title and its close button leaves it; the lunar service
 * names the day of the 2016 spring festival (8 February) by that festival. Logged in: the Today edit screen lists
 * its four sections and, with mail hidden and Done tapped, saves mail as hidden; the "me" screen shows the account's address and its Settings
 * entry opens the settings; the add-item grid lists mail, event, note and project, and its project item
 * opens the new-project page; the share and
 * invite pages load their page with the account's web token, a WeChat share tells that WeChat is
 * missing, the Alilang SDK's broadcasts pass the gesture check and switch the lock on, and the cloud
 * space's "Groups" tab turns its pager to the groups page; the move-to picker lists the account's folders
 * and its cancel leaves it with no move; the mail test page with no mail to show closes at once; the data
 * upgrade page, with no migration step to run, returns to the start; a saved mail file opens in the mail
 * page titled by its file name, its reply footer hidden. A group chat's member list shows a
 * title row over the members who can chat and one over those who cannot, and marks the group's creator
 * as its master once the IM service answers. The IMAP/SMTP server page shows the
 * settings it is sent, keeps Save off while a port is out of range, and hands the edited settings back;
 * its bar and the face-login page's show the back icon, and a tap on it leaves the page.
 * The mail search page, searching subjects for a typed word, lists the mail that holds it. The mail
 * screen, opened for the account as the main screen opens it, lists the inbox's mail by subject; so does
 * the middle version's mail list on its own.
 * The mail screen's conversation row, shown on the middle version's conversation page, lists the reply
 * with its first mail, and a tap on a mail opens it.
 * Logged in, the Gmail sign-in page loads Google's authorization page for the address it is sent.
 * The IM contact picker starts a chat with the one recipient who has an open id (not the one without);
 * an IM search result of that chat lists the matching message under the contact's name and opens the chat on it.
 * The beebox picker lists the account's tags; a tag's contacts (its mails' senders and recipients) start picked, and
 * with one unpicked the picker hands back the tag and the contact left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class MiddleScreensJobTest {

    /**
     * As a JUnit rule the harness wraps each test method, and JUnit requires the field to be
     * public to find it.
     */
    @Rule
    public final StartHarness harness = new StartHarness();

    /**
     * Unlike the two later tests this one never calls logInAsAlice, so every screen here is opened
     * without that login step.
     */
    @Test
    public void opensEditorAndAlbumList() {
        Intent edit = new Intent(harness.app, SettingsEditTextActivity.class);
        // resolveActivity returns null when no manifest entry matches, so the screen must be
        // declared before it is built directly.
        assertNotNull(harness.app.getPackageManager().resolveActivity(edit, 0));
        edit.putExtra("AccountTitleBarBaseActivity.title_info", "Nickname");
        edit.putExtra("SettingsListActivity.value", "Alice");
        // Length 5 against the later input "Bobby Brown" (11 characters) means the result must be
        // its first five characters, "Bobby".
        edit.putExtra("SettingsListActivity.length", 5);
        SettingsEditTextActivity editor = Robolectric.buildActivity(SettingsEditTextActivity.class, edit).setup().get();
        EditText text = editor.findViewById(R.id.edit_text);
        assertEquals("Alice", text.getText().toString());
        text.setText("Bobby Brown");
        // Back, not a separate save control, is what hands RESULT_OK and the edited value to the
        // caller.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Bobby", shadowOf(editor).getResultIntent().getStringExtra("SettingsListActivity.value"));

        Intent photos = new Intent(harness.app, AttachmentPhotoListActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(photos, 0));
        AttachmentPhotoListActivity albums = Robolectric.buildActivity(AttachmentPhotoListActivity.class, photos).setup().get();
        TextView title = albums.findViewById(R.id.title);
        assertEquals(albums.getString(R.string.alm_attachment_photo_title), title.getText().toString());
        albums.findViewById(R.id.btn_close).performClick();
        assertTrue(albums.isFinishing());

        Intent lunar = new Intent(harness.app, LunarService.class);
        assertNotNull(harness.app.getPackageManager().resolveService(lunar, 0));
        LunarService service = Robolectric.buildService(LunarService.class, lunar).create().get();
        // The service is created and bound directly, and Stub.asInterface wraps the returned
        // binder so the AIDL call runs in-process.
        ILunarService binder = ILunarService.Stub.asInterface(service.onBind(lunar));
        // The month argument is zero-based, so 1 means the second month, just as Time.month counts
        // from 0.
        assertEquals(service.getString(R.string.chunjie), binder.getLunarLabel(2016, 1, 8));

        Intent servers = new Intent(harness.app, ImapServerSettingsActivity.class).putExtra("ReceiverAccount", "bob@example.com")
                .putExtra("ReceiverPassword", "secret").putExtra("ReceiverServer", "imap.example.com").putExtra("ReceiverServerPort", "993")
                .putExtra("ReceiverTransMethod", "3").putExtra("SenderAccount", "bob@example.com").putExtra("SenderPassword", "secret")
                .putExtra("SenderServer", "smtp.example.com").putExtra("SenderServerPort", "465").putExtra("SenderTransMethod", "1");
        assertNotNull(harness.app.getPackageManager().resolveActivity(servers, 0));
        ActivityController<ImapServerSettingsActivity> serverControl =
                Robolectric.buildActivity(ImapServerSettingsActivity.class, servers).setup();
        ImapServerSettingsActivity serverPage = serverControl.get();
        // The receiver transport code "3" sent in the intent must show as a checked SSL switch.
        assertTrue(((MailToggleBotton) serverPage.findViewById(R.id.imap_ssl_enable)).isChecked());
        EditText port = serverPage.findViewById(R.id.smtp_port);
        // 70000 is above 65535, the largest TCP port, so Next must turn off; 587 is back in range
        // and turns it on again.
        port.setText("70000");
        assertTrue(!serverPage.getNextView().isEnabled());
        port.setText("587");
        assertTrue(serverPage.getNextView().isEnabled());
        // a typed port survives leaving the page and coming back
        serverControl.pause().stop().restart().start().resume();
        // restart() does not recreate the activity, so port still refers to the live field and
        // this reads the text it kept through the lifecycle.
        assertEquals("587", port.getText().toString());
        serverPage.getNextView().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(serverPage).getResultCode());
        // The SMTP port comes back as the edited 587, not the 465 that was sent in.
        assertEquals("587", shadowOf(serverPage).getResultIntent().getStringExtra("SenderServerPort"));
        // The receiver transport comes back as "true" rather than the "3" that was sent, so
        // callers get the switch state and not the original code.
        assertEquals("true", shadowOf(serverPage).getResultIntent().getStringExtra("ReceiverTransMethod"));
        // the server and face-login pages' bars show the back icon, and a tap on it leaves
        for (Activity page : new Activity[] {Robolectric.buildActivity(ImapServerSettingsActivity.class, servers).setup().get(),
                Robolectric.buildActivity(FaceSwitchActivity.class, new Intent().putExtra("face_on", true)).setup().get()}) {
            // Two separate pages are built here, a fresh server page from the same intent and the
            // face-login page, so neither depends on the finished page above.
            TextView back = page.findViewById(R.id.title_back);
            // A left compound drawable with non-zero bounds width shows the icon was sized for
            // layout and not merely assigned.
            assertTrue(back.isShown() && back.getCompoundDrawables()[0].getBounds().width() > 0);
            back.performClick();
            assertTrue(page.isFinishing());
        }

        // startWithAccount fires its intent from the application context, and the page is then
        // built from the intent the shadow application recorded.
        ImapAccountLoginActivity.startWithAccount(harness.app, "bob@example.com");
        ImapAccountLoginActivity loginPage = Robolectric.buildActivity(ImapAccountLoginActivity.class,
                shadowOf(harness.app).getNextStartedActivity()).setup().get();
        assertEquals("bob@example.com", ((SetupEditView) loginPage.findViewById(R.id.account_email)).getText().toString());
        ((SetupEditView) loginPage.findViewById(R.id.account_password)).setText("secret");
        // With the address filled from the intent and a password typed, Next must become enabled.
        assertTrue(loginPage.findViewById(R.id.next).isEnabled());

        // A one-element array lets the anonymous callback hand back the conversation, because
        // locals captured by inner classes must be effectively final.
        Conversation[] group = new Conversation[1];
        // The group is created with member ids 2 and 3, which match Bob's and Carol's open ids in
        // the member list built below.
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                group[0] = conversation;
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(Conversation conversation, int progress) {
            }
        }, "Team", null, null, Conversation.TYPE_GROUP, 2L, 3L);
        // The assertion fails if the callback never stores a conversation.
        assertTrue(StartHarness.settleUntil(() -> group[0] != null));
        ArrayList<EmailOpenIdsModel> members = new ArrayList<>();
        // The first member carries the current IM user's own open id, which makes it the "Me" row.
        // Carol differs from the others only in the fifth constructor argument.
        members.add(new EmailOpenIdsModel("me@example.com", "Me", IM.getOpenId(), 0, true, true));
        members.add(new EmailOpenIdsModel("bob@example.com", "Bob", 2L, 0, true, true));
        members.add(new EmailOpenIdsModel("carol@example.com", "Carol", 3L, 0, false, true));
        // The album page from earlier serves as the launching activity, and the started intent is
        // read off its shadow.
        GroupMemberListActivity.start(members, albums, group[0]);
        Intent memberList = shadowOf(albums).getNextStartedActivity();
        assertNotNull(harness.app.getPackageManager().resolveActivity(memberList, 0));
        GroupMemberListActivity memberPage = Robolectric.buildActivity(GroupMemberListActivity.class, memberList).setup().get();
        ListView memberRows = memberPage.findViewById(R.id.member_lv);
        // Five rows: two title rows plus the three members.
        assertEquals(5, memberRows.getAdapter().getCount());
        // Row 1, the first member under the first title, gains the master suffix only after the IM
        // service answers, hence the polling. The current user created the group, so that row is
        // the master.
        assertTrue(StartHarness.settleUntil(() -> "Me (group master)".equals(((TextView) memberRows.getAdapter()
                .getView(1, null, memberRows).findViewById(R.id.member_name)).getText().toString())));
    }

    /** The "me" screen's address opens the oldest My card; its title and name field show, a changed name is saved. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meScreenOpensTheOldestMyCard() throws Exception {
        // Logging in first gives the card an account whose own contact can be loaded into the name
        // field.
        harness.logInAsAlice();
        MineActivity me = Robolectric.buildActivity(MineActivity.class, new Intent(harness.app, MineActivity.class)).setup().get();
        me.findViewById(R.id.alm_settings_personal_address).performClick();
        com.alibaba.cloudmail.activity.contacts.ContactOfMyInfoActivity card =
                harness.followTo(me, com.alibaba.cloudmail.activity.contacts.ContactOfMyInfoActivity.class);
        EditText nick = card.findViewById(R.id.nick_name);
        // the card loads alice's own contact (synced from her account) into the name field
        assertTrue(StartHarness.settleUntil(() -> nick.getText().length() > 0));
        assertTrue(nick.isShown() && card.findViewById(R.id.top_title).isShown());
        assertEquals(card.getString(R.string.contact_myinfo), ((TextView) card.findViewById(R.id.top_title)).getText().toString());
        for (int id : new int[]{R.id.name, R.id.email, R.id.use_web_name, R.id.use_local_name, R.id.settings_deactivate_account}) {
            assertEquals(View.GONE, card.findViewById(id).getVisibility());
        }
        // Native graphics mode with the 320dp by 640dp qualifier makes the screenshot a real
        // rendering at a small phone size.
        StartHarness.screenshot(card, "oldest-my-card-320dp");
        nick.setText("Ally Smith");
        card.findViewById(R.id.save_tip).performClick();
        // Waiting for the card to finish before querying gives the save time to reach the contacts
        // provider.
        assertTrue(StartHarness.settleUntil(card::isFinishing));
        // The selection keeps rows whose default email is the logged-in address, whose
        // contact_type is 17 and which are not deleted, and reads their display_name.
        try (android.database.Cursor c = harness.app.getContentResolver().query(android.net.Uri.withAppendedPath(
                com.alibaba.alimei.contacts.provider.ContactsProvider.CONTENT_URI, "raw_contacts"), new String[]{"display_name"},
                "default_email=? AND contact_type=17 AND deleted=0", new String[]{StartHarness.ALICE}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Ally Smith", c.getString(0));
        }
    }

    /**
     * Runs logged in, with one reply seeded into the server store, and covers the logged-in
     * screens in a single sequence. Later steps reuse activities built earlier: the share page
     * launches the Gmail and Today editor pages, and one plain host activity launches the IM and
     * beebox pages.
     */
    @Test
    public void opensSharePagesAndAlilangReceivers() throws Exception {
        // The reply is seeded before login, so the account's mail includes a two-mail conversation
        // that the session page later expects as exactly those two subjects.
        standin.mailserver.StoreProbe.addReply(harness.server.store(), StartHarness.ALICE, "Welcome to the team",
                new standin.mailserver.MailStore.Addr("bob@example.com", "Bob"), "Re: Welcome to the team",
                "<p>Bring your laptop.</p>", java.time.Instant.parse("2026-12-03T08:00:00Z").toEpochMilli());
        harness.logInAsAlice();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(harness.app, ShareActivity.class)).setup().get();
        // The share page is used only as the activity to start from, and the Gmail page's web view
        // reports the URL it last loaded.
        GMailSettingActivity.start(share, "bob@gmail.com");
        GMailSettingActivity gmail = Robolectric.buildActivity(GMailSettingActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        String gmailPage = shadowOf((WebView) gmail.findViewById(R.id.webview)).getLastLoadedUrl();
        // Checks the authorization endpoint and that the address is URL-encoded into login_hint,
        // with the at sign written as %40.
        assertTrue(gmailPage, gmailPage.startsWith("https://accounts.google.com/o/oauth2/v2/auth?")
                && gmailPage.contains("login_hint=bob%40gmail.com"));
        TodayEditAcitivty.start(share);
        Intent todayEdit = shadowOf(share).getNextStartedActivity();
        assertNotNull(harness.app.getPackageManager().resolveActivity(todayEdit, 0));
        TodayEditAcitivty sections = Robolectric.buildActivity(TodayEditAcitivty.class, todayEdit).setup().get();
        ListView sectionRows = sections.findViewById(R.id.listView);
        // Six adapter rows for the four sections, so two rows are not sections.
        assertEquals(6, sectionRows.getAdapter().getCount());
        // getView builds row 1 outside the list, and clicking its tag image is what hides mail
        // before Done saves the configuration.
        sectionRows.getAdapter().getView(1, null, sectionRows).findViewById(R.id.tagImageView).performClick();
        sections.findViewById(R.id.title_done).performClick();
        // Hiding keeps mail's order at 0, ahead of the calendar at 1.
        assertEquals(0, TodayConfig.getOrder(TodayItem.ItemType.Email));
        assertEquals(1, TodayConfig.getOrder(TodayItem.ItemType.Calender));
        assertTrue(sections.isFinishing());
        Intent todayIntent = new Intent(harness.app, TodayActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(todayIntent, 0));
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, todayIntent).setup().get();
        ListView todayRows = today.findViewById(R.id.listView);
        // The Today list fills asynchronously, so at least two rows must load before the first row
        // is checked.
        assertTrue(StartHarness.settleUntil(() -> todayRows.getAdapter().getCount() > 1));
        // The first row is the calendar even though mail's order is 0, because mail was hidden in
        // the editor above.
        assertEquals(TodayItem.ItemType.Calender, ((TodayItem) todayRows.getAdapter().getItem(0)).getType());

        Intent mine = new Intent(harness.app, MineActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(mine, 0));
        MineActivity me = Robolectric.buildActivity(MineActivity.class, mine).setup().get();
        assertEquals(StartHarness.ALICE, ((TextView) me.findViewById(R.id.alm_settings_personal_address)).getText().toString());
        ListView entries = me.findViewById(R.id.list_view);
        // The Settings entry is the last row, so its index comes from the count rather than a
        // fixed number.
        int settingsRow = entries.getAdapter().getCount() - 1;
        assertEquals(me.getString(R.string.alm_mine_settings), ((com.alibaba.alimei.sdk.model.h5.H5Model) entries.getAdapter()
                .getItem(settingsRow)).appName);
        // performItemClick with a null view still reaches the list's item click listener with that
        // position.
        entries.performItemClick(null, settingsRow, 0);
        assertEquals(AliMeiSettings.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

        Intent addItem = new Intent(harness.app, AddItemActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(addItem, 0));
        AddItemActivity adder = Robolectric.buildActivity(AddItemActivity.class, addItem).setup().get();
        // Setting up AddItemActivity already starts AddItemListActivity, and the grid lives on
        // that second page.
        Intent addList = shadowOf(adder).getNextStartedActivity();
        assertNotNull(harness.app.getPackageManager().resolveActivity(addList, 0));
        AddItemListActivity adds = Robolectric.buildActivity(AddItemListActivity.class, addList).setup().get();
        GridView addGrid = adds.findViewById(R.id.grid_item);
        assertEquals(4, addGrid.getAdapter().getCount());
        // Index 3, the fourth item, must be the new-project entry.
        assertEquals(adds.getString(R.string.alm_new_project), ((ActionItem) addGrid.getAdapter().getItem(3)).getTitle());
        addGrid.performItemClick(null, 3, 0);
        assertEquals(ProjectAddActivity.class.getName(), shadowOf(adds).getNextStartedActivity().getComponent().getClassName());
        // Choosing an item both starts its page and closes the grid.
        assertTrue(adds.isFinishing());

        WebView shareWeb = share.findViewById(R.id.share_webview);
        // The share URL loads asynchronously. Only its prefix is checked, up to the userToken
        // parameter, whose value is not compared.
        assertTrue(StartHarness.settleUntil(() -> shadowOf(shareWeb).getLastLoadedUrl() != null));
        assertTrue(shadowOf(shareWeb).getLastLoadedUrl().startsWith("https://invite.example/activity/100?userToken="));
        // TYPE_WEIXIN_CHAT picks the chat-share handler. Robolectric's package manager has no such
        // app installed, so the outcome is the toast.
        JSShareHandlerFactory.getJSShareHandler(ShareConstants.TYPE_WEIXIN_CHAT).parseShare(share,
                "{\"type\":\"share-to-wechat-friend\",\"title\":\"Mail\",\"link\":\"https://invite.example/\"}");
        assertTrue(StartHarness.settleUntil(() -> "WeChat is not installed".equals(ShadowToast.getTextOfLatestToast())));

        ShareInfo info = new ShareInfo();
        info.name = "Spring invite";
        info.h5Url = "https://invite.example/activity/7";
        Intent invite = new Intent(harness.app, InviteActivity.class).putExtra("share_info", info);
        assertNotNull(harness.app.getPackageManager().resolveActivity(invite, 0));
        InviteActivity page = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
        // The invite's name from ShareInfo must appear on screen, and its h5Url with a userToken
        // parameter is what the web view loads.
        assertTrue(StartHarness.shows(page.getWindow().getDecorView(), "Spring invite"));
        WebView inviteWeb = page.findViewById(R.id.webview);
        assertTrue(StartHarness.settleUntil(() -> shadowOf(inviteWeb).getLastLoadedUrl() != null));
        assertTrue(shadowOf(inviteWeb).getLastLoadedUrl().startsWith("https://invite.example/activity/7?userToken="));

        // The same intent, with its tag extra, is sent first to the application receiver and then
        // again to the lock receiver.
        Intent passed = new Intent("com.alibaba.alilang.sdk.broadcast").putExtra("alilang_sdk_tag", "alilang_sdk_locus_success");
        // AppState.background is a static flag. Setting it to false first means a true value after
        // the broadcast can only come from the receiver.
        AppState.background = false;
        AlilangSdkApplicationReceiver appReceiver = new AlilangSdkApplicationReceiver(harness.app);
        appReceiver.register();
        // sendBroadcastSync delivers on this thread before returning, so the effect can be checked
        // at once.
        LocalBroadcastManager.getInstance(harness.app).sendBroadcastSync(passed);
        assertTrue(AppState.background);
        // Unregistering stops this receiver from reacting when the same intent is sent again
        // below.
        appReceiver.unregister();

        LockSettingActivity lock = Robolectric.buildActivity(LockSettingActivity.class, new Intent(harness.app, LockSettingActivity.class)).setup().get();
        MailToggleBotton lockSwitch = lock.findViewById(R.id.lock_setting).findViewById(R.id.switch_btn);
        // The lock switch starts off, so its turning on proves the broadcast switched it.
        assertTrue(!lockSwitch.isChecked());
        AlilangSdkResetLockReceiver lockReceiver = new AlilangSdkResetLockReceiver(lock);
        lockReceiver.register();
        LocalBroadcastManager.getInstance(harness.app).sendBroadcastSync(passed);
        assertTrue(lockSwitch.isChecked());
        // A broadcast with the other action finishes the lock page.
        LocalBroadcastManager.getInstance(harness.app).sendBroadcastSync(new Intent("com.alibaba.alilang.sdk.broadcast_other"));
        assertTrue(lock.isFinishing());
        lockReceiver.unregister();

        ArrayList<CSpaceGroupModel> groups = new ArrayList<>();
        groups.add(new CSpaceGroupModel("Team", "g1"));
        groups.add(new CSpaceGroupModel("Friends", "g2"));
        Intent space = new Intent(harness.app, CSpaceMainActivity.class).putExtra("account_name", StartHarness.ALICE)
                .putExtra("public_space_id", "p1").putExtra("private_space_id", "p2").putParcelableArrayListExtra("group_list", groups);
        assertNotNull(harness.app.getPackageManager().resolveActivity(space, 0));
        CSpaceMainActivity spaces = Robolectric.buildActivity(CSpaceMainActivity.class, space).setup().get();
        ViewPager pager = spaces.findViewById(R.id.pager);
        // clickText finds the tab by its label inside the indicator and returns whether it clicked
        // one.
        assertTrue(StartHarness.clickText(spaces.findViewById(R.id.tab_indicator), "Groups"));
        assertEquals(1, pager.getCurrentItem());

        Intent move = new Intent(harness.app, MailboxMoveToActivity.class).putExtra("serverIds", new String[]{"m1"})
                .putExtra("isSession", false);
        assertNotNull(harness.app.getPackageManager().resolveActivity(move, 0));
        MailboxMoveToActivity mover = Robolectric.buildActivity(MailboxMoveToActivity.class, move).setup().get();
        ListView folders = mover.findViewById(R.id.lv_moveto);
        // The folder list becomes visible only after the account's folders load, hence the wait
        // before counting rows.
        assertTrue(StartHarness.settleUntil(() -> folders.getVisibility() == View.VISIBLE));
        assertTrue(folders.getAdapter().getCount() > 0);
        mover.findViewById(R.id.tv_cancel).performClick();
        // Cancel sets RESULT_CANCELED and finishes, so the caller gets no move request.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mover).getResultCode());
        assertTrue(mover.isFinishing());

        Intent testPage = new Intent(harness.app, AlimeiMailTestActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(testPage, 0));
        // isFinishing is already true right after setup, so the page finishes itself during
        // creation.
        assertTrue(Robolectric.buildActivity(AlimeiMailTestActivity.class, testPage).setup().get().isFinishing());

        java.io.File eml = new java.io.File(harness.app.getCacheDir(), "lunch.eml");
        // A minimal message with CRLF line endings and a blank line between the headers and the
        // body, written as UTF-8 into the cache folder.
        java.nio.file.Files.write(eml.toPath(), ("From: Bob <bob@example.com>\r\nTo: alice@example.com\r\nSubject: Lunch\r\n"
                + "Content-Type: text/plain\r\n\r\nLunch on Friday?\r\n").getBytes("UTF-8"));
        Intent mailFile = new Intent(harness.app, MessageFileViewActivity.class).setData(android.net.Uri.fromFile(eml));
        assertNotNull(harness.app.getPackageManager().resolveActivity(mailFile, 0));
        MessageFileViewActivity filePage = Robolectric.buildActivity(MessageFileViewActivity.class, mailFile).setup().get();
        assertEquals(View.GONE, filePage.findViewById(R.id.messageViewFooter).getVisibility());
        // The file name shows only after loading completes, and the message content fragment must
        // then be in place.
        assertTrue(StartHarness.settleUntil(() -> StartHarness.shows(filePage.getWindow().getDecorView(), "lunch.eml")));
        assertNotNull(filePage.getSupportFragmentManager().findFragmentById(R.id.message_content));

        Intent upgrade = new Intent(harness.app, UpdateActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(upgrade, 0));
        UpdateActivity upgrading = Robolectric.buildActivity(UpdateActivity.class, upgrade).setup().get();
        assertTrue(StartHarness.settleUntil(upgrading::isFinishing));
        // The page that is started next is the Welcome screen.
        assertEquals(Welcome.class.getName(), shadowOf(upgrading).getNextStartedActivity().getComponent().getClassName());

        Intent find = new Intent(harness.app, SearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra("ACCOUNT_ID", 1L).putExtra("MAILBOX_ID", 1L);
        assertNotNull(harness.app.getPackageManager().resolveActivity(find, 0));
        SearchActivity finder = Robolectric.buildActivity(SearchActivity.class, find).setup().get();
        ((RadioGroup) finder.findViewById(R.id.search_result_tab)).check(R.id.subject_tab);
        ((EditText) finder.findViewById(R.id.search_edit)).setText("Lunch");
        ListView foundMails = finder.findViewById(android.R.id.list);
        // Checking the subject tab before typing limits the match to subjects. More than one row
        // must load, and the lunch mail must be row 0.
        assertTrue(StartHarness.settleUntil(() -> foundMails.getAdapter() != null && foundMails.getAdapter().getCount() > 1
                && StartHarness.shows(foundMails.getAdapter().getView(0, null, foundMails), "Lunch on Friday?")));

        Intent mailTab = EmailActivity.createIntent(finder, 1L);
        assertNotNull(harness.app.getPackageManager().resolveActivity(mailTab, 0));
        EmailActivity mails = Robolectric.buildActivity(EmailActivity.class, mailTab).setup().get();
        // The mail list fragment is the one placed in the activity's content root.
        MailListFragmentEx inbox = (MailListFragmentEx) mails.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(StartHarness.settleUntil(() -> inbox.getActiveAdapter() != null && inbox.getActiveAdapter().getDataList() != null
                && inbox.getActiveAdapter().getDataList().stream().anyMatch(mail -> "Lunch on Friday?".equals(mail.subject))));
        // The seeded reply makes one inbox item a conversation, and the first such item is the one
        // taken.
        MailSnippetModel thread = inbox.getActiveAdapter().getDataList().stream().filter(mail -> mail.isConversation).findFirst().get();
        // launchWithModel starts the session page. The middle-version fragment is then bound to
        // the same thread and folder and swapped into that page's container.
        MessageSessionActivity.launchWithModel(mails, thread, MailFacade.getMailProxyDisplayer(StartHarness.ALICE).getCurrentFolder());
        MessageSessionActivity sessionPage = Robolectric.buildActivity(MessageSessionActivity.class,
                shadowOf(mails).getNextStartedActivity()).setup().get();
        CopyOfMessageSessionFragment session = new CopyOfMessageSessionFragment();
        session.bindSession(thread, MailFacade.getMailProxyDisplayer(StartHarness.ALICE).getCurrentFolder());
        // commitNow attaches the fragment synchronously, so getListView returns its list right
        // away.
        sessionPage.getSupportFragmentManager().beginTransaction().replace(R.id.message_session_container, session).commitNow();
        ListView sessionRows = session.getListView();
        assertTrue(StartHarness.settleUntil(() -> sessionRows.getAdapter().getCount() == 2));
        // The subjects are compared as sets because the test does not fix the order of the two
        // mails in the rows.
        assertEquals(java.util.Set.of("Welcome to the team", "Re: Welcome to the team"), java.util.Set.of(
                ((MailSnippetModel) sessionRows.getAdapter().getItem(0)).subject, ((MailSnippetModel) sessionRows.getAdapter().getItem(1)).subject));
        View firstRow = sessionRows.getAdapter().getView(0, null, sessionRows);
        // The started page's mail model must carry row 0's serverId.
        sessionRows.performItemClick(firstRow, 0, 0);
        assertEquals(((MailSnippetModel) sessionRows.getAdapter().getItem(0)).serverId, ((MailSnippetModel) shadowOf(sessionPage)
                .getNextStartedActivity().getParcelableExtra("key_mail_model")).serverId);

        // A plain FragmentActivity hosts the middle list fragment on its own, outside
        // EmailActivity.
        android.support.v4.app.FragmentActivity listHost = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        MessageListFragmentEx middleList = MessageListFragmentEx.newInstance(null);
        listHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, middleList).commitNow();
        // Every row's view is checked for the lunch subject on each poll, since rows arrive as the
        // list loads.
        assertTrue(StartHarness.settleUntil(() -> {
            ListAdapter rows = middleList.getListAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                if (StartHarness.shows(rows.getView(i, null, middleList.getListView()), "Lunch on Friday?")) {
                    return true;
                }
            }
            return false;
        }));
        // a row selected, the bottom bar's reminder button shows the reminder dialog; "Tomorrow 9:00" sets the mail's reminder
        java.util.function.IntFunction<MailSnippetModel> middleRow = i -> (MailSnippetModel) middleList.getListAdapter().getItem(i);
        java.util.function.Supplier<MailSnippetModel> lunch = () -> IntStream.range(0, middleList.getListAdapter().getCount())
                .mapToObj(middleRow).filter(mail -> "Lunch on Friday?".equals(mail.subject)).findFirst().orElse(null);
        // The lunch row's adapter index is found by comparing each item against the current lunch
        // model.
        int lunchRow = IntStream.range(0, middleList.getListAdapter().getCount()).filter(i -> middleRow.apply(i) == lunch.get()).findFirst().getAsInt();
        // The long-press position adds the header count, because ListView positions include header
        // rows while adapter indexes do not. Example: with one header, adapter row 2 is list
        // position 3.
        assertTrue(!lunch.get().isReminder && middleList.onItemLongClick(middleList.getListView(), null,
                lunchRow + middleList.getListView().getHeaderViewsCount(), 0));
        // the list redrawn, the long-pressed row is the only one selected
        StartHarness.settle();
        // Exactly one id must be selected: the lunch mail's serverId.
        assertEquals(java.util.List.of(lunch.get().serverId), middleList.getAdapterIfSet().getSelectedIds());
        // performClick returns true only when a click listener ran, so this also checks that the
        // reminder button is wired.
        assertTrue(middleList.getView().findViewById(R.id.set_alarm).performClick());
        android.app.Dialog reminder = ShadowDialog.getLatestDialog();
        ViewGroup reminderItems = reminder.findViewById(R.id.dialog_container);
        assertTrue(reminder.isShowing() && IntStream.range(0, reminderItems.getChildCount()).mapToObj(reminderItems::getChildAt)
                .filter(item -> StartHarness.shows(item, "Tomorrow 9:00")).findFirst().get().performClick());
        // The lunch model is fetched again on each poll, so the reminder flag must reach the list
        // data.
        assertTrue(StartHarness.settleUntil(() -> lunch.get() != null && lunch.get().isReminder));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<EmailOpenIdsModel> known = new ArrayList<>();
        known.add(new EmailOpenIdsModel("bob@example.com", "Bob", 2L, 1, true, true));
        // The displayer is created before the open-id change is posted through the datasource
        // center, so it exists when that change is delivered.
        ImContactDisplayer.getInstance();
        FrameworkDatasourceCenter.getInstance().postContentChanged(EmailOpenIdsGroupModel.class, new EmailOpenIdsGroupModel(known));
        ArrayList<AddressModel> recipients = new ArrayList<>();
        recipients.add(new AddressModel("bob@example.com", "Bob"));
        // Carol has no entry in the open-id group posted above.
        recipients.add(new AddressModel("carol@example.com", "Carol"));
        SelectImContactsActivity.start(host, "m1", recipients);
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertNotNull(harness.app.getPackageManager().resolveActivity(pick, 0));
        SelectImContactsActivity picker = Robolectric.buildActivity(SelectImContactsActivity.class, pick).setup().get();
        ListView people = picker.findViewById(R.id.contactListView);
        assertEquals(2, people.getAdapter().getCount());
        // Item 1 is clicked first and then item 0, and the started chat must still be the single
        // chat with open id 2.
        people.performItemClick(null, 1, 1);
        people.performItemClick(null, 0, 0);
        picker.findViewById(R.id.okBtn).performClick();
        assertTrue(StartHarness.settleUntil(() -> shadowOf(picker).peekNextStartedActivity() != null));
        Conversation withBob = (Conversation) shadowOf(picker).getNextStartedActivity().getSerializableExtra("session_conversation");
        assertEquals(Conversation.TYPE_SINGLE, withBob.type());
        // The single chat's title is the open id 2 as text.
        assertEquals("2", withBob.title());

        Message hit = IMEngine.getIMService(MessageBuilder.class).buildTextMessage("Lunch at noon?");
        // The message is sent into the chat, so the search result built next refers to a message
        // that exists there.
        hit.sendTo(withBob, null);
        SearchData found = new SearchData(withBob, null);
        found.setSearchType(SearchData.SearchType.ChatHistory);
        // addFilter with key 1 attaches the matching message, and the detail page builds its
        // single row from it.
        found.addFilter(1, hit);
        ConversationSearchDetailActivity.start(host, found, "lunch");
        ConversationSearchDetailActivity searchPage = Robolectric.buildActivity(ConversationSearchDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView hits = searchPage.findViewById(R.id.list);
        assertEquals(1, hits.getAdapter().getCount());
        View hitRow = hits.getAdapter().getView(0, null, hits);
        assertEquals("Bob", ((TextView) hitRow.findViewById(R.id.session_title)).getText().toString());
        assertEquals("Lunch at noon?", ((TextView) hitRow.findViewById(R.id.session_content)).getText().toString());
        hits.performItemClick(hitRow, 0, 0);
        Intent chat = shadowOf(searchPage).getNextStartedActivity();
        assertNotNull(harness.app.getPackageManager().resolveActivity(chat, 0));
        SingleChatActivity chatPage = Robolectric.buildActivity(SingleChatActivity.class, chat).setup().get();
        assertTrue(StartHarness.settleUntil(() -> StartHarness.shows(chatPage.getWindow().getDecorView(), "Lunch at noon?")));

        // Loads the account's mail for tag 99 from time 0 up to now. Either callback sets the
        // flag, so the wait ends on success and on failure alike.
        boolean[] tagged = new boolean[1];
        app.account4.AlimeiSdkProxy.getMailApi(StartHarness.ALICE).loadMailHistoryByTag("99", 0, System.currentTimeMillis(),
                new app.account.api.Callback2() {
                    @Override
                    public void onSuccess(Object result) {
                        tagged[0] = true;
                    }

                    @Override
                    public void onException(com.alibaba.alimei.framework.exception.AlimeiSdkException e) {
                        System.out.println("BEEBOX sync failed " + e);
                        tagged[0] = true;
                    }
                });
        assertTrue(StartHarness.settleUntil(() -> tagged[0]));
        SelectBeeboxActivity.start(host, null, 7);
        // The picker was started for a result, so its intent is read with
        // getNextStartedActivityForResult.
        Intent pickBox = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull(harness.app.getPackageManager().resolveActivity(pickBox, 0));
        SelectBeeboxActivity boxPage = Robolectric.buildActivity(SelectBeeboxActivity.class, pickBox).setup().get();
        ListView boxes = boxPage.findViewById(R.id.beeboxListView);
        assertTrue(StartHarness.settleUntil(() -> boxes.getAdapter() != null && boxes.getAdapter().getCount() > 1));
        // Scans the rows for the one named Urgent, stopping before the last row. If it is never
        // found, urgent ends at count minus 1 and the assertion below fails. With 3 rows and
        // Urgent at index 1, the loop stops at 1, and 1 < 2 passes.
        int urgent = 0;
        while (urgent < boxes.getAdapter().getCount() - 1 && !"Urgent".equals(((TextView) boxes.getAdapter()
                .getView(urgent, null, boxes).findViewById(R.id.beebox_name)).getText().toString())) {
            urgent++;
        }
        assertTrue(urgent < boxes.getAdapter().getCount() - 1);
        boxes.performItemClick(null, urgent, 0);
        Intent boxContacts = shadowOf(boxPage).getNextStartedActivityForResult().intent;
        assertNotNull(harness.app.getPackageManager().resolveActivity(boxContacts, 0));
        SelectBeeboxContactActivity contactPage = Robolectric.buildActivity(SelectBeeboxContactActivity.class, boxContacts).setup().get();
        ListView boxPeople = contactPage.findViewById(R.id.contactsListView);
        assertTrue(StartHarness.settleUntil(() -> boxPeople.getAdapter() != null));
        // Two contacts for the tag, and row 1 is the logged-in account itself.
        assertEquals(2, boxPeople.getAdapter().getCount());
        assertEquals(StartHarness.ALICE, ((AddressModel) boxPeople.getAdapter().getItem(1)).address);
        // Unpicking row 1 leaves the other contact as the only one picked.
        boxPeople.performItemClick(null, 1, 1);
        contactPage.findViewById(R.id.ok_button).performClick();
        // The contact page's result goes back into the beebox page, which must then finish with
        // RESULT_OK, the tag and the one remaining address.
        StartHarness.returnResult(boxPage, boxContacts, contactPage);
        assertTrue(boxPage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(boxPage).getResultCode());
        Intent picked = shadowOf(boxPage).getResultIntent();
        assertEquals("Urgent", ((com.alibaba.alimei.sdk.model.LabelModel) picked.getParcelableExtra("PICKED_BEE_BOX")).mDisplayName);
        ArrayList<AddressModel> pickedPeople = (ArrayList<AddressModel>) picked.getSerializableExtra("PACKED_ADDRESSES_STRING");
        assertEquals(1, pickedPeople.size());
        assertEquals("bob@example.com", pickedPeople.get(0).address);
    }
}
