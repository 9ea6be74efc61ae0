/*
 * Shows and edits the settings of the first account stored on the device. onCreate reads that
 * account's id, and each resume runs LoadAccountTask off the UI thread to restore the account, its
 * mailboxes and its sync state. The task then fills the summaries and toggles and starts
 * LoadContactProfileTask for the header name and avatar. Row clicks open list or text-editor
 * screens with a request code; onActivityResult and the toggle handler change fields of the loaded
 * Account in memory and call saveAccount2. SaveAccountTask writes the account and then starts a
 * fresh load, so each completed save is followed by a refresh of the screen. The mailbox arrays,
 * the sync flag and the contact fields are written on worker threads and read in the tasks'
 * onPostExecute on the UI thread.
 */
package com.alibaba.cloudmail.activity.setup;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.almpush.syncapi.util.ExceptionReporter;
import com.alibaba.alimei.PreferenceHelper;
import com.alibaba.alimei.task.BackgroundExecutor;
import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.service.DNDHelper;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.activity.MessageCompose;
import com.alibaba.cloudmail.activity.contacts.ContactBlackedListActivity;
import com.alibaba.cloudmail.activity.contacts.ContactOfMyInfoActivity;
import com.alibaba.cloudmail.activity.contacts.ContactsActivity;
import com.alibaba.cloudmail.activity.setup.settings.SettingsAboutAliActivity;
import com.alibaba.cloudmail.activity.setup.settings.SettingsEditTextActivity;
import com.alibaba.cloudmail.activity.setup.settings.SettingsListActivity;
import com.alibaba.cloudmail.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.cloudmail.contacts.ContactAccounts;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.guesturelock.LockManager;
import com.alibaba.cloudmail.guide.GuideActivity;
import com.alibaba.cloudmail.guide.GuideActivity2;
import com.alibaba.cloudmail.messagelist.ReminderManager;
import com.alibaba.cloudmail.net.NetworkChecker;
import com.alibaba.cloudmail.util.AndroidVersion;
import com.alibaba.cloudmail.util.ScreenSizeUtil;
import com.alibaba.cloudmail.view.CustomDialog;
import com.android.emailcommon.mail.EmailAddress;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AsyncRunner;
import com.android.emailcommon.utility.Utility;

/**
 * Acts as the click listener for the settings rows and as the checked-change listener for the
 * three toggles, dispatching on the view id in onClick and onCheckedChanged.
 */
