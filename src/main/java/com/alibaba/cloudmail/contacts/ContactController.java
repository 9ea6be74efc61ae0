package com.alibaba.cloudmail.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.contacts.model.Account;
import com.alibaba.alimei.contacts.provider.ContactsProvider;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.cloudmail.R;
import com.android.emailcommon.utility.Utility;
import com.novoda.imageloader.core.OnBitmapLoadedListener;

import java.util.HashMap;
import java.util.Map;

import app.account.api.FrameworkFacade;
import auth.MailAuthStore;

/**
 * The contact screens' link to their contacts (the contacts provider's accounts, raw_contacts and
 * photo_files tables). A sync of the own contact (type 17) takes the signed-in account's name and
 * nickname from the app's account store; saving "my info" writes the name and photo to the own
 * contact's row. Work runs off the calling thread, one task at a time; callbacks come from there.
 */
public final class ContactController {
    /** The own contact of an account. */
    private static final int TYPE_MY_INFO = 17;
    private static final String ACCOUNT_TYPE = "com.alibaba.alimei.push";

    private static ContactController instance;
    private static String dataSet;

    private final Context context;
    private final Map<String, Bitmap> photoCache = new HashMap<String, Bitmap>();

    private ContactController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactController getInstance(Context context) {
        if (instance == null) {
            instance = new ContactController(context);
            dataSet = instance.context.getPackageName();
        }
        return instance;
    }

    /** The data set of the app's rows in the accounts table (the app's package). */
    public static String getDataSet() {
        return dataSet;
    }

    /** Syncs the signed-in account's contacts of this type; only the own contact (17) has a source here. */
    public void syncContacts(final int contactType, final ContactCallback callback) {
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                MailAuthStore store = FrameworkFacade.getDataStore();
                UserAccountModel model = store != null ? store.getCurrentAccount() : null;
                if (contactType != TYPE_MY_INFO || model == null || TextUtils.isEmpty(model.accountName)) {
                    callback.onSyncFailure();
                    return;
                }
                long accountId = accountIdOf(model.accountName);
                if (myContactId(accountId) < 0) {
                    ContentValues values = new ContentValues();
                    values.put("account_id", accountId);
                    values.put("contact_type", TYPE_MY_INFO);
                    values.put("display_name", model.nickName);
                    values.put("default_email", model.accountName);
                    context.getContentResolver().insert(uri("raw_contacts"), values);
                }
                callback.onSyncSuccess();
            }
        });
    }

    /**
     * Saves the own contact's name (when nameChanged) and photo (when photoChanged: photo is the picked
     * file's path) and tells the outcome through onSyncResult with the text to show.
     */
    public void saveMyInfo(final long contactId, final String email, final Account account, final String photo,
            final boolean photoChanged, final String name, final boolean nameChanged, final ContactCallback callback) {
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                if (nameChanged) {
                    values.put("display_name", name);
                }
                if (photoChanged && !TextUtils.isEmpty(photo)) {
                    ContentValues file = new ContentValues();
                    file.put("original_file_local_uri", photo);
                    file.put("thumbnail_file_local_uri", photo);
                    Uri fileUri = resolver.insert(uri("photo_files"), file);
                    if (fileUri != null) {
                        values.put("photo_file_id", ContentUris.parseId(fileUri));
                    }
                }
                long id = contactId;
                if (id <= 0 && account != null) {
                    id = myContactId(account.id);
                }
                int rows = 0;
                if (id > 0) {
                    rows = resolver.update(uri("raw_contacts"), values, "_id=?", new String[] {String.valueOf(id)});
                } else if (account != null) {
                    values.put("account_id", account.id);
                    values.put("contact_type", TYPE_MY_INFO);
                    values.put("default_email", email);
                    rows = resolver.insert(uri("raw_contacts"), values) != null ? 1 : 0;
                }
                boolean saved = rows > 0;
                callback.onSyncResult(context.getString(saved ? R.string.contact_my_info_saved
                        : R.string.contact_my_info_not_saved), saved);
            }
        });
    }

    /** Gives the listener the photo kept for this address: the cached one, else the own contact's photo file. */
    public void loadPhoto(final String email, int size, final OnBitmapLoadedListener listener) {
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                synchronized (photoCache) {
                    bitmap = photoCache.get(email);
                }
                if (bitmap == null) {
                    String path = photoPathOf(email);
                    bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
                }
                listener.onBitmapLoaded(bitmap);
            }
        });
    }

    /** Keeps this bitmap as the address's photo. */
    public void updatePhotoCache(String email, Bitmap photo) {
        synchronized (photoCache) {
            photoCache.put(email, photo);
        }
    }

    private static Uri uri(String table) {
        return Uri.withAppendedPath(ContactsProvider.CONTENT_URI, table);
    }

    /** The accounts row of this account name, added when it has none. */
    private long accountIdOf(String accountName) {
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(uri("accounts"), new String[] {"_id"}, "account_name=?",
                new String[] {accountName}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("account_name", accountName);
        values.put("account_type", ACCOUNT_TYPE);
        values.put("data_set", dataSet);
        return ContentUris.parseId(resolver.insert(uri("accounts"), values));
    }

    private long myContactId(long accountId) {
        try (Cursor c = context.getContentResolver().query(uri("raw_contacts"), new String[] {"_id"},
                "account_id=? AND contact_type=? AND deleted=0",
                new String[] {String.valueOf(accountId), String.valueOf(TYPE_MY_INFO)}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private String photoPathOf(String email) {
        try (Cursor c = context.getContentResolver().query(uri("raw_contacts"), new String[] {"photo_file_id"},
                "default_email=? AND contact_type=? AND deleted=0 AND photo_file_id IS NOT NULL",
                new String[] {email, String.valueOf(TYPE_MY_INFO)}, null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            try (Cursor f = context.getContentResolver().query(uri("photo_files"),
                    new String[] {"original_file_local_uri"}, "_id=?", new String[] {c.getString(0)}, null)) {
                return f != null && f.moveToFirst() ? f.getString(0) : null;
            }
        }
    }
}
