/*
 * Shows one contact's details and the mail exchanged with it, and lets the user compose, save or
 * remove, edit, delete or toggle the blacked state of that contact. The contact_type extra picks
 * one of three load paths. 101 looks the address up in the app's contacts provider, 102 loads a
 * known raw contact id, and 103 reads a device contact from the system Contacts provider.
 * Background AsyncTasks fill the shared cursor, emails and entry-list fields, then post codes to
 * eventHandler. The handler builds the detail rows on the main thread and chains the next step:
 * the company info request, the blacked check, then the mail loader. Controller results return
 * through ControllerCallback as handler messages, and the operation field tells the handler
 * whether they answer a menu action or the favorite button.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.contacts.model.Account;
import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.alimei.contacts.provider.MimeTypeContract;
import com.alibaba.alimei.model.ModelManager;
import com.alibaba.almpush.syncapi.entity.contact.ContactCompanyInfo;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.MessageCompose;
import com.alibaba.cloudmail.activity.MessageListItem;
import com.alibaba.cloudmail.activity.MessageViewActivity;
import com.alibaba.cloudmail.activity.MessagesAdapter;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.contacts.ContactAccounts;
import com.alibaba.cloudmail.contacts.ContactCallback;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.messagelist.SlideItemView;
import com.alibaba.cloudmail.util.ToastUtils;
import com.alibaba.cloudmail.util.TrackUtil;
import com.alibaba.cloudmail.view.ActionMenu;
import com.alibaba.cloudmail.view.ContactDetailItemView;
import com.alibaba.cloudmail.view.CustomDialog;
import com.alibaba.cloudmail.view.DialogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as click listener for the header buttons, item listener for the mail rows, and
 * SlideView callback, so a finished slide closes the screen.
 */
public class ContactDetailActivity extends ContactsBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SlideView.Callback {
    private TextView nameView;
    private TextView companyView;
    private TextView remarkView;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView favoriteButton;
    private ImageView photoView;
    private Button sendEmailButton;
    /**
     * True while the detail tab is selected; onLoadFinished reads it to decide whether the no-mail
     * tip may appear.
     */
    private boolean showDetail = true;
    private RadioGroup tabGroup;
    private RadioButton detailTab;
    private RadioButton interMailTab;
    private ContactDetailItemView detailContainer;
    private LinearLayoutForListView mailListView;
    private RelativeLayout detailLoading;
    private TextView noExchangeTipView;
    private SlideView slideView;
    private LinearLayout tabContainer;
    /**
     * Account name that scopes every query on the app's contacts provider.
     */
    private String accountName;
    private com.android.emailcommon.provider.Account emailAccount;
    /**
     * Load path chosen in onCreate: 101 by email, 102 by raw contact id, 103 device contact; any
     * other value starts no load.
     */
    private int contactType;
    /**
     * System Contacts id, read from the intent only for type 103 and used for the device photo and
     * LoadLocalContactTask.
     */
    private long contactId;
    /**
     * System photo id for type 103; 0 means the device has no photo, so the default image is shown
     * and code 3000 loads a photo by address instead.
     */
    private long photoId;
    /**
     * Id of the contact in the app's provider; a value above 0 means the contact is saved, which
     * switches the more-menu items, the favorite action and the row parsing in
     * CONTACT_COMPANYINFO.
     */
    long rawContactId;
    /**
     * Address currently shown; code 3000 replaces it with the first device email, and
     * CONTACT_COMPANYINFO fills it from default_email when it is empty.
     */
    String email;
    String displayName;
    /**
     * Shared between the load tasks and eventHandler: LoadByEmailTask and LoadByRawContactIdTask
     * assign it on a worker thread, and the handler reads and closes it after the task posts its
     * message.
     */
    private Cursor cursor;
    /**
     * Taken from is_user_contact of the last parsed detail row; picks the modify or add label in
     * the more menu and is passed to ContactAddActivity.
     */
    boolean userContact;
    /**
     * Starts from the is_blacked extra and is then overwritten by CheckContactExistTask;
     * saveContactEmails removes the emails when true and adds them when false.
     */
    private boolean blacked;
    Account account;
    ContactController contactController;
    private MessagesAdapter messagesAdapter;
    /**
     * Starts as the intent email and is overwritten by each detail row's default_email column.
     */
    private String defaultEmail;
    /**
     * Last more menu shown; onBackPressed dismisses it first while it is still showing.
     */
    private ActionMenu moreMenu = null;
    ContactCallback contactCallback = new ControllerCallback();
    /**
     * Addresses the blacked toggle acts on, collected from detail email rows, the current email
     * and CheckContactExistTask.onPreExecute.
     */
    ArrayList<String> emails = new ArrayList<String>();
    /**
     * Set once the mail loader returns no rows; the tab listener then shows the no-mail tip
     * whenever the mail tab is picked.
     */
    private boolean noExchangeContact;
    private boolean pendingLoad = true;
    /**
     * Filled by LoadLocalContactTask on a worker thread and read by eventHandler code 3000 only
     * after the task has finished.
     */
    private ArrayList<LabeledEntry> emailEntries = new ArrayList<LabeledEntry>();
    private ArrayList<PhoneEntry> phoneEntries = new ArrayList<PhoneEntry>();

    /**
     * Label and address pair for one device email.
     */
    final class LabeledEntry {
        public String label;
        public String value;

