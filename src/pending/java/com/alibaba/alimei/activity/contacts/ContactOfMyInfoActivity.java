/*
 * Shows the signed-in user's own contact card and lets them edit its display name, nickname and
 * avatar, either from their profile or as a step in first-time setup. onCreate reads the launch
 * extras, binds a per-account ContactSearchManager, and either starts a self sync or queries the
 * stored self contact. Sync, update and avatar results come from the SDK event center or the
 * search callback and are turned into handler messages, so every view change happens in
 * handleMessage. Saving sends the chosen name mode, nickname and avatar path to updateUserSelf,
 * and a successful update closes the screen.
 */
package com.alibaba.alimei.activity.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.activity.setup.settings.view.SetupCheckView;
import com.alibaba.alimei.base.avatar.AvatarManager;
import com.alibaba.alimei.base.contact.ContactSearchListener;
import com.alibaba.alimei.base.contact.ContactSearchManager;
import com.alibaba.alimei.base.utils.AppSettings;
import com.alibaba.alimei.base.utils.LocaleUtils;
import com.alibaba.alimei.contacts.ContactsListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.displayer.name.DisplayNameListener;
import com.alibaba.alimei.sdk.displayer.name.IDisplayNameCache;
import com.alibaba.alimei.sdk.model.contact.UserSelfContactModel;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.DialogHelper;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.cloudmail.R;

