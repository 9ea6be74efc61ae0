package com.android.emailcommon.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The recipient lookup store that RecipientLookupProvider serves: a is its authority, b the
 * content Uri of its recipient_lookup table, and the nested helper a opens the table (one row per
 * known recipient: account, email, name, key, lookup).
 */
public final class b {

    public static final String a = "com.alibaba.cloudmail.provider.recipientlookup";
    public static final Uri b = Uri.parse("content://" + a + "/recipient_lookup");

    private b() {
    }

    public static class a extends SQLiteOpenHelper {

        static final String DATABASE_NAME = "RecipientLookup.db";

        public a(Context context) {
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