        public LabeledEntry(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * 是否已加载完毕details
     */
    private boolean contentLoaded;

    /**
     * Moves controller results onto eventHandler so view changes run on the main thread.
     * onAddStart posts 2000, onSuccess 2001, onError 2002 with the message text, and onCompanyInfo
     * 2004 with the info object.
     */
    final class ControllerCallback extends ContactCallback {
        @Override
        public void onSuccess() {
            eventHandler.sendEmptyMessage(2001);
        }

        @Override
        public void onError(String msg) {
            Message message = new Message();
            message.what = 2002;
            message.obj = msg;
            eventHandler.sendMessage(message);
        }

        @Override
        public void onCompanyInfo(ContactCompanyInfo companyInfo) {
            super.onCompanyInfo(companyInfo);
            Message message = new Message();
            message.what = 2004;
            message.obj = companyInfo;
            eventHandler.sendMessage(message);
        }

        @Override
        public void onAddStart() {
            eventHandler.sendEmptyMessage(2000);
        }
    }

    /**
     * Progress dialog for the favorite add or delete; created on code 2000 and dismissed on
     * success 500 ms later, or at once on error.
     */
    private Dialog loadingDialog;
    /**
     * Which action the next controller result answers: 1 for the menu's blacked toggle or delete,
     * 2 for the favorite button. At its default 0, ADD_SUCCESS takes the menu branch and
     * OPERATION_ERROR the favorite branch.
     */
    int operation;
    private static final int ADD_SUCCESS = 2001;
    private static final int OPERATION_ERROR = 2002;
    private static final int CONTACT_COMPANYINFO = 2004;

    /**
     * A null email is stored as an empty string, so onCreate always finds the email extra.
     * contact_id goes to contactId for type 103 and to rawContactId for any other type.
     */
    public static void startWithContactAndPhoto(Context context, long contactId, String email, String displayName,
            int contactType, long photoId) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_type", contactType);
        if (email == null) {
            email = "";
        }
        intent.putExtra("email", email);
        intent.putExtra("display_name", displayName);
        intent.putExtra("photo_id", photoId);
        context.startActivity(intent);
    }

    /**
     * Launches with type 102 and photo id 0, so onCreate loads by raw contact id.
     */
    public static void startWithContactId(Context context, long contactId, String email, String displayName,
            int contactType) {
        startWithContactAndPhoto(context, contactId, email, displayName, 102, 0L);
    }