public class ContactOfMyInfoActivity extends PhotoBaseActivity implements
        View.OnClickListener, SlideView.Callback {
    /**
     * Message codes for the handler; eventListener and contactCallback post them and handleMessage
     * dispatches on them.
     */
    private static final int CONTACT_UPDATE_OK = 101;
    private static final int CONTACT_UPDATE_ERROR = 102;
    private static final int REMOVE_PHOTO = 103;
    private static final int CONTACT_GET_MY_INFO = 100;
    private static final int CONTACT_SYNC_OK = 104;
    private static final int CONTACT_SYNC_ERROR = 105;
    private static final int CONTACT_SAVE_KEY_OK = 106;
    /**
     * Caps re-queries in syncSelfContact: the post-increment test passes for counts 0, 1 and 2, so
     * queryUserSelf runs at most three times.
     */
    private static final int MAX_SYNC_TIMES = 2;

    private TextView topTitle;
    private Button skipButton ;
    private Button firstSaveButton ;
    private SetupCheckView useWebNameCheck;
    private SetupCheckView useLocalNameCheck;
    private ImageView backButton;
    private ImageView photoView;
    private TextView nameView;
    private TextView emailView;
    private TextView photoTip;
    private TextView saveTip;
    private RelativeLayout photoContainer;
    private EditText nickNameEdit;
    private SlideView slideView;
    private Dialog savingDialog;
    private Bitmap originalAvatar;
    private Bitmap newAvatar;
    /**
     * Last self contact delivered by contactCallback; null until the first query answers, and it
     * stays null if none is stored.
     */
    private UserSelfContactModel selfContact;
    private ContactSearchManager contactManager;
    private boolean isFirstConfig;
    private String avatarAddress;
    private String accountName;
    /**
     * Name mode as loaded (true when the stored display name is empty); the save paths compare the
     * current checkbox against it to detect a mode switch.
     */
    private boolean originalUseWebName;
    private String accountEmail;
    private long userId;
    private int syncRetryCount;
    private String userName;
    /**
     * Set by the save handlers and passed to updateUserSelf to say that name data changed.
     */
    boolean hasChanges;
    /**
     * Set once a new bitmap is shown; on its own it is enough to trigger a save and also to clear
     * the avatar cache after a successful update.
     */
    boolean photoChanged;
    private UserAccountModel accountModel;

    public static void start(Context context, String accountName) {
        launch(context, accountName, false);
    }

    /**
     * The boolean selects first-setup mode in onCreate; the public start() always passes false.
     */
    private static void launch(Context context, String accountName,
            boolean isFirstConfig) {
        Intent intent = new Intent(context, ContactOfMyInfoActivity.class);
        intent.putExtra("is_first_config", isFirstConfig);
        intent.putExtra("account_name", accountName);
        // NEW_TASK lets a non-Activity context, such as the application context, start this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_contact_my_info);
        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);
        backButton = (ImageView) findViewById(R.id.back);
        saveTip = (TextView) findViewById(R.id.save_tip);
        photoView = (ImageView) findViewById(R.id.photo);
        nameView = (TextView) findViewById(R.id.name);
        emailView = (TextView) findViewById(R.id.email);
        photoContainer = (RelativeLayout) findViewById(R.id.photo_container);
        photoTip = (TextView) findViewById(R.id.photo_tip);
        nickNameEdit = (EditText) findViewById(R.id.nick_name);
        useWebNameCheck = (SetupCheckView) findViewById(R.id.use_web_name);
        useLocalNameCheck = (SetupCheckView) findViewById(R.id.use_local_name);
        // The two click listeners make the checks behave like a radio pair: tapping either one
        // checks it and unchecks the other.
        useWebNameCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useLocalNameCheck.setChecked(false);
                useWebNameCheck.setChecked(true);

            }
        });
        useLocalNameCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useLocalNameCheck.isChecked();
                useLocalNameCheck.setChecked(true);
                useWebNameCheck.setChecked(false);

            }
        });
        // Only the local-name check drives the nickname field, so the field is visible exactly
        // when a local nickname is in use.
        useLocalNameCheck
                .setOnCheckedChangeListener(new SetupCheckView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SetupCheckView view,
                            boolean isChecked) {
                        nickNameEdit.setVisibility(isChecked ? View.VISIBLE
                                : View.GONE);
                    }

                });

        skipButton = (Button) findViewById(R.id.skip);
        firstSaveButton = (Button) findViewById(R.id.first_save);
        topTitle = (TextView) findViewById(R.id.top_title);
        backButton.setOnClickListener(this);
        saveTip.setOnClickListener(this);
        photoContainer.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        firstSaveButton.setOnClickListener(this);
        // 初始化数据
        if (getIntent() != null) {
            isFirstConfig = getIntent().getBooleanExtra("is_first_config",
                    false);
            accountName = getIntent().getStringExtra("account_name");
            // A missing or empty account extra falls back to the SDK default account, so
            // contactManager is always bound to some account name.
            if (TextUtils.isEmpty(accountName)) {
                accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
            }
        }
        contactManager = ContactSearchManager.getInstance(accountName);
        // 首次配置
        if (isFirstConfig) {
            accountModel = AlimeiSdk.getAccountApi()
                    .queryAccountByNameSync(accountName);
            contactManager.syncUserSelf();
            backButton.setVisibility(View.GONE);
            saveTip.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
            firstSaveButton.setVisibility(View.VISIBLE);
            topTitle.setText(getString(R.string.contact_complete_user));
        } else {
            backButton.setVisibility(View.VISIBLE);
            saveTip.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            firstSaveButton.setVisibility(View.GONE);
            topTitle.setText(getString(R.string.contact_myinfo));
            syncSelfContact();
        }

        // These three event types are the only SDK events this screen handles; onDestroy
        // unregisters the listener.
        AlimeiSdk.getEventCenter().registerEventListener(eventListener, "basic_UpdateUserSelf", "basic_SyncUserSelf", "basic_UpdateUserAvatar");

    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        case R.id.save_tip:
            // hasChanges is reset on each tap, so it reflects only this save attempt.
            hasChanges = false;
            boolean useWebNameChecked = useWebNameCheck.isChecked();
            String newNickName = nickNameEdit.getText().toString().trim();
            // A save needs either a non-empty nickname or the web-name mode; both empty gives the
            // "item empty" toast and nothing is sent.
            if (!TextUtils.isEmpty(newNickName) || useWebNameChecked) {
                String originalNickName = selfContact != null ? selfContact.mailDisplayName : null;
                // With no stored contact, originalNickName is null and equals() returns false, so
                // any nickname counts as new. In web-name mode nickname edits are ignored; for
                // example, stored "Li" and typed "Lee" with the local check on sets hasChanges.
                if (!newNickName.equals(originalNickName)) {
                    if (!useWebNameChecked && (!TextUtils.isEmpty(newNickName)
                            || !TextUtils.isEmpty(originalNickName))) {
                        hasChanges = true;
                    }
                }
                // A mode switch, such as from a stored nickname to the web name, is a change even
                // when the text is the same.
                if (originalUseWebName != useWebNameChecked) {
                    hasChanges = true;
                }
                if (hasChanges || photoChanged) {
                    // The button stays disabled and the progress dialog stays open until
                    // CONTACT_UPDATE_OK or CONTACT_UPDATE_ERROR arrives in the handler.
                    saveTip.setEnabled(false);
                    savingDialog = DialogHelper.createProgressDialog(ContactOfMyInfoActivity.this,
                            getString(R.string.contact_saving_tip));
                    savingDialog.show();
                    // A photo picked on this screen (the inherited photoUri) takes priority;
                    // otherwise the avatar address loaded from the self contact is sent again.
                    ContactSearchManager
                            .getInstance(accountName).updateUserSelf(
                                    photoUri != null ? photoUri.getPath()
                                            : avatarAddress, useWebNameChecked,
                                    photoChanged, newNickName, hasChanges);
                } else {
                    ToastUtils.show(getString(R.string.contact_no_item_update));
                }
            } else {
                ToastUtils.show(getString(R.string.contact_item_empty));
            }

            break;
        case R.id.photo_container:
            super.showPhotoMenu(photoView);
            break;
        case R.id.first_save:
            boolean _useWebNameChecked = useWebNameCheck.isChecked();
            String _newNickName = nickNameEdit.getText().toString().trim();
            // Unlike the profile save, any non-empty nickname or any mode switch counts as a
            // change here, and when nothing changed the tap does nothing and shows no toast.
            if (!TextUtils.isEmpty(_newNickName)
                    || originalUseWebName != _useWebNameChecked) {
                hasChanges = true;
            }
            if (hasChanges || photoChanged) {
                firstSaveButton.setEnabled(false);
                savingDialog = DialogHelper.createProgressDialog(ContactOfMyInfoActivity.this,
                        getString(R.string.contact_saving_tip));
                savingDialog.show();
                ContactSearchManager.getInstance(accountName).updateUserSelf(
                        photoUri != null ? photoUri.getPath() : avatarAddress,
                        _useWebNameChecked, photoChanged, _newNickName,
                        hasChanges);
            }
            break;
        case R.id.skip:
            onBackPressed();
            break;
        }
    }

    /**
     * Every call, whether from onCreate or a sync result, uses up one retry, so sync events that
     * keep arriving cannot re-query without limit.
     */
    private void syncSelfContact() {
        if (syncRetryCount++ <= MAX_SYNC_TIMES) {
            contactManager.queryUserSelf(contactCallback);
        }
    }

    /**
     * Built along with the activity, so handleMessage runs on that thread and may touch views;
     * background callbacks reach the UI only through it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case CONTACT_GET_MY_INFO:
                // 显示自己的名片信息
                if (selfContact != null) {
                    userName = selfContact.name;
                    avatarAddress = selfContact.avatarAddr;
                    userId = selfContact.getId();
                    accountEmail = selfContact.email;
                    Log.v("serveremail","serveremail="+accountEmail);
                    String doNotUseNickName = getString(R.string.alm_displayname_use_web_label);
                    String useNickName = getString(R.string.alm_displayname_use_local_label);
                    // 显示联系人名片
                    nameView.setText(selfContact.mailDisplayName);
                    emailView.setText(selfContact.email);
                    final String email = selfContact.email;
                    // A cached name for this email and the current language wins at once;
                    // otherwise an async lookup replaces the text only when it returns a non-empty
                    // name, and errors keep the raw display name.
                    IDisplayNameCache mMemoCache = DisplayNameCacheProvider.getDisplayNameCache();
                    if (mMemoCache != null) {
                        String nameM = mMemoCache.getCacheName(email, LocaleUtils.getCurrentLanguage());
                        if (!TextUtils.isEmpty(nameM)) {
                            nameView.setText(nameM);
                        } else {
                            mMemoCache.getTranslateName(email, LocaleUtils.getCurrentLanguage(),
                                    new DisplayNameListener(email) {
                                        @Override
                                        public void onSuccess(String t) {
                                            if (!TextUtils.isEmpty(t)) {
                                                nameView.setText(t);
                                            }
                                        }

                                        @Override
                                        public void onException(SdkException e) {
                                        }
                                    });
                        }
                    }
                    // A non-empty stored display name means a local nickname is in use, so the
                    // local check is set and the field is filled; this also records the baseline
                    // in originalUseWebName.
                    if (!TextUtils.isEmpty(selfContact.mailDisplayName)) {
                        useWebNameCheck.setLabelAndChecked(doNotUseNickName,
                                false);
                        useLocalNameCheck.setLabelAndChecked(useNickName, true);
                        nickNameEdit.setText(selfContact.mailDisplayName);
                        nickNameEdit.setVisibility(View.VISIBLE);
                        originalUseWebName = false;
                    } else {
                        useWebNameCheck.setLabelAndChecked(doNotUseNickName,
                                true);
                        useLocalNameCheck.setLabelAndChecked(useNickName, false);
                        nickNameEdit.setText("");
                        nickNameEdit.setVisibility(View.GONE);
                        originalUseWebName = true;
                    }
                } else {
                    // 为空时
                    contactManager.syncUserSelf();
                    if (TextUtils.isEmpty(accountName)) {
                        accountEmail = AppSettings.getAccountEmail(ContactOfMyInfoActivity.this);
                    } else {
                        accountEmail = accountName;
                    }
                }
                // 加载头像
                if (!TextUtils.isEmpty(accountEmail)) {
                    AvatarManager.getInstance(ContactOfMyInfoActivity.this)
                            .loadAvatar(accountEmail, accountEmail, 60,
                                    new AvatarManager.OnAvatarLoadListener() {
                                        @Override
                                        public void onLoadSuccess(
                                                Bitmap bitmap, String address) {
                                            photoTip.setVisibility(View.GONE);
                                            photoView.setImageBitmap(bitmap);
                                        }
                                    });
                }

                break;
            // Both buttons are re-enabled because only one of them is visible, depending on the
            // mode.
            case CONTACT_UPDATE_OK:
                firstSaveButton.setEnabled(true);
                saveTip.setEnabled(true);
                dismissDialog(savingDialog);
                ToastUtils.show((String) msg.obj);
                UserAccountModel am = AlimeiSdk.getAccountApi().queryAccountByNameSync(accountName);
                if (am != null) {
                    // Clears the cached avatar for the account email so other views reload the new
                    // photo; when the account lookup returns null the cache is left as is.
                    if (photoChanged) {
                        AvatarImageView.clearCache(AlimeiSdk.getAppContext(),am.email);
                    }
                }
                onBackPressed();
                break;
            case CONTACT_UPDATE_ERROR:
                firstSaveButton.setEnabled(true);
                saveTip.setEnabled(true);
                dismissDialog(savingDialog);
                ToastUtils.show((String) msg.obj);
                break;
            case REMOVE_PHOTO:
                photoTip.setVisibility(View.GONE);
                photoView.setImageBitmap(originalAvatar);
                break;
            case CONTACT_SYNC_OK:
                // Only first setup records the sync outcome in the "Email" preferences; both
                // outcomes then query the self contact again.
                if (isFirstConfig) {
                    SharedPreferences shared = getSharedPreferences("Email",
                            MODE_PRIVATE);
                    shared.edit().putBoolean("sync_success", true).commit();
                }
                syncSelfContact();
                break;
            case CONTACT_SYNC_ERROR:
                if (isFirstConfig) {
                    SharedPreferences shared = getSharedPreferences("Email",
                            MODE_PRIVATE);
                    shared.edit().putBoolean("sync_success", false).commit();
                }
                syncSelfContact();
                break;
            // Stores the sync key from msg.obj during first setup, then re-queries like the sync
            // cases.
            case CONTACT_SAVE_KEY_OK:
                if (isFirstConfig) {
                    SharedPreferences shared = getSharedPreferences("Email",
                            MODE_PRIVATE);
                    shared.edit()
                            .putString("contact_sync_key", (String) msg.obj)
                            .commit();
                }
                syncSelfContact();
                break;
            // Asks the server for another self sync.
            case 422:
                contactManager.syncUserSelf();
                break;

            }
        }
    };

    private void dismissDialog(Dialog dialog) {
        // 销毁对话框
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(EventMessage eventMessage) {

            // Status 1 maps to success and status 2 to error; any other sync status posts nothing.
            if (eventMessage != null
                    && "basic_SyncUserSelf"
                            .equals(eventMessage.eventType)) {
                if (eventMessage.status == 1) {
                    handler.sendEmptyMessage(CONTACT_SYNC_OK);
                } else if (eventMessage.status == 2) {
                    handler.sendEmptyMessage(CONTACT_SYNC_ERROR);
                }
            }
            if (eventMessage != null
                    && ("basic_UpdateUserSelf"
                            .equals(eventMessage.eventType) || "basic_UpdateUserAvatar".equals(eventMessage.eventType))) {
                // If an update status is neither 1 nor 2, msg.what stays 0 and the handler has no
                // case for it, so the message is ignored and the dialog stays open.
                Message msg = new Message();
                if (eventMessage.status == 1) {
                    msg.what = CONTACT_UPDATE_OK;
                    msg.obj = getString(R.string.contact_update_user_ok);
                } else if (eventMessage.status == 2) {
                    msg.what = CONTACT_UPDATE_ERROR;
                    msg.obj = getString(R.string.contact_update_user_error);
                }
                handler.sendMessage(msg);
            }
        }

    };

    @Override
    protected void showBitmap(Bitmap bitmap) {
        super.showBitmap(bitmap);
        newAvatar = bitmap;
        photoTip.setVisibility(View.GONE);
        photoChanged = true;
    }

    ContactSearchListener contactCallback = new ContactSearchListener() {

        // Only stores the result and posts CONTACT_GET_MY_INFO, leaving all view work to the
        // handler.
        public void getUserMySelf(UserSelfContactModel youAreME) {
            super.getUserMySelf(youAreME);
            selfContact = youAreME;
            handler.sendEmptyMessage(CONTACT_GET_MY_INFO);
        }

    };

    ContactsListener contactsListener = new ContactsListener() {
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing queued messages keeps late events and sync results from
        // touching the views of a destroyed activity.
        AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // In first setup, leaving by back, skip, slide-away or a successful save always reports
        // RESULT_OK to the caller.
        if (isFirstConfig) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public boolean canSlide(float x, float y) {
        return true;
    }

    @Override
    public void onDragBegin() {
    }

    /**
     * Dismissing the slide view by swiping counts as a back press, so first-setup mode still sets
     * its result.
     */
    public void onViewDissmissed(View view) {
        try {
            if (view instanceof SlideView) {
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
