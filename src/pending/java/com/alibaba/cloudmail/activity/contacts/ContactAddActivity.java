/*
 * Shows a screen that creates a new contact or edits an existing one in the app's own contacts
 * provider. In edit mode a background query loads the contact's data rows, and the handler spreads
 * them over the item views and text fields. Saving runs as a chain of steps: a background account
 * lookup, then validation on the main thread that builds one ContentValues per data row plus a
 * contact-level row, then a background duplicate-email query, and last an add or update through
 * ContactController. Each background task reports back only by posting a numeric message to the
 * shared handler, and the handler's cases start each next step.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.alimei.contacts.model.Account;
import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.activity.setup.LabelOption;
import com.alibaba.cloudmail.contacts.ContactAccounts;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.util.AndroidVersion;
import com.alibaba.cloudmail.util.ToastUtils;
import com.alibaba.cloudmail.view.ContactItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Also acts as the SlideView callback, so dismissing the slide view closes the screen the same way
 * the back key does.
 */
public class ContactAddActivity extends com.alibaba.cloudmail.activity.contacts.ContactsBaseActivity implements View.OnClickListener,
        SlideView.Callback {
    /**
     * Columns requested from the provider's view_data table when loading a contact; the 1003
     * handler case reads mimetype and data1 to data5 from them by column name.
     */
    final String[] projection = {"_id", "raw_contact_id", "is_primary", "data_version", "mimetype",
            "display_name", "has_email_address", "has_phone_number", "data1", "data2", "data3",
            "data4", "data5", "data6", "data7", "data8", "data9", "data10", "data11", "data12",
            "data13", "data14", "data15", "is_user_contact", "contact_type"};
    /**
     * Receives the outcome of addContact or updateContact and turns it into a handler message.
     */
    private com.alibaba.cloudmail.contacts.ContactCallback callback = new ContactAddActivity.SaveCallback();
    /**
     * Opened by LoadContactTask on a worker thread, then read and closed by the handler's 1003
     * case on the main thread.
     */
    private Cursor dataCursor;
    /**
     * Positive only in edit mode. The default of zero means a new contact: it selects addContact
     * over updateContact and leaves the duplicate-email query without its own-row exclusion.
     */
    private long contactId;
    private String accountName;
    private boolean isUserContact;
    private TextView titleView;
    private ContactItemView mailboxView;
    private ContactItemView phoneView;
    private ContactItemView organizationView;
    private ContactItemView imView;
    private ContactItemView postalView;
    private ContactItemView dateView;
    private ContactItemView websiteView;
    private ContactItemView communityView;
    private SlideView slideView;
    private ImageView cancelView;
    private ImageView photoView;
    private EditText nameEdit;
    private EditText orgNameEdit;
    private EditText remarkEdit;
    private TextView saveTipView;
    private RelativeLayout saveContainer;
    /**
     * Contact-level row built at the end of saveContact and passed, with valuesList, to the
     * controller in the 1004 case.
     */
    private ContentValues contactValues;
    /**
     * One ContentValues per data row (name, emails, phones and so on), rebuilt from scratch on
     * every save attempt.
     */
    private ArrayList<ContentValues> valuesList;
    /**
     * Distinct valid emails collected by checkEmails. CheckEmailTask then appends the email
     * mimetype as the last query argument, so the list only holds emails again after the next
     * saveContact rebuilds it.
     */
    private ArrayList<String> emailList;
    private String nameText;
    private String orgNameText;
    private String remarkText;
    /**
     * Value of the first mailbox row, stored as default_email on the contact row.
     */
    private String firstEmail;
    /**
     * Scratch references, reused by checkEmails and addItemValues for whichever row they are
     * reading.
     */
    private Spinner typeSpinner;
    private EditText valueEdit;
    private ContactController contactController;
    private Account account;
    /**
     * Reset by saveContact before each checkEmails call; together with emailRepeated it picks
     * which toast explains a failed email check.
     */
    private boolean emailValid = true;
    /**
     * Set from CheckEmailTask's result and read by the 1004 case to block the save.
     */
    private boolean emailExists;
    private boolean emailRepeated;
    /**
     * Created while the activity is constructed, so messages are handled on the main thread. That
     * is where the views are touched and the next step of the save or load chain is started.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                // Posted by LoadAccountTask once the account lookup has finished, so account is
                // already filled in when validation starts.
                case 1000:
                    ContactAddActivity.this.saveContact();
                    break;
                // Posted by SaveCallback.onSuccess. The result is set only when a user contact was
                // edited; every path then shows a toast and closes the screen.
                case 1002:
                    if (ContactAddActivity.this.contactId > 0L) {
                        if (ContactAddActivity.this.isUserContact) {
                            ToastUtils.show(ContactAddActivity.this.getString(R.string.contact_update_user_ok));
                            ContactAddActivity.this.setResult(-1);
                        } else {
                            ToastUtils.show(ContactAddActivity.this.getString(R.string.contact_add_user_ok));
                        }
                    } else {
                        ToastUtils.show(ContactAddActivity.this.getString(R.string.contact_add_user_ok));
                    }

                    ContactAddActivity.this.onBackPressed();
                    break;
                // Posted by LoadContactTask. Each data row is routed by mimetype to the matching
                // view, and data2 gives the row's type label.
                case 1003:
                    if (ContactAddActivity.this.dataCursor != null) {
                        while (ContactAddActivity.this.dataCursor.moveToNext()) {
                            int type = ContactAddActivity.this.dataCursor.getInt(ContactAddActivity.this.dataCursor.getColumnIndex("data2"));
                            String value = ContactAddActivity.this.dataCursor.getString(ContactAddActivity.this.dataCursor.getColumnIndex("data1"));
                            String mime = ContactAddActivity.this.dataCursor.getString(ContactAddActivity.this.dataCursor.getColumnIndex("mimetype"));
                            if (mime.equals("vnd.android.cursor.item/email_v2")) {
                                // The view starts with one empty row, so the first value fills it
                                // and later values add rows. For example, two emails give one
                                // setFirstValue call and one addRow call.
                                if (ContactAddActivity.this.mailboxView.getItemCount() == 1 && !ContactAddActivity.this.mailboxView.isValueSet()) {
                                    ContactAddActivity.this.mailboxView.setFirstValue(type, value);
                                    // Only the email that fills the first row is used to load the
                                    // avatar.
                                    ContactController.getInstance(ContactAddActivity.this).loadAvatar(ContactAddActivity.this.photoView, value, 60);
                                } else {
                                    ContactAddActivity.this.mailboxView.addRow(type, value);
                                }
                            } else if (mime.equals("vnd.android.cursor.item/phone_v2")) {
                                if (ContactAddActivity.this.phoneView.getItemCount() == 1 && !ContactAddActivity.this.phoneView.isValueSet()) {
                                    ContactAddActivity.this.phoneView.setFirstValue(type, value);
                                } else {
                                    ContactAddActivity.this.phoneView.addRow(type, value);
                                }
                            } else if (mime.equals("vnd.android.cursor.item/name")) {
                                ContactAddActivity.this.nameEdit.setText(ContactAddActivity.this.dataCursor.getString(ContactAddActivity.this.dataCursor.getColumnIndex("data3")));
                            } else if (mime.equals("vnd.android.cursor.item/organization")) {
                                // Organization rows of type 4 keep their value in data5 and type 5
                                // in data4; addItemValues writes them back to the same columns.
                                if (type == 4) {
                                    value = ContactAddActivity.this.dataCursor.getString(ContactAddActivity.this.dataCursor.getColumnIndex("data5"));
                                } else if (type == 5) {
                                    value = ContactAddActivity.this.dataCursor.getString(ContactAddActivity.this.dataCursor.getColumnIndex("data4"));
                                }
                                // The first type-3 organization value fills the separate
                                // organization-name field; any further type-3 values become rows
                                // in organizationView.
                                if (type == 3) {
                                    if (ContactAddActivity.this.orgNameEdit.getText().toString().length() > 0) {
                                        if (ContactAddActivity.this.organizationView.getItemCount() == 1 && !ContactAddActivity.this.organizationView.isValueSet()) {
                                            ContactAddActivity.this.organizationView.setFirstValue(type, value);
                                        } else {
                                            ContactAddActivity.this.organizationView.addRow(type, value);
                                        }
                                    } else {
                                        ContactAddActivity.this.orgNameEdit.setText(value);
                                    }
                                } else if (ContactAddActivity.this.organizationView.getItemCount() == 1 && !ContactAddActivity.this.organizationView.isValueSet()) {
                                    ContactAddActivity.this.organizationView.setFirstValue(type, value);
                                } else {
                                    ContactAddActivity.this.organizationView.addRow(type, value);
                                }
                            } else if (mime.equals("vnd.android.cursor.item/note")) {
                                ContactAddActivity.this.remarkEdit.setText(value);
                            } else if (mime.equals("vnd.android.cursor.item/im")) {
                                // IM values are read from data5, the same column addItemValues
                                // writes them to.
                                String imValue = ContactAddActivity.this.dataCursor.getString(ContactAddActivity.this.dataCursor.getColumnIndex("data5"));
                                if (ContactAddActivity.this.imView.getItemCount() == 1 && !ContactAddActivity.this.imView.isValueSet()) {
                                    ContactAddActivity.this.imView.setFirstValue(type, imValue);
                                } else {
                                    ContactAddActivity.this.imView.addRow(type, imValue);
                                }
                            } else if (mime.equals("vnd.android.cursor.item/postal-address_v2")) {
                                // Postal, date, website and community values always add a new row
                                // rather than filling the first one.
                                ContactAddActivity.this.postalView.addRow(type, value);
                            } else if (mime.equals("vnd.android.cursor.item/date")) {
                                ContactAddActivity.this.dateView.addRow(type, value);
                            } else if (mime.equals("vnd.android.cursor.item/website")) {
                                ContactAddActivity.this.websiteView.addRow(type, value);
                            } else if (mime.equals("vnd.android.cursor.item/community")) {
                                ContactAddActivity.this.communityView.addRow(type, value);
                            }
                        }
                        // Closed once all rows have been consumed.
                        ContactAddActivity.this.dataCursor.close();
                    }
                    break;
                // Posted by CheckEmailTask. A duplicate email only shows a toast; otherwise the
                // contact is updated in edit mode or added as a new contact.
                case 1004:
                    if (ContactAddActivity.this.emailExists) {
                        ToastUtils.show(ContactAddActivity.this.getString(R.string.contact_add_repeat));
                    } else if (ContactAddActivity.this.contactId > 0L) {
                        ContactAddActivity.this.contactController.updateContact(ContactAddActivity.this.account.getId(), contactId, contactValues, valuesList, callback);
                    } else {
                        ContactAddActivity.this.contactController.addContact(ContactAddActivity.this.account, contactValues, valuesList, callback);
                    }
                    break;
            }

        }
    };

    /**
     * Opens an empty form for a new contact.
     */
    public static void startContactAdd(Context context) {
        context.startActivity(new Intent(context, ContactAddActivity.class));
    }

    /**
     * Opens a new-contact form with the name and first email already filled in.
     */
    public static void startContactAddWithEmail(Context context, String name, String email) {
        Intent intent = new Intent(context, ContactAddActivity.class);
        intent.putExtra("user_name", name);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    /**
     * Opens the form in edit mode; isUser decides the title and whether a result is set after
     * saving.
     */
    public static void startContactEdit(Context context, long id, boolean isUser) {
        Intent intent = new Intent(context, ContactAddActivity.class);
        intent.putExtra("contact_id", id);
        intent.putExtra("is_user_contact", isUser);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(ContactAddActivity.class.getSimpleName());

        setContentView(R.layout.alm_contact_add);
        titleView = (TextView) this.findViewById(R.id.top_title);
        mailboxView = (ContactItemView) this.findViewById(R.id.contact_mailbox);
        phoneView = (ContactItemView) this.findViewById(R.id.contact_phone);
        organizationView = (ContactItemView) this.findViewById(R.id.contact_organization);
        imView = (ContactItemView) this.findViewById(R.id.contact_im);
        postalView = (ContactItemView) this.findViewById(R.id.contact_postal);
        dateView = (ContactItemView) this.findViewById(R.id.contact_date);
        websiteView = (ContactItemView) this.findViewById(R.id.contact_website);
        communityView = (ContactItemView) this.findViewById(R.id.contact_community);
        slideView = (SlideView) this.findViewById(R.id.slide_view);
        slideView.setCallback(this);
        cancelView = (ImageView) this.findViewById(R.id.cancel);
        saveContainer = (RelativeLayout) this.findViewById(R.id.save_container);
        photoView = (ImageView) this.findViewById(R.id.contact_photo);
        nameEdit = (EditText) this.findViewById(R.id.nick_name);
        orgNameEdit = (EditText) this.findViewById(R.id.contact_org_name);
        remarkEdit = (EditText) this.findViewById(R.id.contact_remark);
        saveTipView = (TextView) this.findViewById(R.id.save_tip);
        // Every extra is optional. A missing contact_id leaves contactId at zero, which means a
        // new contact.
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("user_name")) {
                    nameEdit.setText(bundle.getString("user_name"));
                }

                if (bundle.containsKey("email")) {
                    // Fills the first mailbox row with type 2 and the passed address.
                    mailboxView.setFirstValue(2, bundle.getString("email"));
                }

                if (bundle.containsKey("is_user_contact")) {
                    isUserContact = bundle.getBoolean("is_user_contact");
                }

                if (bundle.containsKey("contact_id")) {
                    contactId = bundle.getLong("contact_id", 0);
                }
            }
        }

        saveTipView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        contactController = ContactController.getInstance(this);
        // Edit mode only: the account name restricts the load query, which runs off the main
        // thread and reports back through message 1003.
        if (contactId > 0L) {
            accountName = ContactAccounts.getAccountName(this);
            if (isUserContact) {
                titleView.setText(getString(R.string.contact_modify_user));
            }

            LoadContactTask loadTask = new LoadContactTask();
            // On API 12 and below execute() is used; newer versions name the thread pool
            // explicitly so the task does not wait behind other AsyncTasks on the default serial
            // executor.
            if (Build.VERSION.SDK_INT <= 12)
                loadTask.execute();
            else
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (AndroidVersion.getSdkVersion() > 9)
        	((ScrollView) findViewById(R.id.scrollview)).setOverScrollMode(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.save_tip:
                // Saving starts with the account lookup; its completion posts message 1000, which
                // runs saveContact.
                LoadAccountTask loadTask = new LoadAccountTask();
                if (Build.VERSION.SDK_INT <= 12)
                    loadTask.execute();
                else
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }

    }

    /**
     * Builds valuesList and contactValues from the form, then starts the duplicate-email check.
     * Any validation failure shows a toast and stops without saving.
     */
    private synchronized void saveContact() {
        valuesList = new ArrayList();
        nameText = nameEdit.getText().toString().trim();
        orgNameText = orgNameEdit.getText().toString().trim();
        remarkText = remarkEdit.getText().toString().trim();
        // The name is required; a blank name stops the save before anything else is built.
        if (TextUtils.isEmpty(nameText)) {
            ToastUtils.show(getString(R.string.contact_name_is_null));
        } else {
            ContentValues nameValues = new ContentValues();
            nameValues.put("mimetype", "vnd.android.cursor.item/name");
            nameValues.put("data3", nameText);
            valuesList.add(nameValues);
            emailList = new ArrayList();
            emailValid = true;
            emailRepeated = false;
            // Besides validating, this adds the email rows to valuesList right after the name row.
            boolean allEmailStored = checkEmails();
            if (allEmailStored) {
                addItemValues(phoneView, "vnd.android.cursor.item/phone_v2");
                if (!TextUtils.isEmpty(orgNameText)) {
                    ContentValues values = new ContentValues();
                    values.put("data1", orgNameText);
                    // Text typed in the organization-name field is always saved as an organization
                    // row of type 3 in data1.
                    values.put("data2", Integer.valueOf(3));
                    values.put("mimetype", "vnd.android.cursor.item/organization");
                    valuesList.add(values);
                }

                addItemValues(organizationView, "vnd.android.cursor.item/organization");
                addItemValues(imView, "vnd.android.cursor.item/im");
                addItemValues(postalView, "vnd.android.cursor.item/postal-address_v2");
                addItemValues(dateView, "vnd.android.cursor.item/date");
                addItemValues(websiteView, "vnd.android.cursor.item/website");
                addItemValues(communityView, "vnd.android.cursor.item/community");
                if (!TextUtils.isEmpty(remarkText)) {
                    ContentValues values = new ContentValues();
                    values.put("data1", remarkText);
                    values.put("mimetype", "vnd.android.cursor.item/note");
                    valuesList.add(values);
                }

                // is_user_contact is set only when editing. has_email_address is always true here,
                // because reaching this point needs at least one valid email.
                contactValues = new ContentValues();
                if (contactId > 0L)
                    contactValues.put("is_user_contact", true);
                contactValues.put("dirty", true);
                contactValues.put("display_name", nameText);
                contactValues.put("has_email_address", true);
                contactValues.put("default_email", firstEmail);
                // Based on how many phone rows exist, not on whether any of them holds a value.
                contactValues.put("has_phone_number", phoneView != null && phoneView.getRowIds() != null && phoneView.getRowIds().size() > 0);
                CheckEmailTask task = new CheckEmailTask();
                task.execute();
            } else if (emailRepeated) {
                ToastUtils.show(getString(R.string.contact_input_repeat));
            } else if (emailValid) {
                ToastUtils.show(getString(R.string.contact_first_mail_is_null));
            } else {
                ToastUtils.show(getString(R.string.contact_email_invalidate));
            }
        }
    }

    /**
     * Walks the mailbox rows in keySet order. It returns false if there are no rows, the first row
     * is empty, any non-empty value fails the pattern, or an address repeats; otherwise it returns
     * true. Empty rows after the first are skipped.
     */
    private boolean checkEmails() {
        if (mailboxView != null && mailboxView.getRowIds() != null && mailboxView.getRowIds().size() > 0) {
            ContentValues emailValues;
            int count = 0;
            for (Iterator iter = mailboxView.getRowIds().keySet().iterator(); iter.hasNext(); ) {
                int rowId = Integer.valueOf(iter.next().toString());
                // Each row's type spinner and value field are found by id offsets from the row id
                typeSpinner = (Spinner) findViewById(rowId + 2000);
                valueEdit = (EditText) findViewById(rowId + 3000);
                // Each spinner option holds its numeric type in LabelOption.value, which is stored
                // as data2.
                int type = (Integer) ((LabelOption) typeSpinner.getSelectedItem()).value;
                String value = valueEdit.getText().toString().trim();
                ++count;
                // Only the first row in iteration order is required; it also supplies firstEmail
                // and is the only row marked primary.
                if (count == 1 && TextUtils.isEmpty(value))
                    return false;
                if (count == 1)
                    firstEmail = value;
                if (!TextUtils.isEmpty(value)) {
                    Pattern regex = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
                    boolean valid = regex.matcher(value).matches();
                    if (valid) {
                        // Comparison is exact after trimming, so the same address typed twice in
                        // one form is reported as repeated.
                        if (!emailList.contains(value)) {
                            emailList.add(value);
                            emailValues = new ContentValues();
                            emailValues.put("mimetype", "vnd.android.cursor.item/email_v2");
                            emailValues.put("data1", value);
                            emailValues.put("data4", value);
                            emailValues.put("data2", Integer.toString(type));
                            if (count == 1)
                                emailValues.put("is_primary", true);
                            valuesList.add(emailValues);
                        } else {
                            emailRepeated = true;
                            return false;
                        }
                    } else {
                        // Marks the row being read as focusable and records that the failure was
                        // an invalid address, not a repeat.
                        valueEdit.setFocusable(true);
                        emailValid = false;
                        return false;
                    }
                }
            }

            return true;
        } else
            return false;

    }

    /**
     * Adds one ContentValues per non-empty row of the given view to valuesList, with the spinner
     * type as data2. The mimetype decides which data column gets the value.
     */
    private void addItemValues(ContactItemView itemView, String mimeType) {
        if (itemView != null && itemView.getRowIds() != null && itemView.getRowIds().size() > 0) {
            int count = 0;
            for (Iterator iter = itemView.getRowIds().keySet().iterator(); iter.hasNext(); ) {
                int rowId = Integer.valueOf(iter.next().toString());
                typeSpinner = (Spinner) findViewById(rowId + 2000);
                valueEdit = (EditText) findViewById(rowId + 3000);
                int type = (Integer) ((LabelOption) typeSpinner.getSelectedItem()).value;
                String value = valueEdit.getText().toString().trim();
                // Rows left empty produce no data row.
                if (!TextUtils.isEmpty(value)) {
                    ContentValues values = new ContentValues();
                    values.put("mimetype", mimeType);
                    values.put("data2", Integer.toString(type));
                    if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
                        values.put("data1", value);
                        values.put("data4", value);
                    } else if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
                        values.put("data1", value);
                        values.put("data4", value);
                        // The count only goes up for non-empty phone rows, so the first phone that
                        // was filled in becomes primary.
                        ++count;
                        if (count == 1)
                            values.put("is_primary", true);
                    } else if (mimeType.equals("vnd.android.cursor.item/organization")) {
                        // Types 3, 4 and 5 write to data1, data5 and data4, matching how the 1003
                        // case reads them back; any other type stores only the mimetype and type.
                        if (type == 3) {
                            values.put("data1", value);
                        } else {
                            if (type == 4) {
                                values.put("data5", value);
                            } else if (type == 5) {
                                values.put("data4", value);
                            }
                        }
                    } else if (mimeType.equals("vnd.android.cursor.item/im")) {
                        values.put("data5", value);
                    } else if (mimeType.equals("vnd.android.cursor.item/postal-address_v2")
                            || mimeType.equals("vnd.android.cursor.item/date")
                            || mimeType.equals("vnd.android.cursor.item/website")
                            || mimeType.equals("vnd.android.cursor.item/community")) {
                        values.put("data1", value);
                    }

                    valuesList.add(values);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText())
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
    }

    @Override
    public final boolean canSlide(float x, float y) {
        return true;
    }

    @Override
    public final void onSlideStart() {

    }

    @Override
    public void onViewDissmissed(View view) {
        if (view instanceof SlideView) {
            onBackPressed();
        }

    }

    /**
     * Looks up the provider account row whose name matches ContactAccounts' account name. account
     * is left unchanged if no row matches.
     */
    final class LoadAccountTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] Params) {
            final String[] projection = {"_id", "account_name", "account_type", "data_set"};
            Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "accounts"), projection, "account_name=?", new String[]{ContactAccounts.getAccountName(ContactAddActivity.this)}, null);
            // Columns are read by position, in the order of the projection above.
            if (cursor != null && cursor.moveToFirst())
                account = new Account(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            if (cursor != null)
                cursor.close();
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            // Validation and saving continue on the main thread through message 1000.
            handler.sendEmptyMessage(1000);
        }
    }

    /**
     * Queries all view_data rows of the contact being edited in the current account. The cursor is
     * stored in dataCursor instead of being returned.
     */
    final class LoadContactTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // contactId is a long, so concatenating it only adds digits; the account name is
            // passed as a bound argument.
            dataCursor = getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "view_data"), projection, "raw_contact_id=" + contactId + " AND account_name=?", new String[]{accountName}, null);
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            handler.sendEmptyMessage(1003);
        }
    }

    /**
     * Checks whether any entered email already exists on another live contact of contact_type 14,
     * and returns true when at least one such row is found.
     */
    final class CheckEmailTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] Params) {
            String selection = "(";
            // Builds one placeholder per email. For example, two emails a and b give "(data1=? OR
            // data1=?) AND mimetype=?". The mimetype placeholder is added after the last one, so
            // emailList must not be empty; saveContact only starts this task once one valid email
            // has been added.
            for (int i = 0; i < emailList.size(); i++) {
                final String selectionTemp = selection + "data1" + "=" + "?";
                if (i != emailList.size() - 1) {
                    selection = selectionTemp + " OR ";
                } else {
                    selection = selectionTemp + ") AND " + "mimetype" + "=" + "?";
                }
            }

            // When editing, the contact's own rows are excluded, so keeping an unchanged address
            // is not reported as a duplicate.
            if (contactId > 0L) {
                selection = selection + " AND " + "raw_contact_id" + "!=" + contactId + " AND " + "contact_type" + "=" + "14" + " AND " + "deleted" + "=" + "0";
            } else {
                selection = selection + " AND " + "contact_type" + "=" + "14" + " AND " + "deleted" + "=" + "0";
            }

            // Supplies the argument for the final mimetype placeholder, so the arguments line up
            // as email1..emailN followed by the mimetype.
            emailList.add("vnd.android.cursor.item/email_v2");
            Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsProvider.CONTENT_URI, "view_data"), new String[]{"_id"}, selection, (String[]) emailList.toArray(new String[emailList.size()]), null);
            // Only the presence of a first row matters; its _id is never read.
            boolean exists = cursor != null && cursor.moveToFirst();
            if (cursor != null)
                cursor.close();
            return exists;
        }

        @Override
        protected final void onPostExecute(Object Result) {
            final Boolean result = (Boolean) Result;
            super.onPostExecute(result);
            // Stored for the 1004 case, which either blocks the save or calls the controller.
            emailExists = result;
            handler.sendEmptyMessage(1004);
        }
    }

    /**
     * Turns the controller's outcome into handler messages, so the toast and the closing of the
     * screen happen on the main thread.
     */
    final class SaveCallback extends com.alibaba.cloudmail.contacts.ContactCallback {
        @Override
        public final void onFailure() {
            // Posts message 1001.
            handler.sendEmptyMessage(1001);
        }

        @Override
        public final void onSuccess() {
            // Message 1002 shows the success toast and closes the screen.
            handler.sendEmptyMessage(1002);
        }
    }
}