    /**
     * An address that ContactAccounts reports as the user's own opens ContactOfMyInfoActivity; any
     * other opens this screen on the email path (type 101). FLAG_ACTIVITY_NEW_TASK lets callers
     * start it from a context that is not an Activity.
     */
    public static void startWithEmail(Context context, String contactName, String email, int calling) {
        if (ContactAccounts.isOwnAddress(context, email)) {
            ContactOfMyInfoActivity.start(context);
        } else {
            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra("display_name", contactName);
            intent.putExtra("contact_type", 101);
            intent.putExtra("email", email);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }

    /**
     * Same routing as startWithEmail, with is_blacked set to true, so the load paths skip
     * CheckContactExistTask and show the blacked photo at once.
     */
    public static void startBlacked(Context context, String contactName, String email, int calling, boolean blacked) {
        if (ContactAccounts.isOwnAddress(context, email)) {
            ContactOfMyInfoActivity.start(context);
        } else {
            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra("display_name", contactName);
            intent.putExtra("contact_type", 101);
            intent.putExtra("email", email);
            intent.putExtra("is_blacked", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Binds the views, reads the intent extras, paints the header from them at once and starts the
     * load path named by contact_type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName(ContactDetailActivity.class.getSimpleName());
        setContentView(R.layout.alm_contact_detail);
        // accountName and emailAccount must be set before any load task or the message loader
        // runs, since both read them.
        accountName = ContactAccounts.getAccountName(this);
        emailAccount = com.android.emailcommon.provider.Account.a(this,
                com.android.emailcommon.provider.Account.e(this));
        backButton = (ImageView) findViewById(R.id.back);
        moreButton = (ImageView) findViewById(R.id.more);
        favoriteButton = (ImageView) findViewById(R.id.contact_favorite);
        photoView = (ImageView) findViewById(R.id.contact_photo);
        nameView = (TextView) findViewById(R.id.contact_name);
        companyView = (TextView) findViewById(R.id.contact_company);
        remarkView = (TextView) findViewById(R.id.contact_remark);

        tabGroup = (RadioGroup) findViewById(R.id.contact_group);
        detailTab = (RadioButton) findViewById(R.id.rbtn_contact_detail);
        interMailTab = (RadioButton) findViewById(R.id.rbtn_contact_inter_mail);
        detailContainer = (ContactDetailItemView) findViewById(R.id.contact_detail_container);
        mailListView = (LinearLayoutForListView) findViewById(R.id.contact_communication_mail_listview);
        detailLoading = (RelativeLayout) findViewById(R.id.detail_loading);
        noExchangeTipView = (TextView) findViewById(R.id.no_exchange_message_tip);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);
        tabGroup.setOnCheckedChangeListener(tabChangeListener);
        sendEmailButton = (Button) findViewById(R.id.send_email);
        sendEmailButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        photoView.setOnClickListener(this);

        // Each extra is read only when present, so missing ones keep field defaults; for example
        // contactType stays 0, which matches no case in the switch below and starts no load.
        if (getIntent() != null) {
            Bundle bundles = getIntent().getExtras();
            if (bundles.containsKey("display_name")) {
                displayName = bundles.getString("display_name");
            }
            if (bundles.containsKey("email")) {
                email = bundles.getString("email");
                defaultEmail = email;
            }
            if (bundles.containsKey("contact_type")) {
                contactType = bundles.getInt("contact_type");
            }
            if (bundles.containsKey("is_blacked")) {
                blacked = bundles.getBoolean("is_blacked");
            }

            // 联系人或phone来源
            if (contactType == 103) {
                // contact_id holds the system Contacts id on this path and the app provider's raw
                // contact id on the others.
                if (bundles.containsKey("contact_id")) {
                    contactId = bundles.getLong("contact_id");
                }
                if (bundles.containsKey("photo_id")) {
                    photoId = bundles.getLong("photo_id");
                }
            } else {
                if (bundles.containsKey("contact_id")) {
                    rawContactId = bundles.getLong("contact_id");
                }
            }
            if (bundles.containsKey("calling")) {
                bundles.getBoolean("calling");
            }
        }

        // The adapter starts with no cursor; the message loader swaps one in later.
        contactController = ContactController.getInstance(this);
        messagesAdapter = new MessagesAdapter(this, null, false);
        mailListView.setAdapter(messagesAdapter);
        detailContainer.setVisibility(View.VISIBLE);
        mailListView.setVisibility(View.GONE);
        mailListView.setOnItemClickListener(this);
        detailContainer.setTitle(displayName);
        // showDetail still holds its initial true here, so the detail styling applies; the other
        // branch mirrors the tab listener's mail-tab styling.
        if (showDetail) {
            detailTab.setBackgroundResource(R.color.alm_white_color);
            detailTab.setTextColor(getResources().getColor(R.color.alm_contact_operate));
            interMailTab.setBackgroundResource(R.color.white);
            interMailTab.setTextColor(getResources().getColor(R.color.alm_contact_tab_black));
            Drawable drawable = getResources().getDrawable(R.drawable.alm_contact_tab_top);
            detailTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            drawable = getResources().getDrawable(R.drawable.alm_contact_tab_null);
            interMailTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mailListView.setVisibility(View.GONE);
            detailContainer.setVisibility(View.VISIBLE);
            noExchangeTipView.setVisibility(View.GONE);
        } else {
            interMailTab.setBackgroundResource(R.color.white);
            interMailTab.setTextColor(getResources().getColor(R.color.alm_contact_operate));
            detailTab.setBackgroundResource(R.color.white);
            detailTab.setTextColor(getResources().getColor(R.color.alm_contact_tab_black));

            Drawable drawable = getResources().getDrawable(R.drawable.alm_contact_tab_top);
            interMailTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            drawable = getResources().getDrawable(R.drawable.alm_contact_tab_null);
            detailTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mailListView.setVisibility(View.VISIBLE);
            detailContainer.setVisibility(View.GONE);
            if (noExchangeContact) {
                noExchangeTipView.setVisibility(View.VISIBLE);
            }
        }
        // The header shows the intent's name and email before any task finishes; later handler
        // steps may replace both.
        nameView.setVisibility(View.VISIBLE);
        nameView.setText(displayName);
        companyView.setVisibility(View.VISIBLE);
        companyView.setText(email);
        // Photo looked up by address first; type 103 replaces it below with the default or device
        // photo.
        contactController.loadPhoto(photoView, email, 60);
        // Account whose id the delete and blacked calls pass to ContactController.
        account = ContactAccounts.getContactAccount(this);

        // Each path ends in eventHandler messages that fill detailContainer; until then only the
        // intent data is on screen.
        switch (contactType) {
            // 按邮箱地址加载
            case 101:
                loadContactByEmail();
                break;
            // 按raw contact id加载
            case 102:
                loadByRawContactId();
                break;
            // 本地通讯录联系人
            case 103:
                long id = rawContactId;
                // Device contacts have no mail tab: it is hidden, the detail tab is styled as
                // selected and disabled, and showDetail stays true.
                interMailTab.setVisibility(View.GONE);
                detailTab.setBackgroundResource(R.color.alm_white_color);
                detailTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                detailTab.setTextColor(getResources().getColor(R.color.alm_contact_operate));
                showDetail = true;
                detailTab.setEnabled(false);
                // photoId 0 means the device contact has no photo, so the bundled default image
                // replaces the address-based one.
                if (0L == photoId) {
                    photoView.setImageResource(R.drawable.alm_default_contact_photo);
                } else {
                    // Reads the photo synchronously from the system Contacts provider by
                    // contactId, then closes the stream right after decoding.
                    Uri contactImageUri = ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI,
                            contactId);
                    InputStream photoStream = android.provider.ContactsContract.Contacts
                            .openContactPhotoInputStream(getContentResolver(), contactImageUri);
                    Bitmap bmp = com.alibaba.alimei.contacts.image.BitmapUtils
                            .convertBitmap(BitmapFactory.decodeStream(photoStream));
                    if (photoStream != null) {
                        try {
                            photoStream.close();
                        } catch (IOException e) {
                        }
                    }
                    // When decoding yields no bitmap, the default image set earlier by loadPhoto
                    // remains.
                    if (bmp != null) {
                        photoView.setImageBitmap(bmp);
                    }
                }
                // Phone and email rows are filled later by eventHandler code 3000.
                LoadLocalContactTask loadLocalContactTask = new LoadLocalContactTask();
                // From API 13 up the task goes to the shared thread pool, so it runs in parallel
                // instead of queueing on AsyncTask's default serial executor.
                if (Build.VERSION.SDK_INT <= 12) {
                    loadLocalContactTask.execute();
                } else {
                    loadLocalContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    /**
     * Each return to the screen schedules the delayed list refresh, which clears the selected mail
     * row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapterDelayed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back first closes an open more menu and only leaves the screen on the next press.
     */
    @Override
    public void onBackPressed() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Switches panes by swapping the two tabs' backgrounds, text colors and top indicator
     * drawables and the visibility of detailContainer and mailListView; each switch is also
     * tracked.
     */
    RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == detailTab.getId()) {
                TrackUtil.track(getString(R.string.track_contact_tab_detail));
                showDetail = true;
                detailTab.setBackgroundResource(R.color.white);
                detailTab.setTextColor(getResources().getColor(R.color.alm_contact_operate));
                detailContainer.setVisibility(View.VISIBLE);
                interMailTab.setBackgroundResource(R.color.white);
                interMailTab.setTextColor(getResources().getColor(R.color.alm_contact_tab_black));
                Drawable drawable = getResources().getDrawable(R.drawable.alm_contact_tab_top);
                detailTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                drawable = getResources().getDrawable(R.drawable.alm_contact_tab_null);
                interMailTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mailListView.setVisibility(View.GONE);
                // The no-mail tip belongs to the mail pane only.
                noExchangeTipView.setVisibility(View.GONE);
            } else if (checkedId == interMailTab.getId()) {
                TrackUtil.track(getString(R.string.track_contact_tab_email));
                showDetail = false;
                interMailTab.setBackgroundResource(R.color.alm_white_color);
                interMailTab.setTextColor(getResources().getColor(R.color.alm_contact_operate));

                detailTab.setBackgroundResource(R.color.white);
                detailTab.setTextColor(getResources().getColor(R.color.alm_contact_tab_black));

                Drawable drawable = getResources().getDrawable(R.drawable.alm_contact_tab_top);
                interMailTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                drawable = getResources().getDrawable(R.drawable.alm_contact_tab_null);
                detailTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mailListView.setVisibility(View.VISIBLE);
                detailContainer.setVisibility(View.GONE);
                // Unlike onLoadFinished, this shows the tip whenever the loader found no mail,
                // whatever rawContactId and blacked are.
                if (noExchangeContact) {
                    noExchangeTipView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Loads the mail exchanged with this contact; it starts only from eventHandler code
     * CHECK_CONTACT_FAVORITE, with loader id 1.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Matches messages of emailAccount whose fromList contains email, or whose fromList
            // contains emailAccount.h and toList contains email; the % on both sides makes each
            // LIKE a substring match, newest first.
            String accountId = emailAccount.ae + "";
            String[] selectionArgs = {"%" + email + "%", "%" + emailAccount.h + "%", "%" + email + "%"};
            CursorLoader cursorLoader = new MessagesAdapter.MessagesCursorLoader(getApplicationContext(),
                    Long.valueOf(accountId),
                    "(fromList like ? or (fromList like ? and toList like ?))", selectionArgs, "timeStamp DESC");
            // Bursts of provider changes reach onLoadFinished at most once every 500 ms.
            cursorLoader.setUpdateThrottle(500L);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The loader is a MessagesCursorLoader, so its cursor is cast to MessagesAdapter's
            // MessageListCursor type before the swap.
            MessagesAdapter.MessageListCursor cursor = (MessagesAdapter.MessageListCursor) data;
            messagesAdapter.swapCursor(cursor);
            mailListView.setAdapter(messagesAdapter);

            // A null or empty result marks the contact as having no mail; the tip appears now only
            // if the mail tab is open and the contact is unsaved (rawContactId 0) or blacked.
            if (cursor == null || cursor.getCount() == 0) {
                noExchangeContact = true;
                if ((noExchangeContact && rawContactId == 0) || (noExchangeContact && blacked)) {
                    if (!showDetail) {
                        noExchangeTipView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor on reset so the adapter holds no rows from a closed cursor.
            messagesAdapter.swapCursor(null);
        }

    };

    /**
     * Columns read from view_data rows: data2 holds the type passed to the MimeTypeContract label
     * lookups, and data1 to data5 carry the values picked per mimetype in CONTACT_COMPANYINFO.
     */
    final String[] contactProjection = new String[] {"_id", "raw_contact_id", "is_primary",
            "data_version", "mimetype", "display_name", "has_email_address",
            "has_phone_number", "data1",
            "data2", // type
            "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "data11",
            "data12", "data13", "data14", "data15", "is_user_contact",
            "contact_type", "default_email"};

    /**
     * Codes posted by the load tasks: 1000 from LoadByRawContactIdTask, 1001 from LoadByEmailTask,
     * 1002 from CheckContactExistTask.
     */
    private static final int RAW_CONTACT_LOADED = 1000;
    private static final int LOAD_BY_RAW_CONTACT_ID = 1001;
    private static final int CHECK_CONTACT_FAVORITE = 1002;

    /**
     * Finds not-deleted email rows equal to the address in this account with contact_type 14.
     * LOAD_BY_RAW_CONTACT_ID uses only the raw_contact_id of the first row and closes the cursor.
     */
    final class LoadByEmailTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String[] selectionArgs = new String[] {email, "vnd.android.cursor.item/email_v2", accountName,};
            String selectionClause = "data1=? AND mimetype=? AND account_name=? AND contact_type=14 AND deleted=0";
            cursor = getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "view_data"),
                    contactProjection, selectionClause, selectionArgs, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            eventHandler.sendEmptyMessage(LOAD_BY_RAW_CONTACT_ID);
        }
    }

    /**
     * Loads every data row of rawContactId, one per email, phone, name, organization, note and so
     * on. The rows are walked only when the company info answer arrives, so the cursor stays open
     * until CONTACT_COMPANYINFO closes it.
     */
    final class LoadByRawContactIdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Uri uri = Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "view_data");
            // rawContactId is a long concatenated into the selection; only the account name is
            // bound as an argument.
            String selection = "raw_contact_id=" + rawContactId + " AND account_name=? AND deleted=0";
            String[] selectionArgs = {accountName};
            cursor = getContentResolver().query(uri, contactProjection, selection, selectionArgs, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            eventHandler.sendEmptyMessage(RAW_CONTACT_LOADED);
        }
    }

    /**
     * Sets blacked to true when any raw contact with contact_type 16 has a default_email equal to
     * one of the collected addresses; 16 is the type saveContactEmails adds to or removes from.
     */
    final class CheckContactExistTask extends AsyncTask<Void, Void, Boolean> {
        private String[] selectionArgs;

        /**
         * Runs on the main thread, so emails changes there before the worker builds the query.
         * With an empty email, selectionArgs stays null and the result is false even if emails
         * holds addresses.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!TextUtils.isEmpty(email)) {
                if (!emails.contains(email)) {
                    emails.add(email);
                }
                selectionArgs = emails.toArray(new String[emails.size()]);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isContain = false;
            if (selectionArgs != null) {
                String selectionClause = "";

                // The clause gets one placeholder per list entry. For two entries it becomes
                // "contact_type=16 AND (default_email=? OR default_email=?)", and a copy of the
                // list supplies the arguments.
                for (int i = 0; i < selectionArgs.length; i++) {
                    selectionClause += "default_email=?";
                    if (i != selectionArgs.length - 1) {
                        selectionClause += " OR ";
                    }
                }
                selectionClause = "contact_type=16 AND (" + selectionClause + ")";
                Uri uri = Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "raw_contacts");
                String[] projection = new String[] {"default_email"};
                Cursor cur = getContentResolver().query(
                        uri,
                        projection,
                        selectionClause,
                        selectionArgs,
                        null);
                // Any first row is enough; its value is not read.
                if (cur != null && cur.moveToFirst()) {
                    isContain = true;
                }
                if (cur != null) {
                    cur.close();
                }
            }

            return isContain;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The query result replaces any earlier blacked value before CHECK_CONTACT_FAVORITE
            // applies it.
            blacked = result;
            eventHandler.sendEmptyMessage(CHECK_CONTACT_FAVORITE);
        }

    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so every
     * result below runs there. Codes: 3000 device contact loaded, 1000 raw contact rows loaded,
     * 1001 email lookup done, 1002 blacked check done, 2000–2004 controller callbacks.
     */
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Builds the rows for a device contact from phoneEntries and emailEntries,
                // replacing whatever detailContainer held.
                case 3000:
                    detailLoading.setVisibility(View.GONE);
                    contentLoaded = true;
                    detailContainer.removeAllViews();
                    // Phones are deduplicated by number: with numbers A, B, A only two rows are
                    // added, each labelled by its first occurrence.
                    if (phoneEntries != null && phoneEntries.size() > 0) {
                        HashMap<String, String> phones = new HashMap<String, String>();
                        for (PhoneEntry phone : phoneEntries) {
                            if (!phones.containsKey(phone.getValue())) {
                                phones.put(phone.getValue(), phone.getValue());
                                detailContainer.addContactRow(phone.getLabel(), phone.getValue(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                            }
                        }
                    }
                    // The first email gets no row: it becomes the header address and the screen's
                    // email, and its photo is loaded by address when the device has none (photoId
                    // 0). Later emails get rows, skipping any address already seen, the first
                    // included.
                    if (emailEntries != null && emailEntries.size() > 0) {
                        HashMap<String, String> emails = new HashMap<String, String>();
                        int index = 0;
                        for (LabeledEntry email : emailEntries) {
                            index++;
                            if (index == 1) {
                                emails.put(email.value, email.value);
                                companyView.setVisibility(View.VISIBLE);
                                companyView.setText(email.value);
                                ContactDetailActivity.this.email = email.value;
                                if (photoId == 0) {
                                    ContactController.getInstance(ContactDetailActivity.this).loadPhoto(photoView, ContactDetailActivity.this.email, 60);
                                }
                            } else {
                                if (!emails.containsKey(email.value)) {
                                    emails.put(email.value, email.value);
                                    detailContainer.addContactRow(email.label, email.value, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                }
                            }
                        }
                    }
                    // With no phone and no second email, a single no-content header replaces the
                    // rows.
                    if (detailContainer.getItemCount() == 0) {
                        detailContainer.removeAllViews();
                        detailContainer.addHeader(getString(R.string.no_content_more));
                    }
                    break;
                // The rows are parsed later in CONTACT_COMPANYINFO. Here the company info request
                // starts and the favorite icon shows the favorated state, since the contact exists
                // in the provider.
                case RAW_CONTACT_LOADED:
                    contactController.requestCompanyInfo(email, contactCallback);
                    favoriteButton.setImageResource(R.drawable.alm_contact_favorated);
                    break;
                // A matching row gives the saved contact's rawContactId and continues on the
                // raw-contact path; no match leaves the contact unsaved and goes straight to
                // company info and the blacked check.
                case LOAD_BY_RAW_CONTACT_ID:
                    if (cursor != null && cursor.moveToFirst()) {
                        rawContactId = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));
                        cursor.close();
                        // Once contentLoaded is true, for example when ADD_SUCCESS calls
                        // loadContactByEmail again after a favorite add, this step only refreshes
                        // rawContactId and keeps the rows on screen.
                        if (!contentLoaded) {
                            LoadByRawContactIdTask loadByRawContactIdTask = new LoadByRawContactIdTask();
                            if (Build.VERSION.SDK_INT <= 12) {
                                loadByRawContactIdTask.execute();
                            } else {
                                loadByRawContactIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    } else {
                        // Unsaved contact: only company info can fill the details, and the header
                        // keeps the address.
                        contactController.requestCompanyInfo(email, contactCallback);
                        companyView.setVisibility(View.VISIBLE);
                        companyView.setText(email);
                        pendingLoad = false;
                        if (!blacked) {
                            CheckContactExistTask avatorUriTask = new CheckContactExistTask();
                            if (Build.VERSION.SDK_INT <= 12) {
                                avatorUriTask.execute();
                            } else {
                                avatorUriTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            // A contact already marked blacked skips the check; its address goes
                            // into emails so the menu's toggle can remove it.
                            emails.add(email);
                            photoView.setImageResource(R.drawable.alm_contact_blacked);
                            favoriteButton.setVisibility(View.GONE);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                // Only the favorite button (operation 2) shows progress; menu actions show none.
                case 2000:
                    if (operation == 2) {
                        loadingDialog = DialogUtil.createProgressDialog(ContactDetailActivity.this,
                                getString(R.string.alm_add_contact));
                        loadingDialog.show();
                    }
                    break;
                // For the favorite button, success flips the saved state. A saved contact
                // (rawContactId above 0) was just deleted, so the id is cleared. An unsaved one
                // was just added, so the email lookup runs again to fetch its new rawContactId.
                case ADD_SUCCESS:
                    if (operation == 2) {
                        if (rawContactId > 0) {
                            rawContactId = 0;
                            favoriteButton.setImageResource(R.drawable.alm_contact_favorate);
                        } else {
                            loadContactByEmail();
                            favoriteButton.setImageResource(R.drawable.alm_contact_favorated);
                        }
                        // The progress dialog is dismissed 500 ms later from a Timer task.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }, 500);
                    } else {
                        // Any other operation ends with a toast and leaves the screen.
                        ToastUtils.showToast(getString(R.string.contact_black_user_ok));
                        onBackPressed();
                    }
                    break;
                case OPERATION_ERROR:
                    ToastUtils.showToast((String) msg.obj);
                    // A failed menu action leaves the screen. A failed favorite action closes the
                    // progress dialog and keeps rawContactId, so the button matches the saved
                    // state.
                    if (operation == 1) {
                        onBackPressed();
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        favoriteButton.setImageResource(rawContactId > 0 ? R.drawable.alm_contact_favorated
                                : R.drawable.alm_contact_favorate);
                    }
                    break;
                // Company fields come first, each added only when non-empty; then, for a saved
                // contact, the rows in cursor from LoadByRawContactIdTask are appended after them.
                case CONTACT_COMPANYINFO:
                    detailLoading.setVisibility(View.GONE);
                    contentLoaded = true;
                    ContactCompanyInfo companyInfo = (ContactCompanyInfo) msg.obj;
                    if (companyInfo != null) {
                        if (!TextUtils.isEmpty(companyInfo.getName())) {
                            detailContainer.addContactRowText("姓名", companyInfo.getName());
                        }
                        if (!TextUtils.isEmpty(companyInfo.getNickName())) {
                            detailContainer.addContactRowText("花名", companyInfo.getNickName());
                        }
                        if (!TextUtils.isEmpty(companyInfo.getMobile())) {
                            detailContainer.addContactRow(MimeTypeContract.Phone.getLabel(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ContactDetailActivity.this), companyInfo.getMobile(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        }
                        if (!TextUtils.isEmpty(companyInfo.getDepartmentName())) {
                            detailContainer.addContactRowText("部门", companyInfo.getDepartmentName());
                        }
                        if (!TextUtils.isEmpty(companyInfo.getWorkNo())) {
                            detailContainer.addContactRowText("工号", companyInfo.getWorkNo());
                        }
                        if (!TextUtils.isEmpty(companyInfo.getJobTitle())) {
                            detailContainer.addContactRowText("职位", companyInfo.getJobTitle());
                        }
                        if (!TextUtils.isEmpty(companyInfo.getIndirectPhone())) {
                            detailContainer.addContactRow(MimeTypeContract.Phone.getLabel(21, ContactDetailActivity.this), companyInfo.getIndirectPhone(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        }
                    }
                    // Only a saved contact has rows to parse; on the unsaved path the cursor was
                    // already closed in LOAD_BY_RAW_CONTACT_ID.
                    if (rawContactId > 0) {
                        if (cursor != null) {
                            int index = 0;
                            boolean isPrimary;
                            // The cursor is fresh from the query and starts before the first row,
                            // so moveToNext visits each row once.
                            while (cursor.moveToNext()) {
                                // The last row's default_email wins. It fills email only when the
                                // screen had no address, as with the empty string that
                                // startWithContactAndPhoto stores for a null email.
                                defaultEmail = cursor.getString(cursor.getColumnIndex("default_email"));
                                if (TextUtils.isEmpty(email)) {
                                    email = defaultEmail;
                                }
                                userContact = cursor.getInt(cursor.getColumnIndex("is_user_contact")) == 1;
                                final String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                                String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                                String data2 = cursor.getString(cursor.getColumnIndex("data2"));
                                String data3 = cursor.getString(cursor.getColumnIndex("data3"));
                                String data4 = cursor.getString(cursor.getColumnIndex("data4"));
                                String data5 = cursor.getString(cursor.getColumnIndex("data5"));
                                isPrimary = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
                                // The primary email goes into the header and other emails become
                                // rows; every address is collected for the blacked toggle.
                                if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
                                    if (isPrimary) {
                                        companyView.setVisibility(View.VISIBLE);
                                        companyView.setText(data1);
                                    } else {
                                        detailContainer.addContactRow(MimeTypeContract.Email2.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data1, mimeType);
                                    }
                                    emails.add(data1);
                                } else if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
                                    detailContainer.addContactRow(MimeTypeContract.Phone.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data1, mimeType);
                                } else if (mimeType.equals("vnd.android.cursor.item/name")) {
                                    // A name from the intent wins; data3 is used only when none
                                    // was passed.
                                    if (TextUtils.isEmpty(displayName)) {
                                        displayName = data3;
                                    }
                                    nameView.setVisibility(View.VISIBLE);
                                    nameView.setText(displayName);
                                    detailContainer.setTitle(displayName);
                                }
                                else if (mimeType.equals("vnd.android.cursor.item/organization")) {
                                    // Organization rows take their label from data2, which also
                                    // picks the value column: type 4 shows data5, type 5 shows
                                    // data4, and any other type shows data1.
                                    index++;
                                    if (data2.equals(Integer.toString(3)) && index == 1) {
                                        detailContainer.addContactRowText(MimeTypeContract.Organization.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data1);
                                    } else if(data2.equals(Integer.toString(4))){
                                        detailContainer.addContactRowText(MimeTypeContract.Organization.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data5);
                                    } else if(data2.equals(Integer.toString(5))){
                                        detailContainer.addContactRowText(MimeTypeContract.Organization.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data4);
                                    }
                                    else {
                                        detailContainer.addContactRowText(MimeTypeContract.Organization.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data1);
                                    }
                                } else if (mimeType.equals("vnd.android.cursor.item/note")) {
                                    // A note fills the remark line under the name instead of
                                    // adding a detail row.
                                    remarkView.setText(data1);
                                    remarkView.setVisibility(View.VISIBLE);
                                } else if (mimeType.equals("vnd.android.cursor.item/im")) {
                                    detailContainer.addContactRowText(MimeTypeContract.Im.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data5);
                                } else if (mimeType.equals("vnd.android.cursor.item/date")) {
                                    detailContainer.addContactRowText(MimeTypeContract.Event.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data1);
                                } else if (mimeType.equals("vnd.android.cursor.item/website")) {
                                    detailContainer.addContactRowText(MimeTypeContract.Website.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data1);
                                }
                                else if (mimeType.equals("vnd.android.cursor.item/postal-address_v2")) {
                                    detailContainer.addContactRowText(MimeTypeContract.PostalAddress.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data1);
                                } else if(mimeType.equals("vnd.android.cursor.item/community")){
                                    detailContainer.addContactRowText(MimeTypeContract.SocialSite.getLabel(Integer.parseInt(data2), ContactDetailActivity.this), data1);
                                }
                            }
                        }
                        if (detailContainer.getItemCount() == 0) {
                            detailContainer.removeAllViews();
                            detailContainer.addHeader(getString(R.string.no_content_more));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // The blacked check runs after parsing, so emails already holds every
                        // address of the contact.
                        if (!blacked) {
                            CheckContactExistTask avatorUriTask = new CheckContactExistTask();
                            if (Build.VERSION.SDK_INT <= 12) {
                                avatorUriTask.execute();
                            } else {
                                avatorUriTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            emails.add(email);
                            photoView.setImageResource(R.drawable.alm_contact_blacked);
                            favoriteButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (detailContainer.getItemCount() == 0) {
                            detailContainer.removeAllViews();
                            detailContainer.addHeader(getString(R.string.no_content_more));
                        }
                    }
                    break;
                // Last step of the email and raw-contact paths: starts the mail loader, which is
                // reused if id 1 already exists, then applies the blacked photo and hides the
                // favorite button.
                case CHECK_CONTACT_FAVORITE:
                    getSupportLoaderManager().initLoader(1, null, loaderCallbacks);
                    if (blacked) {
                        photoView.setImageResource(R.drawable.alm_contact_blacked);
                        favoriteButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * Handles only what=0 from refreshAdapterDelayed; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler delayedHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    messagesAdapter.selectedId = -1;
                    mailListView.setAdapter(messagesAdapter);
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Posts what=0 with a 300 ms delay; delayedHandler then clears the selection (selectedId -1)
     * and sets the adapter again.
     */
    private void refreshAdapterDelayed() {
        Message msg = new Message();
        msg.what = 0;
        delayedHandler.sendMessageDelayed(msg, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer returns the id of the message it showed; that row stays selected until the
        // delayed refresh clears it.
        if (resultCode == RESULT_OK) {
            long messageId = data.getLongExtra("messageId", -1);
            messagesAdapter.selectedId = messageId;

            refreshAdapterDelayed();
        }
    }

    /**
     * Rows are SlideItemView wrappers around a MessageListItem, and id is the message id. The
     * click highlights the row, opens MessageViewActivity for a result with request code 0 and
     * this contact's address, and marks the mail read through the model by its threadKey.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SlideItemView slideItemView = (SlideItemView) view;
        MessageListItem messageList = (MessageListItem) slideItemView.getContentView();
        messageList.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
        messagesAdapter.selectedId = id;
        messagesAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, MessageViewActivity.class);
        intent.putExtra("ACCOUNT_ID", emailAccount.ae);
        intent.putExtra("MAILBOX_ID", -1);
        intent.putExtra("MESSAGE_ID", id);
        intent.putExtra("contact_address", email);
        intent.putExtra("from", 1);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
        ModelManager.getInstance(getApplicationContext()).getMailItemModel().modifyMailItemReadByServerId(messageList.threadKey, true);
    }

    /**
     * Reads the phone numbers and email addresses of contactId from the system Contacts provider
     * into phoneEntries and emailEntries, then posts 3000. The entries are appended, never
     * cleared.
     */
    final class LoadLocalContactTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
            Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            String phoneNumber;
            int index = 0;
            // The column index is looked up only when there are rows; with none the loop never
            // reads it.
            if (phoneCursor.getCount() > 0) {
                index = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            }
            while (phoneCursor.moveToNext()) {
                phoneNumber = phoneCursor.getString(index);
                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                // The numeric type is turned into a label here on the worker thread, so code 3000
                // only places strings.
                phoneEntries.add(new PhoneEntry(MimeTypeContract.Phone.getLabel(type, ContactDetailActivity.this), phoneNumber));
                Log.i("localcontact", "localcontact phone type=" + type);
            }
            phoneCursor.close();
            projection = new String[] {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};
            Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId, null, null);
            // index is reused for the email DATA column, looked up the same way.
            if (emailCursor.getCount() > 0) {
                index = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            }
            String eamil;
            while (emailCursor.moveToNext()) {
                eamil = emailCursor.getString(index);
                int type = emailCursor.getInt(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                Log.i("localcontact", "localcontact email type=" + type);
                emailEntries.add(new LabeledEntry(MimeTypeContract.Email2.getLabel(type, ContactDetailActivity.this), eamil));
            }
            emailCursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Message message = new Message();
            message.what = 3000;
            eventHandler.sendMessage(message);
        }
    }

    /**
     * Handles the header buttons; the more menu and favorite actions report back through
     * contactCallback and eventHandler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_email:// 发送email

                // Without an address there is nothing to compose to, so only a toast is shown.
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showToast("没有邮箱可发送");
                    return;
                }

                // Opens compose addressed to this contact's email and display name.
                MessageCompose.startCompose(ContactDetailActivity.this,
                        com.android.emailcommon.mail.a.c(new com.android.emailcommon.mail.a[] {new com.android.emailcommon.mail.a(email, displayName)}),
                        com.android.emailcommon.provider.Account.e(this));
                break;
            case R.id.back:
                onBackPressed();
                break;
            // The menu is rebuilt on every tap, so its items follow the current rawContactId,
            // userContact and blacked values.
            case R.id.more:
                TrackUtil.track(getString(R.string.track_contact_more));
                final ActionMenu menu = new ActionMenu(this, moreButton);
                final String blackTitle;
                if (blacked) {
                    blackTitle = getString(R.string.contact_unblack_user);
                } else {
                    blackTitle = getString(R.string.contact_black_user);
                }
                // A saved contact gets modify or add, the blacked toggle and delete; an unsaved
                // one gets add with the address prefilled, and the blacked toggle.
                if (rawContactId > 0) {
                    menu.addItem(userContact ? getString(R.string.contact_modify_user)
                            : getString(R.string.contact_add_user), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackUtil.track(getString(R.string.track_contact_modify));
                            menu.dismiss();
                            ContactAddActivity.startContactEdit(ContactDetailActivity.this, rawContactId, userContact);
                        }
                    });
                    menu.addItem(blackTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackUtil.track(getString(R.string.track_contact_black));
                            // With operation 1, success shows a toast and leaves the screen, and
                            // an error leaves after its toast.
                            operation = 1;
                            menu.dismiss();
                            saveContactEmails(emails);
                        }
                    });
                    menu.addItem(getString(R.string.contact_delete_user), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackUtil.track(getString(R.string.track_contact_delete));
                            operation = 1;
                            menu.dismiss();
                            contactController.deleteContact(account.getId(), rawContactId, contactCallback);
                        }
                    });
                } else {
                    menu.addItem(getString(R.string.contact_add_user), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackUtil.track(getString(R.string.track_contact_save));
                            menu.dismiss();
                            ContactAddActivity.startContactAddWithEmail(ContactDetailActivity.this, displayName, email);
                        }
                    });
                    menu.addItem(blackTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackUtil.track(getString(R.string.track_contact_black));
                            operation = 1;
                            menu.dismiss();
                            saveContactEmails(emails);
                        }
                    });
                }
                moreMenu = menu;
                moreMenu.show();
                break;
            // Works as a save or remove switch. A saved contact asks for confirmation and is then
            // deleted, and an unsaved one is added at once. Operation 2 routes progress and
            // results to the favorite branches of eventHandler.
            case R.id.contact_favorite:
                // Both adding and deleting need an address; the check returns before operation is
                // changed.
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showWarning("邮箱地址为空");
                    return;
                }
                operation = 2;
                if (rawContactId > 0) {
                    TrackUtil.track(getString(R.string.track_contact_detail_delete));
                    final CustomDialog contactDeleteDialog = new CustomDialog(this);
                    contactDeleteDialog.setTitleText(getString(R.string.alm_contact_delete_title));
                    contactDeleteDialog.setPositiveButton(getString(R.string.alm_contact_delete_positive), new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            ContactController.getInstance(ContactDetailActivity.this).deleteContact(account.getId(), rawContactId, contactCallback);
                            contactDeleteDialog.dismissDialog();
                        }
                    });
                    contactDeleteDialog.setNegativeButton(getString(R.string.alm_contact_delete_negative), new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            contactDeleteDialog.dismissDialog();
                        }
                    });
                    contactDeleteDialog.showDialog();
                } else {
                    TrackUtil.track(getString(R.string.track_contact_detail_save));
                    ContactController.getInstance(ContactDetailActivity.this).addContact(email, displayName, contactCallback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts LoadByRawContactIdTask; its result arrives as RAW_CONTACT_LOADED.
     */
    private void loadByRawContactId() {
        LoadByRawContactIdTask loadByRawContactIdTask = new LoadByRawContactIdTask();
        if (Build.VERSION.SDK_INT <= 12) {
            loadByRawContactIdTask.execute();
        } else {
            loadByRawContactIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Starts LoadByEmailTask, from onCreate for type 101 and again after a favorite add to pick up
     * the new rawContactId.
     */
    private void loadContactByEmail() {
        LoadByEmailTask emailTask = new LoadByEmailTask();
        if (Build.VERSION.SDK_INT <= 12) {
            emailTask.execute();
        } else {
            emailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Toggles the collected emails in type 16: removed when blacked, added otherwise. The
     * controller answers through contactCallback, and the operation the menu set decides the
     * follow-up.
     */
    private synchronized void saveContactEmails(ArrayList<String> emails) {
        if (blacked) {
            contactController.removeEmailsFromType(emails, 16, account.getId(), contactCallback);
        } else {
            contactController.addEmailsToType(account, emails, 16, contactCallback);
        }
    }

    /**
     * The slide gesture is allowed from any starting point.
     */
    @Override
    public final boolean canSlide(float originX, float originY) {
        return true;
    }

    @Override
    public final void onSlideStart() {
    }

    /**
     * A finished slide of the SlideView acts like the back button, so an open more menu is
     * dismissed instead of closing the screen.
     */
    @Override
    public void onViewDissmissed(View view) {
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }
}
