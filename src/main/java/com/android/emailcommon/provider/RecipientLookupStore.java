package com.android.emailcommon.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The recipient lookup store that RecipientLookupProvider serves: AUTHORITY is its authority, CONTENT_URI the
 * content Uri of its recipient_lookup table, and the nested DatabaseHelper opens the table (one row per
 * known recipient: account, email, name, key, lookup).
 */
public final class RecipientLookupStore {

    public static final String AUTHORITY = "com.alibaba.cloudmail.provider.recipientlookup";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recipient_lookup");

    private RecipientLookupStore() {
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        static final String DATABASE_NAME = "RecipientLookup.db";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE recipient_lookup (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " account TEXT, email TEXT, name TEXT, key TEXT, lookup TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