public class AliMeiSettings extends BaseUserTrackFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    Context context;
    public static long accountId;
    /**
     * Set by loadAccountId as a side effect; the sign-out dialog message is formatted with
     * accountName.
     */
    public static String accountName;
    public static String accountAddress;

    private boolean accountMissing;
    private boolean syncEnabled;
    private Account account;

    private AliMeiSettings.LoadAccountTask loadAccountTask;
    private AliMeiSettings.SaveAccountTask saveAccountTask;
    private SharedPreferences prefs;

    private View blacklistView;
    private View guideView;
    private View feedbackView;
    private View shareContactView;
    private View versionView;
    private TextView lockStatusView;

    private TextView nameView;
    private TextView addressView;
    private ImageView avatarView;
    /**
     * Filled by LoadContactProfileTask on a worker thread and never cleared, so values found by an
     * earlier run remain if a later query matches nothing.
     */
    private String contactDisplayName;
    private String contactPhotoId;
    private String contactEmail;

    /**
     * Parallel arrays with one slot per mailbox row, in query order; rebuilt on every load by
     * queryAccountData and read by LoadAccountTask.onPostExecute to build the push summary.
     */
    String[] mailboxNames;
    boolean[] mailboxSyncEnabled;
    long[] mailboxIds;

    private View personalInfoView;
    private View deleteAccountView;
    private View pushMessageView;
    private View signView;
    private View viewPicView;
    private View syncWindowView;
    private View autoDownloadView;
    private MailToggleBotton forwardAttachmentToggle;
    private MailToggleBotton audioEnableToggle;
    private MailToggleBotton dndToggle;

    /**
     * Limits the mailbox query to this account's mailboxes of types 0, 1, 5 and 6;
     * queryAccountData turns types 0, 5 and 6 into localized inbox, sent and trash names.
     */
    private final String mailboxSelection = "accountKey=? AND type IN (0,1,6,5)";
    private final String[] mailboxProjection = {"_id", "displayName", "syncInterval", "type"};
    /**
     * Column indexes into mailboxProjection, in the same order as its entries, so changing the
     * projection means updating these too.
     */
    private final int colId = 0;
    private final int colDisplayName = 1;
    private final int colSyncInterval = 2;
    private final int colType = 3;
    /**
     * Only the syncInterval column of this projection is read, to decide syncEnabled.
     */
    private final String[] accountProjection = {"_id", "displayName", "syncInterval"};
    private final int accountColId = 0;
    private final int accountColDisplayName = 1;
    private final int accountColSyncInterval = 2;

    /**
     * True between onStart and onStop; LoadAccountTask.onPostExecute checks it.
     */
    private boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The account id is resolved before super.onCreate and before any view exists, because
        // onResume uses it to start the first load.
        accountId = loadAccountId();
        // Kept as a field so the inner tasks and the dialog callbacks can use the activity as a
        // Context.
        context = this;
        super.onCreate(savedInstanceState);

        createPage(AliMeiSettings.class.getSimpleName());
        setContentView(R.layout.alm_settings_more);

        View headerView = findViewById(R.id.tv_home_title);
        headerView.setVisibility(View.GONE);

        TextView titleView = (TextView) findViewById(R.id.alm_actionbar_title);
        titleView.setText(R.string.more_label);
        titleView.setVisibility(View.VISIBLE);

        prefs = PreferenceHelper.getPreferences(this);

        // 个人信息
        personalInfoView = findViewById(R.id.settings_personal_info);
        // 注销账户
        deleteAccountView = findViewById(R.id.settings_personal_delete_account);
        // 邮箱推送
        pushMessageView = findViewById(R.id.settings_email_push_message);
        // 邮箱签名
        signView = findViewById(R.id.settings_email_sign);
        // 查看图片
        viewPicView = findViewById(R.id.settings_email_view_pic);
        // 同步邮件时间
        syncWindowView = findViewById(R.id.settings_email_sync_email_time);
        // 附件自动下载
        autoDownloadView = findViewById(R.id.settings_email_auto_download_conent);

        // 禁用联系人
        blacklistView = findViewById(R.id.settings_security_contacts_blacklist);
        // 查看使用帮助
        guideView = findViewById(R.id.settings_about_guide);
        // 意见反馈
        feedbackView = findViewById(R.id.settings_about_feedback);
        // 推荐给好友
        shareContactView = findViewById(R.id.settings_about_share_to_contact);
        // 当前版本
        versionView = findViewById(R.id.settings_about_version);

        personalInfoView.setOnClickListener(this);
        deleteAccountView.setOnClickListener(this);
        pushMessageView.setOnClickListener(this);
        signView.setOnClickListener(this);
        viewPicView.setOnClickListener(this);
        syncWindowView.setOnClickListener(this);
        autoDownloadView.setOnClickListener(this);
        blacklistView.setOnClickListener(this);
        guideView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        shareContactView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        // The gesture-lock row and the scan row are wired by id without being kept as fields;
        // onClick matches them by the same ids.
        findViewById(R.id.open_guesture_lock).setOnClickListener(this);
        findViewById(R.id.scane).setOnClickListener(this);
        audioEnableToggle = (MailToggleBotton) findViewById(R.id.settings_audio_enable_type_toggle);
        audioEnableToggle.setOnCheckedChangeListener(this);
        forwardAttachmentToggle = (MailToggleBotton) findViewById(R.id.settings_email_forward_with_attachment_toggle);
        forwardAttachmentToggle.setOnCheckedChangeListener(this);
        dndToggle = (MailToggleBotton) findViewById(R.id.settings_dnd_toggle);
        dndToggle.setOnCheckedChangeListener(this);
        lockStatusView = (TextView) findViewById(R.id.alm_guesture_lock_setting_status);
        // Turning over-scroll off stops the scroll view from showing its edge effect when it is
        // dragged past the top or bottom.
        if (AndroidVersion.getSdkVersion() > 9) {// Gingerbread
            ScrollView scrollview = (ScrollView) findViewById(R.id.root_scrollview);
            scrollview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the account, so changes made in the screens opened from here appear
        // on return. loadAccountId returns 0, not a negative id, when no account row exists, so
        // the back-press branch runs only if a negative id is stored.
        if (accountId >= 0L) {
            startLoadingAccount(accountId);
        } else {
            onBackPressed();
        }

        // Three states: no saved lock key shows not set, a key with the switch on shows open, and
        // a key with the switch off shows closed. This is re-evaluated on every resume because the
        // lock is changed in LockSettingActivity.
        if (LockManager.getLockKey(this) == null) {
            lockStatusView.setText(R.string.lock_not_setting);
        } else if (LockManager.isLockSwitchOn(this)) {
            lockStatusView.setText(R.string.lock_open);
        } else {
            lockStatusView.setText(R.string.lock_close);
        }

    }

    /**
     * Reads only the first row of the account table and returns its id, or 0 if the table is
     * empty. As a side effect it sets accountName to column 1, falling back to column 2 when
     * column 1 is empty, and sets accountAddress to column 2. Columns are read by index from
     * Account.PROJECTION.
     */
    private long loadAccountId() {
        long accountId = 0l;

        Cursor c = this.getContentResolver().query(Account.CONTENT_URI,
                Account.PROJECTION, null, null, null);
        try {
            while (c.moveToNext()) {
                accountId = c.getLong(0);
                String emailAddress = c.getString(1);
                String emailAddress2 = c.getString(2);
                accountName = TextUtils.isEmpty(emailAddress) ? emailAddress2 : emailAddress;
                accountAddress = emailAddress2;
                // Only the first row is used; any further accounts are ignored.
                break;
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return accountId;
    }


    @Override
    protected void onStart() {
        super.onStart();
        active = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;

    }


    @Override
    public void onClick(View v) {
        // Only the signature case reads title, and it replaces this default first.
        String title = getString(R.string.setup_label_mailbox_sync_window);
        switch (v.getId()) {
            case R.id.settings_about_feedback: // 意见反馈
                try {
                    // Opens a compose screen for the default account; any failure is printed and
                    // the click has no other effect.
                    MessageCompose.start(this, Account.getDefaultAccount(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.settings_about_guide: // 查看使用帮助
                // Which guide screen opens depends on whether the device counts as a large screen.
                if (ScreenSizeUtil.isLargeScreen(this)) {
                    GuideActivity.startWithLoginOption(this, false);
                } else {
                    GuideActivity2.startWithLoginOption(this, false);
                }
                // When this activity is embedded in a parent activity, the slide-in transition has
                // to be set on the parent; otherwise it is set on this activity.
                if (this.getParent() == null) {
                    overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
                } else {
                    this.getParent().overridePendingTransition(
                            R.anim.slide_left_enter, R.anim.no_slide);
                }
                break;
            case R.id.settings_about_share_to_contact: // 推荐给好友
                // Opens a contact picker for email items with request code 10; onActivityResult
                // unpacks the returned addresses.
                Intent intent = ContactsActivity.createPickIntent(this,
                        "vnd.android.cursor.item/email_v2",
                        true);
                startActivityForResult(intent, 10);
                break;
            case R.id.settings_about_version: // 当前版本
                Intent intent1 = new Intent();
                intent1.setClass(this, SettingsAboutAliActivity.class);
                startActivity(intent1);
                if (this.getParent() == null) {
                    overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
                } else {
                    this.getParent().overridePendingTransition(
                            R.anim.slide_left_enter, R.anim.no_slide);
                }
                break;
            case R.id.open_guesture_lock:
                // Opens the gesture-lock screen; onResume refreshes the lock status text when the
                // user returns.
                LockSettingActivity.start(this,
                        " ",
                        getResources().getString(R.string.lock_setting),
                        null);
                break;

            case R.id.scane:
                startActivity(new Intent(this,BaseModeDemoActivity.class));
                break;
            case R.id.settings_security_contacts_blacklist: // 禁用联系人
                ContactBlackedListActivity.start(this);
                break;
            case R.id.settings_personal_delete_account: // 注销账户
                // Sign-out asks for confirmation first, and the message names the account using
                // accountName from loadAccountId.
                final CustomDialog dialog = new CustomDialog(this, true);
                dialog.setTitle(R.string.alm_settings_log_out);
                dialog.setMessage(getString(R.string.account_delete_dlg_instructions_fmt, accountName));
                dialog.setPositiveButton(getString(R.string.okay_action), new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Sign-out order: reminders are cleared, all account rows are deleted, the
                        // model manager is cleared and the accounts are deleted again, all on the
                        // UI thread. Only clearing the observer hub and starting the login screen
                        // run in the background.
                        ReminderManager.clearAll();
                        Account.deleteAllAccounts(getApplicationContext());
                        ModelManager.getInstance(context).clearAll();
                        Account.deleteAllAccounts(getApplicationContext());

                        new AsyncRunner<Void, Void, Void>(null) {
                            protected Void doInBackground(Void... params) {
                                AccountObserverHub.getInstance(context).clear(getApplicationContext());
                                AlimeiLoginActivity.start(AliMeiSettings.this);
                                return null;
                            }

                            // Whether the runner succeeds or is cancelled, the dialog is dismissed
                            // and this screen is finished, so settings closes in either case.
                            @Override
                            protected void onCancelled(Void result) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                finish();
                            }

                            @Override
                            protected void onSuccess(Void data) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                finish();
                            }
                        }.executeParallel();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel_action), new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.settings_email_push_message: // 邮箱推送
                // Request code 6 opens the push-folder list for this account. onActivityResult
                // returns early for this code without saving, and the summary is refreshed by the
                // reload in onResume.
                SettingsListActivity.startEasSyncFolders(
                        this,
                        6,
                        " ",
                        getString(R.string.alm_settings_mail_notification),
                        null, accountId);
                break;
            case R.id.settings_personal_info: // 个人信息
                ContactOfMyInfoActivity.start(this);
                break;
            case R.id.settings_email_sign: // 邮箱签名
                // This row and the three after it need the loaded account to seed their current
                // value, so a click before LoadAccountTask finishes does nothing.
                if (account == null) break;
                title = getString(R.string.alm_settings_signature_hint);
                String value = account.signature;
                // Request code 4; the edited signature comes back in the
                // SettingsListActivity.value extra.
                SettingsEditTextActivity
                        .startEditText(this, 4,
                                " ",
                                getString(R.string.setup_label_signature_label),
                                null, title, value);
                break;
            case R.id.settings_email_view_pic: // 查看图片
                if (account == null) break;
                // Request code 8; the current viewPicMode is passed as its decimal string
                // alongside the parallel label and value arrays.
                SettingsListActivity.startListWithOptions(this, 8,
                        " ",
                        getString(R.string.alm_settings_view_email_pic),
                        null, getResources().getStringArray(
                        R.array.alm_settings_view_email_pic_strings),
                        getResources().getStringArray(
                                R.array.alm_settings_view_email_pic_values),
                        String.valueOf(account.viewPicMode));
                break;
            case R.id.settings_email_auto_download_conent:
                if (account == null) break;
                // Request code 11 reuses the view-picture label and value arrays, so auto-download
                // offers the same set of modes.
                SettingsListActivity.startListWithOptions(this, 11,
                        " ",
                        getString(R.string.alm_settings_email_auto_download_conent),
                        null, getResources().getStringArray(
                        R.array.alm_settings_view_email_pic_strings),
                        getResources().getStringArray(
                                R.array.alm_settings_view_email_pic_values),
                        String.valueOf(account.autoDownloadMode));
                break;
            case R.id.settings_email_sync_email_time: // 同步邮箱时间
                if (account == null) break;
                // Request code 3; the label and value arrays are parallel, and the current
                // syncWindow is sent as its decimal string.
                String[] entries = getResources().getStringArray(R.array.account_settings_mail_window_entries);
                String[] values = getResources().getStringArray(R.array.account_settings_mail_window_values);
                value = String.valueOf(account.syncWindow);
                SettingsListActivity.startListWithOptions(this, 3,
                        " ",
                        getString(R.string.setup_label_mailbox_sync_window),
                        null, entries, values, value
                );
                break;
            default:
                break;
        }
    }

    /**
     * Persists the in-memory account in the background and does nothing before the first load has
     * set account. A still-pending save is cancelled and replaced by a new task holding the latest
     * account state. Each finished save triggers a reload through SaveAccountTask.onPostExecute.
     */
    private void saveAccount2() {
        if (Email.isDebug)
            Log.d("AliMeiSettings", "saveAccount()");
        if (account == null) {
            Log.d("AliMeiSettings", "saveAccount(), mAccount:null");
            return;
        }
        if (saveAccountTask != null) {
            Utility.cancelTask(saveAccountTask);
        }
        saveAccountTask = new SaveAccountTask();
        BackgroundExecutor.execute(saveAccountTask, account);
    }


    /**
     * Cancels any load in flight and starts a new LoadAccountTask. data must be a Long account id,
     * because queryAccountData casts args[0] to Long; callers pass the static accountId, which is
     * autoboxed.
     */
    public final void startLoadingAccount(Object data) {
        Utility.cancelTask(loadAccountTask);
        loadAccountTask = new LoadAccountTask();
        BackgroundExecutor.execute(loadAccountTask, data);
        if (Email.isDebug)
            Log.d("AliMeiSettings", "startLoadingAccount");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_email_forward_with_attachment_toggle:
                if (null != account) {
                    // Bit 13 of flags is stored inverted: the bit is set when the
                    // forward-with-attachment toggle is off. Example: with flags 0, switching the
                    // toggle off gives 0 | 8192 = 8192, and switching it back on clears only that
                    // bit.
                    if (!isChecked) {
                        account.flags |= (1 << 13);
                    } else {
                        account.flags &= ~(1 << 13);
                    }
                } else {
                    return;
                }
                break;
            case R.id.settings_dnd_toggle:
                PreferenceHelper.setDndEnabled(this, isChecked);
                DNDHelper.startDNDAlarm(context);
                break;
            case R.id.settings_audio_enable_type_toggle:
                if (null != account) {
                    // audioEnableType is also inverted: 0 when the sound toggle is on and 1 when
                    // it is off. LoadAccountTask reads it back the same way.
                    if (!isChecked) {
                        account.audioEnableType = 1;
                    } else {
                        account.audioEnableType = 0;
                    }
                } else {
                    return;
                }
                break;
            default:
                break;

        }
        saveAccount2();
    }

    /**
     * Shows the label for the account's viewPicMode. It walks the values array, parses each string
     * as an int and shows the entry at the same index; if values were {"0","1"} and the mode were
     * 1, entries[1] would be shown. With no match the summary is blank. The two arrays must match
     * in length and order and hold integer strings, or the parse throws.
     */
    private void updateViewPicSummary(Account account) {
        int sel = account.viewPicMode;
        TextView detailView = (TextView) viewPicView.findViewById(R.id.settings_email_view_pic_deatil);

        String[] entries = getResources().getStringArray(R.array.alm_settings_view_email_pic_strings);
        String[] values = getResources().getStringArray(R.array.alm_settings_view_email_pic_values);
        for (int i = 0; i < values.length; i++) {

            int v = Integer.valueOf(values[i]);
            if (sel == v) {
                detailView.setText(entries[i]);
                return;
            }
        }
        detailView.setText("");
    }

    /**
     * Same index lookup as updateViewPicSummary, but for autoDownloadMode, using the same pair of
     * arrays that the auto-download row passes to its list screen.
     */
    private void updateAutoDownloadSummary(Account account) {
        int sel = account.autoDownloadMode;
        TextView detailView = (TextView) autoDownloadView.findViewById(R.id.settings_email_auto_download_conent_deatil);

        String[] entries = getResources().getStringArray(R.array.alm_settings_view_email_pic_strings);
        String[] values = getResources().getStringArray(R.array.alm_settings_view_email_pic_values);
        for (int i = 0; i < values.length; i++) {

            int v = Integer.valueOf(values[i]);
            if (sel == v) {
                detailView.setText(entries[i]);
                return;
            }
        }
        detailView.setText("");
    }

    /**
     * Same index lookup for syncWindow against the mail-window label and value arrays; a window
     * that is not listed there leaves the summary blank.
     */
    private void updateSyncWindowSummary(Account account) {
        int sel = account.syncWindow;

        String[] entries = getResources().getStringArray(R.array.account_settings_mail_window_entries);
        String[] values = getResources().getStringArray(R.array.account_settings_mail_window_values);
        TextView detailView = (TextView) syncWindowView.findViewById(R.id.settings_email_sync_email_time_deatil);

        for (int i = 0; i < values.length; i++) {
            int v = Integer.valueOf(values[i]);
            if (sel == v) {
                detailView.setText(entries[i]);
                return;
            }
        }
        detailView.setText("");
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen changes nothing and triggers no save.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // For the codes that edit account fields, a result can arrive before LoadAccountTask has
        // set account, so the account is restored directly here. If that restore fails, the result
        // is dropped.
        if (account == null && (requestCode == 3 || requestCode == 4 || requestCode == 8 || requestCode == 11)) {
            account = Account.restoreAccount(this, accountId);
            if (account == null) {
                return;
            }
        }
        if (requestCode == 6) { // 推送
            // The push-folder value is read and discarded, and the method returns without saving.
            data.getStringExtra("SettingsListActivity.value");
            return;
        } else if (requestCode == 4) {// 签名
            String value = data.getStringExtra("SettingsListActivity.value");
            account.signature = value;
        } else if (requestCode == 8) { // 查看图片
            String value = data.getStringExtra("SettingsListActivity.value");
            account.viewPicMode = Integer.valueOf(value);
        } else if (requestCode == 11) {
            String value = data.getStringExtra("SettingsListActivity.value");

            // The auto-download mode falls back to 0 when the extra is missing or not a number.
            // The parse error is reported, and the account is still saved with mode 0.
            int mode = 0;
            try {
                mode = Integer.valueOf(value);
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
            account.autoDownloadMode = mode;
        } else if (requestCode == 3) { // 同步邮箱时间
            String value = data.getStringExtra("SettingsListActivity.value");
            account.syncWindow = Integer.valueOf(value);
            // 修改account后，需要重置hasMoreMessage
            try {
                // The update has no selection, so hasMoreMessage is set to 0 on every mailbox row,
                // not only on this account's. Any failure is swallowed, and the new window is
                // still saved.
                ContentValues cv = new ContentValues();
                cv.put("hasMoreMessage", 0);
                this.getContentResolver().update(Mailbox.CONTENT_URI, cv, null, null);
            } catch (Exception e) {
            }
        } else if (requestCode == 10) { //推荐给好友
            // Code 10 has no return, so after the addresses are unpacked it still reaches
            // saveAccount2 below.
            String selResult = data.getStringExtra("PACKED_ADDRESSES_STRING");
            EmailAddress.unpack(selResult);
        } else if(requestCode == 9){
            // Code 9 carries a URL. An empty one is ignored; otherwise it is opened with the
            // network account and any error is printed. This branch returns without saving.
            String url = data.getStringExtra("SettingsListActivity.value");
            if(!TextUtils.isEmpty(url)){
                try {
                    NetworkChecker.openUrl(url, this, Account.getNetworkAccount(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Reached for codes 3, 4, 8, 10 and 11 and for any other non-cancelled code; saveAccount2
        // itself skips the save if account is still null.
        saveAccount2();
    }

    /**
     * Runs queryAccountData on a worker thread, then on the UI thread stores the account and
     * refreshes the summaries, toggles and profile header from it.
     */
    private final class LoadAccountTask extends AsyncTask<Object, Void, Object[]> {

        @Override
        protected Object[] doInBackground(Object... args) {
            return queryAccountData(args);
        }


        @Override
        protected void onPostExecute(Object[] args) {
            if (Email.isDebug)
                Log.d("AliMeiSettings", "LoadAccountTask.onPostExecute()");
            // A cancelled task or a null result leaves account as it was, but the refresh below
            // still runs from whatever account is already held.
            if (args != null && !isCancelled()) {
                Account account = (Account) args[0];
                // A missing account, or one whose receive or send host auth could not be restored,
                // closes the screen with a back press.
                if (account == null) {
                    accountMissing = false;
                    ((Activity) context).onBackPressed();
                    return;
                }

                // 填充 view
                AliMeiSettings.this.account = account;
                if (active) {
                    try {
                    } catch (Exception e) {
                    }
                }
            }
            // Push summary: if account-level sync is off, the closed text is shown. Otherwise the
            // code counts mailboxes with sync enabled and shows the first one's name, adding the
            // count when there is more than one. Example: inbox and sent enabled gives the inbox
            // name followed by "...(2)"; with exactly one enabled only its name is shown; with
            // none enabled, firstMailbox stays null.
            String notificationTime = "";
            if (AliMeiSettings.this.account != null) {
                // Local copies of the values that queryAccountData wrote on the worker thread.
                String[] tempMailboxNames = mailboxNames;
                boolean[] tempMailboxSyncEnabled = mailboxSyncEnabled;
                boolean tempSyncEnabled = syncEnabled;
                Account tmpAccount = AliMeiSettings.this.account;
                if (!tempSyncEnabled) {
                    notificationTime = getString(R.string.alm_settings_push_box_closed);
                } else {
                    int total = 0;
                    String firstMailbox = null;
                    for (int i = 0; i < tempMailboxSyncEnabled.length; i++) {
                        if (tempMailboxSyncEnabled[i]) {
                            if (firstMailbox == null) {
                                firstMailbox = tempMailboxNames[i];
                            }
                            total++;
                        }
                    }
                    if (total > 1) {
                        notificationTime = firstMailbox + "...(" + total + ")";
                    } else {
                        notificationTime = firstMailbox;
                    }

                }

                // 设置邮箱推送
                TextView detailView = (TextView) pushMessageView.findViewById(R.id.settings_email_push_mailbox_names);
                // The result of the push summary goes into the push row's detail text.
                detailView.setText(notificationTime);

                // 邮件同步时间
                updateSyncWindowSummary(tmpAccount);

                //声音开关
                boolean audioEnabledEnabled = (tmpAccount.audioEnableType == 0 ? true : false);
                // setChecked is called only when the shown state differs, because a change can
                // reach onCheckedChanged, which saves the account, and that save starts another
                // load.
                if (audioEnabledEnabled != audioEnableToggle.isChecked()) {
                    audioEnableToggle.setChecked(audioEnabledEnabled);
                }
                //附件转发开关
                boolean forwardAttachmentEnabled = (((tmpAccount.flags & (1 << 13)) != 0) ? false : true);
                // Same guard for the forward toggle. The DND toggle after it is set from
                // preferences, not from the account, on every load.
                if (forwardAttachmentEnabled != forwardAttachmentToggle.isChecked()) {
                    forwardAttachmentToggle.setChecked(forwardAttachmentEnabled);
                }
                //DND
                dndToggle.setChecked(PreferenceHelper.isDndEnabled(AliMeiSettings.this));

                // 设置邮箱签名
                detailView = (TextView) signView.findViewById(R.id.settings_email_sign_summary);
                detailView.setText(tmpAccount.signature);

                // 设置查看图片
                updateViewPicSummary(tmpAccount);

                // 设置附件自动下载
                updateAutoDownloadSummary(tmpAccount);

                // 加载个人信息
                nameView = (TextView) personalInfoView.findViewById(R.id.alm_settings_personal_name);
                // The header views are looked up on each load before the profile task starts,
                // because its onPostExecute writes into them.
                addressView = (TextView) personalInfoView.findViewById(R.id.alm_settings_personal_address);
                avatarView = (ImageView) personalInfoView.findViewById(R.id.badge);
                LoadContactProfileTask profileTask = new LoadContactProfileTask();
                // On SDK 13 and above, the task goes onto the thread pool so it does not wait
                // behind other AsyncTasks started with execute(), which runs them one at a time
                // there; older versions use execute().
                if (Build.VERSION.SDK_INT <= 12) {
                    profileTask.execute();
                } else {
                    profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        }

        /**
         * Worker-thread part of the load. It restores the account with both host auths and treats
         * the account as missing if either auth is absent. It then rebuilds the mailbox arrays and
         * syncEnabled as side effects and returns a one-element array holding the account or null.
         */
        private Object[] queryAccountData(Object... args) {
            Long accountId = (Long) args[0];
            Account account = Account.restoreAccount(context, accountId.longValue());
            if (account != null) {
                account.hostAuthRecv = HostAuth.restoreHostAuth(context, account.hostAuthKeyRecv);
                account.hostAuthSend = HostAuth.restoreHostAuth(context, account.hostAuthKeySend);
                if (account.hostAuthRecv == null || account.hostAuthSend == null) {
                    account = null;
                }
            }
            // Mailboxes are sorted by type, so the push summary's first enabled name follows type
            // order. This query uses the static accountId, not args[0].
            Cursor c = context.getApplicationContext().getContentResolver().query(
                    Mailbox.CONTENT_URI, mailboxProjection, mailboxSelection, new String[]{
                            Long.toString(AliMeiSettings.accountId)}, "type");
            // The arrays are sized from the cursor count so every row gets a slot; i advances once
            // per row read.
            int count = c.getCount();
            mailboxNames = new String[count];
            mailboxSyncEnabled = new boolean[count];
            mailboxIds = new long[count];

            int i = 0;
            try {
                while (c.moveToNext()) {
                    mailboxIds[i] = c.getLong(colId);
                    // A mailbox syncInterval of -1 means sync is off for that mailbox; any other
                    // value counts as on.
                    if (c.getInt(colSyncInterval) == -1) {
                        mailboxSyncEnabled[i] = false;
                    } else {
                        mailboxSyncEnabled[i] = true;
                    }
                    int mailboxType = c.getInt(colType);
                    // Types 0, 5 and 6 get localized inbox, sent and trash names. Any other type
                    // keeps its stored name, unless that name equals Mailbox.junkFolderName
                    // ignoring case, in which case the localized junk name is shown.
                    if (mailboxType == 0) {
                        mailboxNames[i] = getString(R.string.mailbox_name_display_inbox);
                    } else if (mailboxType == 5) {
                        mailboxNames[i] = getString(R.string.mailbox_name_display_sent);
                    } else if (mailboxType == 6) {
                        mailboxNames[i] = getString(R.string.mailbox_name_display_trash);
                    } else {
                        String mailBoxName = c.getString(colDisplayName);
                        if (mailBoxName.equalsIgnoreCase(Mailbox.junkFolderName)) {
                            mailboxNames[i] = getString(R.string.mailbox_name_display_junk);
                        } else {
                            mailboxNames[i] = mailBoxName;
                        }
                    }
                    i++;
                }
            } finally {
                c.close();
            }

            // A second query reads the account row itself, by id, only to decide syncEnabled from
            // its syncInterval; if no row is found, syncEnabled keeps its previous value.
            c = context.getApplicationContext().getContentResolver().query(
                    ContentUris.withAppendedId(Account.CONTENT_URI, AliMeiSettings.accountId), accountProjection, null,
                    null, null);
            if (c.moveToNext()) {
                if (c.getInt(accountColSyncInterval) == -1) {
                    syncEnabled = false;
                } else {
                    syncEnabled = true;
                }
            }
            if (c != null) {
                c.close();
            }
            return new Object[]{
                    account
            };
        }

    }

    /**
     * Writes the account passed as params[0] through its ContentValues, then reloads it on the UI
     * thread so the screen shows what was stored.
     */
    private final class SaveAccountTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            Account account = (Account) params[0];
            if (account != null) {
                ContentValues cv = account.toContentValues(context);
                account.save(context, cv);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (Email.isDebug)
                Log.d("AliMeiSettings", "SaveAccountTask.onPostExecute()");
            startLoadingAccount(accountId);
        }
    }

    /**
     * Finds the contact profile linked to this mail account and shows its name and avatar in the
     * header, falling back to the account's own sender name and address.
     */
    final class LoadContactProfileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // 查询该账户绑定的联系人账户id
            final String[] ACCOUNT_PROJECTION = new String[]{
                    "_id",
                    "account_name",
                    "account_type",
            };
            // First step: find the contacts-provider account row whose account_name matches
            // ContactAccounts.getAccountName; only the first match is used.
            Cursor cursor = getContentResolver().query(
                    Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "accounts"),
                    ACCOUNT_PROJECTION,
                    "account_name=?",
                    new String[]{
                            ContactAccounts.getAccountName(AliMeiSettings.this)
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                long accountId = cursor.getLong(0);
                // 查询联系人账户id对应的联系人信息
                final String[] PROJECTION = new String[]{
                        "_id",
                        "display_name",
                        "photo_file_id",
                        "default_email",
                };
                // Second step: take the first raw contact of that account with contact_type 17
                // that is not deleted. Its name, photo file id and default email go into the
                // activity fields.
                String contactSeletion = "account_id=" + accountId
                        + " AND contact_type=17"
                        + " AND deleted=0";
                Cursor contactCursor = getContentResolver().query(
                        Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "raw_contacts"), PROJECTION,
                        contactSeletion, null, null);
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    contactDisplayName = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                    contactPhotoId = contactCursor.getString(contactCursor.getColumnIndex("photo_file_id"));
                    contactEmail = contactCursor.getString(contactCursor.getColumnIndex("default_email"));
                }
                if (contactCursor != null) {
                    contactCursor.close();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void obj) {
            super.onPostExecute(obj);
            // With no profile name, the account's senderName is shown and its emailAddress also
            // becomes the avatar lookup key. The address line always shows the account's
            // emailAddress.
            if(TextUtils.isEmpty(contactDisplayName)){
                nameView.setText(account.senderName);
                addressView.setText(account.emailAddress);
                contactEmail = account.emailAddress;
            } else{
                nameView.setText(contactDisplayName);
                addressView.setText(account.emailAddress);
            }

            // The avatar is loaded only when there is an email to look it up by; the photo id from
            // the profile may be null.
            if (!TextUtils.isEmpty(contactEmail)) {
                ContactController.getInstance(AliMeiSettings.this).loadAvatar(
                        avatarView, contactEmail, contactPhotoId, 40, -1);
            }
        }
    }
}
