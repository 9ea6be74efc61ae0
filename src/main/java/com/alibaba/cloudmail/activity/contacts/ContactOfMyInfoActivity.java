/*
 * Lets the user view and edit their own contact entry (nickname and photo), either as a first-time
 * setup step or as a later edit screen opened by start. In first-config mode onCreate finds or
 * inserts the accounts row and starts a sync of type-17 contacts. The sync callbacks reach the
 * handler, which calls loadContacts. That runs LoadContactsTask in the background to query
 * raw_contacts into the shared cursor field, then posts LOAD_CONTACTS so the handler reads the row
 * on the UI thread. In edit mode onCreate calls loadContacts directly. The save buttons pass the
 * loaded contactId, defaultEmail and account to saveMyInfo, and its result returns through
 * contactCallback as a SAVE_CONTACTS_* message.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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

import com.alibaba.alimei.contacts.model.Account;
import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.activity.setup.SetupData;
import com.alibaba.cloudmail.contacts.ContactAccounts;
import com.alibaba.cloudmail.contacts.ContactCallback;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.view.DialogUtil;
import com.novoda.imageloader.core.OnBitmapLoadedListener;

/**
 * 云邮箱内部联系人 联系人详细 UserInfo
 *
 */
public class ContactOfMyInfoActivity extends PhotoBaseActivity implements
        View.OnClickListener, SlideView.Callback {
    /**
     * Handler message codes: the load task and contactCallback post these so that all view updates
     * run on the handler's thread.
     */
    private static final int LOAD_CONTACTS = 100;
    private static final int SAVE_CONTACTS_SUCCESS = 101;
    private static final int SAVE_CONTACTS_FAILURE = 102;
    private static final int UPDATE_PHOTO = 103;
    private static final int SYNC_CONTACTS_SUCCESS = 104;
    private static final int SYNC_CONTACTS_FAILURE = 105;
    private static final int UPDATE_CONTACT_KEY = 106;
    private static final int GO_CONTACT_RELOAD = 422;
    /**
     * Counts loadContacts calls and caps the sync-then-reload loop, in which an empty load starts
     * a sync whose result calls loadContacts again.
     */
    private int retryCount;
    /**
     * Filled from the loaded raw contact row and handed to saveMyInfo; displayName is also the
     * baseline for detecting a nickname change.
     */
    private String defaultEmail;
    private String displayName;
    private String photoFileId;
    /**
     * Set in onCreate in first-config mode and by LoadContactsTask otherwise; it is concatenated
     * into the raw_contacts selection.
     */
    private long accountId;
    private long contactId;
    /**
     * Read from the intent extra; it picks the visible buttons and title, the account lookup path,
     * whether sync state is written to preferences, and whether RESULT_OK is set on back.
     */
    private boolean isFirstConfig;
    private RelativeLayout photoContainer;
    private SlideView slideView;
    private EditText nickNameEdit;
    private TextView saveTip;
    /**
     * Package-private flags: hasPhotoChanged is set only in setPhoto, and hasTextChanged is set by
     * the two save handlers.
     */
    boolean hasTextChanged;
    boolean hasPhotoChanged;
    private Dialog savingDialog;
    /**
     * Assigned by LoadContactsTask on a background thread, then read and closed by the
     * LOAD_CONTACTS case; the onCreate branch uses a local variable of the same name instead.
     */
    private Cursor cursor;
    private Button skipButton;
    private Button firstSaveButton;
    private TextView titleView;
    /**
     * photoBitmap is what UPDATE_PHOTO shows; newPhoto holds the last bitmap from setPhoto and
     * goes to the photo cache after a successful save.
     */
    private Bitmap photoBitmap;
    private Bitmap newPhoto;
    private TextView photoTipView;
    private ImageView backImage;
    private ImageView photoView2;
    private Account account;

    /**
     * Always opens the edit mode, not first-config; FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ContactOfMyInfoActivity.class);
        intent.putExtra("is_first_config", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(ContactOfMyInfoActivity.class.getSimpleName());
        setContentView(R.layout.alm_contact_my_info);
        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);
        backImage = (ImageView) findViewById(R.id.back);
        saveTip = (TextView) findViewById(R.id.save_tip);
        photoView2 = (ImageView) findViewById(R.id.photo);
        photoContainer = (RelativeLayout) findViewById(R.id.photo_container);
        photoTipView = (TextView) findViewById(R.id.photo_tip);
        nickNameEdit = (EditText) findViewById(R.id.nick_name);
        skipButton = (Button) findViewById(R.id.skip);
        firstSaveButton = (Button) findViewById(R.id.first_save);
        titleView = (TextView) findViewById(R.id.top_title);
        // The layout is shared with the newer my-card screen: this screen's title and name field show,
        // the newer screen's rows don't.
        titleView.setVisibility(View.VISIBLE);
        nickNameEdit.setVisibility(View.VISIBLE);
        for (int id : new int[] {R.id.name, R.id.email, R.id.use_web_name, R.id.use_local_name,
                R.id.settings_deactivate_account}) {
            findViewById(id).setVisibility(View.GONE);
        }

        backImage.setOnClickListener(this);
        saveTip.setOnClickListener(this);
        photoContainer.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        firstSaveButton.setOnClickListener(this);

        // When the extra is absent the default false selects edit mode.
        if (getIntent() != null) {
            isFirstConfig = getIntent().getBooleanExtra("is_first_config",
                    false);
        }

        // First-config mode: look up the accounts row by the setup account name, or insert one
        // with the push account type and the controller's data set, taking the new id from the
        // returned URI.
        if (isFirstConfig) {
            String name = SetupData.getInstance().accountName;
            String[] projection = new String[]{"_id", "account_name", "account_type", "data_set"};
            String selection = "account_name=?";
            String[] selectionArgs = new String[]{name};
            Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "accounts"), projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContactOfMyInfoActivity.this.accountId = cursor.getLong(0);
                this.account = new Account(ContactOfMyInfoActivity.this.accountId, cursor.getString(1), cursor.getString(2), cursor.getString(3));
            } else {
                ContactController.getInstance(this);
                String dataSet = ContactController.getDataSet();
                ContentValues contentValues = new ContentValues();
                contentValues.put("account_name", name);
                contentValues.put("account_type", "com.alibaba.alimei.push");
                contentValues.put("data_set", dataSet);
                this.accountId = ContentUris.parseId(getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "accounts"), contentValues));
                this.account = new Account(this.accountId, name, "com.alibaba.alimei.push", dataSet);
            }
            cursor.close();

            // 刷新联系人
            ContactController.getInstance(this).syncContacts(17, contactCallback);

            // No direct load here: the sync started above reports through contactCallback, and the
            // handler's sync cases call loadContacts. Only skip and first-save are offered in this
            // mode.
            backImage.setVisibility(View.GONE);
            saveTip.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
            firstSaveButton.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.contact_complete_user));
        } else {
            backImage.setVisibility(View.VISIBLE);
            saveTip.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            firstSaveButton.setVisibility(View.GONE);
            titleView.setText(getString(R.string.contact_myinfo));
            // Edit mode loads at once; if no row is found, the handler starts a sync and loads
            // again afterwards.
            loadContacts();
        }
    }

    @Override
    public void onClick(final View v) {
        String personName;

        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // A nickname change counts only if the trimmed text differs from displayName and they
            // are not both empty. Example: displayName "Ann" and input " Ann " trim to equal
            // values, so no change; displayName null and input "" differ but are both empty, so
            // still no change.
            case R.id.save_tip:
                hasTextChanged = false;
                personName = nickNameEdit.getText().toString().trim();
                if (!personName.equals(displayName)) {
                    if (!TextUtils.isEmpty(personName)
                            || !TextUtils.isEmpty(displayName)) {
                        hasTextChanged = true;
                    }
                }

                if (!hasTextChanged && !hasPhotoChanged) {
                    ToastUtils.show(getString(R.string.contact_no_item_update));
                    break;
                }
                // The button stays disabled and the dialog open until a SAVE_CONTACTS_* message
                // arrives. The photo argument is the picked photoUri path if there is one,
                // otherwise the existing photoFileId.
                saveTip.setEnabled(false);
                savingDialog = DialogUtil.createLoadingDialog(this, getString(R.string.contact_saving_tip));
                savingDialog.show();

                ContactController.getInstance(this).saveMyInfo(contactId, defaultEmail, account, photoUri != null ? photoUri.getPath() : photoFileId,
                        hasPhotoChanged, personName, hasTextChanged, contactCallback);
                break;
            case R.id.skip:
                onBackPressed();
                break;
            // Unlike save_tip, any non-empty name counts as a change without comparing it to
            // displayName. If neither the name nor the photo changed, the click does nothing.
            case R.id.first_save:
                personName = nickNameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(personName)) {
                    hasTextChanged = true;
                }

                if (hasTextChanged || hasPhotoChanged) {
                    firstSaveButton.setEnabled(false);
                    savingDialog = DialogUtil.createLoadingDialog(this, getString(R.string.contact_saving_tip));
                    savingDialog.show();

                    ContactController.getInstance(this).saveMyInfo(contactId, defaultEmail, account, photoUri != null ? photoUri.getPath() : photoFileId,
                            hasPhotoChanged, personName, hasTextChanged, contactCallback);
                }
                break;
            // The chosen photo comes back through setPhoto, which marks the photo as changed.
            case R.id.photo_container:
                super.showPhotoMenu(photoView2);
                break;
            default:
                break;
        }
    }

    /**
     * The post-increment compares the old value, so the task runs for counts 0, 1 and 2 only. The
     * fourth and later calls return without loading, which ends an endless sync/load cycle when no
     * row ever appears.
     */
    private void loadContacts() {
        if (this.retryCount++ <= 2) {
            LoadContactsTask contactsTask = new LoadContactsTask();
            // Newer platform versions run plain execute() on a serial executor, so the thread pool
            // is requested explicitly there; older versions use execute().
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                contactsTask.execute();
            } else {
                contactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * 异步加载本地联系人
     */
    final class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        // 在后台加载数据
        @Override
        protected Void doInBackground(Void... arg0) {
            // Uses the accountId resolved or inserted in onCreate. The selection keeps this
            // account's rows with contact_type 17 that are not deleted.
            if (isFirstConfig) {
                String[] projection = new String[]{"_id", "display_name", "photo_file_id", "default_email"};
                String selection = "account_id=" + ContactOfMyInfoActivity.this.accountId + " AND contact_type=17 AND deleted=0";
                cursor = getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "raw_contacts"), projection, selection, null, null);
            } else {
                // 获取默认账户id
                String[] projection = new String[]{"_id", "account_name", "account_type"};
                String selection = "account_name=?";
                String[] selectionArgs = new String[]{ContactAccounts.getAccountName(ContactOfMyInfoActivity.this)};
                Cursor accountCursor = getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "accounts"), projection, selection, selectionArgs, null);
                // The account id is stored on the activity so that later raw_contacts queries use
                // it; when no account row matches, no raw_contacts query is made.
                if (accountCursor != null && accountCursor.moveToFirst()) {
                    accountId = accountCursor.getLong(0);

                    // 通过账户id获取内部联系人数据
                    String[] projection1 = new String[]{"_id", "display_name", "photo_file_id", "default_email"};
                    String selection1 = "account_id=" + accountId + " AND contact_type=17 AND deleted=0";
                    ContactOfMyInfoActivity.this.cursor = getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "raw_contacts"), projection1, selection1, null, null);
                }
                if (accountCursor != null) {
                    accountCursor.close();
                }
            }
            // Posted only after the cursor field is assigned, so the handler reads the result of
            // this query.
            handler.sendEmptyMessage(LOAD_CONTACTS);
            return null;
        }
    }

    /**
     * Created without a Looper while the activity is constructed, so messages are handled on the
     * thread that created the activity.
     */
    Handler handler = new Handler() {
        // 信息处理
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_CONTACTS:
                    // Only the first matching row is used. With no row, a sync is started and the
                    // account name stands in as the email for the photo lookup; the sync's outcome
                    // calls loadContacts again, within the retryCount cap.
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                        photoFileId = cursor.getString(cursor.getColumnIndex("photo_file_id"));
                        contactId = cursor.getLong(cursor.getColumnIndex("_id"));
                        defaultEmail = cursor.getString(cursor.getColumnIndex("default_email"));
                        Log.v("serveremail", "serveremail=" + defaultEmail);
                        if (!TextUtils.isEmpty(displayName)) {
                            nickNameEdit.setText(displayName);
                            nickNameEdit.setSelection(displayName.length());
                        }
                    } else {
                        // 刷新联系人
                        ContactController.getInstance(ContactOfMyInfoActivity.this).syncContacts(17, contactCallback);
                        defaultEmail = ContactAccounts.getAccountName(ContactOfMyInfoActivity.this);
                    }

                    if (!TextUtils.isEmpty(defaultEmail)) {
                        // The listener moves to the UI thread before touching views; a null bitmap
                        // leaves the placeholder tip showing.
                        ContactController.getInstance(ContactOfMyInfoActivity.this).loadPhoto(defaultEmail, 60,
                                new OnBitmapLoadedListener() {
                                    @Override
                                    public void onBitmapLoaded(final Bitmap bitmap) {
                                        if (bitmap != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    photoTipView.setVisibility(View.GONE);
                                                    photoView2.setImageBitmap(bitmap);
                                                }
                                            });
                                        }
                                    }
                                });
                    }

                    // Closed here after reading, since each load assigns a fresh cursor.
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                // Success re-enables the buttons, shows the controller's message, and pushes the
                // new photo into the cache under defaultEmail when it changed, then leaves the
                // screen.
                case SAVE_CONTACTS_SUCCESS:
                    firstSaveButton.setEnabled(true);
                    saveTip.setEnabled(true);
                    savingDialog.dismiss();
                    ToastUtils.show((String) msg.obj);
                    if (hasPhotoChanged) {
                        ContactController.getInstance(ContactOfMyInfoActivity.this).updatePhotoCache(defaultEmail, newPhoto);
                    }
                    onBackPressed();
                    break;
                // Failure keeps the screen open with the edits so the user can try again.
                case SAVE_CONTACTS_FAILURE:
                    firstSaveButton.setEnabled(true);
                    saveTip.setEnabled(true);
                    savingDialog.dismiss();
                    ToastUtils.show((String) msg.obj);
                    break;
                case UPDATE_PHOTO:
                    photoTipView.setVisibility(View.GONE);
                    photoView2.setImageBitmap(photoBitmap);
                    break;
                // In first-config mode the sync outcome is recorded under "sync_success" in the
                // "Email" preferences. Both outcomes reload, and each reload counts toward
                // retryCount.
                case SYNC_CONTACTS_SUCCESS:
                    if (isFirstConfig) {
                        getSharedPreferences("Email", MODE_PRIVATE).edit().putBoolean("sync_success", true).commit();
                    }
                    loadContacts();
                    break;
                case SYNC_CONTACTS_FAILURE:
                    if (isFirstConfig) {
                        getSharedPreferences("Email", MODE_PRIVATE).edit().putBoolean("sync_success", false).commit();
                    }
                    loadContacts();
                    break;
                // The new contact sync key is persisted only in first-config mode, and a reload
                // follows.
                case UPDATE_CONTACT_KEY:
                    if (isFirstConfig) {
                        getSharedPreferences("Email", MODE_PRIVATE).edit().putString("contact_sync_key", (String) msg.obj).commit();
                    }
                    loadContacts();
                    break;
                // Restarts a type-17 sync; its result comes back through the sync cases above.
                case GO_CONTACT_RELOAD:
                    ContactController.getInstance(ContactOfMyInfoActivity.this).syncContacts(17, contactCallback);
                    break;
                default:
                    break;
            }
        }
    };

    // 刷新联系人回调接口
    ContactCallback contactCallback = new ContactCallback() {
        // onSyncResult carries saveMyInfo results, so it maps the success flag to the
        // SAVE_CONTACTS_* codes and passes the message text on for the toast.
        @Override
        public void onSyncResult(String msg, boolean success) {
            super.onResult(msg);
            Message message = new Message();
            message.what = success ? SAVE_CONTACTS_SUCCESS : SAVE_CONTACTS_FAILURE;
            message.obj = msg;
            handler.sendMessage(message);
        }

        // Sync outcomes only post codes here; the handler decides on preferences and reloading.
        @Override
        public void onSyncSuccess() {
            handler.sendEmptyMessage(SYNC_CONTACTS_SUCCESS);
        }

        @Override
        public void onSyncFailure() {
            handler.sendEmptyMessage(SYNC_CONTACTS_FAILURE);
        }

        // The key goes as msg.obj so the handler can store it on its own thread.
        @Override
        public void onContactKeyUpdated(String key) {
            Message message = new Message();
            message.what = UPDATE_CONTACT_KEY;
            message.obj = key;
            handler.sendMessage(message);
        }
    };

    /**
     * Called after a photo is picked: it keeps the bitmap for the post-save cache update and sets
     * hasPhotoChanged so that either save path sends the photo.
     */
    @Override
    protected final void setPhoto(Bitmap pPhoto) {
        super.setPhoto(pPhoto);
        this.newPhoto = pPhoto;
        photoTipView.setVisibility(View.GONE);
        hasPhotoChanged = true;
    }

    /**
     * In first-config mode the caller gets RESULT_OK whether the user saved, skipped or slid away.
     */
    @Override
    public void onBackPressed() {
        if (isFirstConfig) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Sliding is allowed in every direction and state.
     */
    @Override
    public final boolean canSlide(float deltaX, float deltaY) {
        return true;
    }

    @Override
    public final void onSlideStart() {
    }

    /**
     * Dismissing the screen by sliding takes the same path as back, including the first-config
     * result.
     */
    @Override
    public void onViewDissmissed(View view) {
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }
}
