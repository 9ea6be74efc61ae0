/*
 * Creates the whole schema in onCreate at version 1 and serves one shared helper per process
 * through getInstance. Each contact is a raw_contacts row plus data rows; each data row names its
 * kind by a mimetypes id and holds up to fifteen text values, and the views join these back
 * together for reading. Two helpers write directly: getMimetypeId and insertCallLog.
 */
package com.alibaba.alimei.contacts.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind ContactsProvider and AlimeiPhoneProvider: the contact tables (accounts,
 * groups, raw_contacts, data, mimetypes, photo_files, recent_contacts), the call log, and the
 * views the providers read.
 */
public class ContactsDatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "contacts.db";
    private static final int DATABASE_VERSION = 1;

    private static ContactsDatabaseHelper sInstance;

    /**
     * Built on the application context so the shared helper holds no activity, and synchronized so
     * two threads cannot both create one.
     */
    public static synchronized ContactsDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactsDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Package-private, so code outside this package has to go through getInstance.
     */
    ContactsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, data_set TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER,"
                + " sourceid TEXT, title TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        // version, dirty and deleted default to 1, 0 and 0; view_contacts hides any row whose
        // deleted is not 0.
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER,"
                + " sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
                + " group_id INTEGER, photo_file_id INTEGER, custom_ringtone TEXT,"
                + " is_user_contact INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                + " contact_type INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
                + " last_time_contacted INTEGER, times_contacted INTEGER NOT NULL DEFAULT 0,"
                + " display_name TEXT, default_email TEXT, sort_key TEXT, short_sort_key TEXT,"
                + " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
        // UNIQUE keeps one row per mimetype string, which getMimetypeId depends on for its lookup.
        db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT NOT NULL UNIQUE)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " mimetype_id INTEGER NOT NULL, raw_contact_id INTEGER NOT NULL,"
                + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0");
        // Adds the generic value columns data1 through data15, all TEXT, so once closed below the
        // statement ends with ", data15 TEXT)".
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE TABLE photo_files (_id INTEGER PRIMARY KEY AUTOINCREMENT, thumbnail_file_name TEXT,"
                + " thumbnail_file_local_uri TEXT, thumbnail_file_remote_url TEXT, original_file_name TEXT,"
                + " original_file_local_uri TEXT, original_file_remote_url TEXT)");
        db.execSQL("CREATE TABLE recent_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " email TEXT, last_contact_time INTEGER)");
        // A new row counts as new and unread unless the values say otherwise, because new defaults
        // to 1 and is_read to 0.
        db.execSQL("CREATE TABLE callLog (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " phone_number TEXT, start_time INTEGER, duration INTEGER, type INTEGER,"
                + " new INTEGER NOT NULL DEFAULT 1, is_read INTEGER NOT NULL DEFAULT 0)");
        // as the schema's raw_contacts_delete trigger: a raw contact goes with its data rows
        db.execSQL("CREATE TRIGGER raw_contacts_delete AFTER DELETE ON raw_contacts BEGIN"
                + " DELETE FROM data WHERE raw_contact_id=OLD._id; END");

        // Adds each raw contact's account name, type and data set; the left join keeps raw
        // contacts with no matching account, leaving those columns null.
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT raw_contacts.*, accounts.account_name,"
                + " accounts.account_type, accounts.data_set FROM raw_contacts"
                + " LEFT JOIN accounts ON raw_contacts.account_id=accounts._id");
        db.execSQL("CREATE VIEW view_contacts AS SELECT * FROM view_raw_contacts WHERE deleted=0");
        // These are inner joins, so a data row whose raw contact or mimetype row is missing does
        // not appear. Each raw contact's id is also exposed as contact_id, and its photo_file_id
        // as photo_id.
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, mimetypes.mimetype,"
                + " data.raw_contact_id AS contact_id, raw_contacts.account_id, raw_contacts.sourceid,"
                + " raw_contacts.photo_file_id, raw_contacts.photo_file_id AS photo_id,"
                + " raw_contacts.is_user_contact, raw_contacts.deleted, raw_contacts.contact_type,"
                + " raw_contacts.starred, raw_contacts.display_name, raw_contacts.sort_key,"
                + " raw_contacts.short_sort_key FROM data"
                + " JOIN mimetypes ON data.mimetype_id=mimetypes._id"
                + " JOIN raw_contacts ON data.raw_contact_id=raw_contacts._id");
        // Left joins give one row per data item, and a raw contact with no data still gives one
        // row with null data columns.
        db.execSQL("CREATE VIEW view_raw_entities AS SELECT raw_contacts.*, raw_contacts._id AS contact_id,"
                + " data._id AS data_id, mimetypes.mimetype, data.data1, data.data2, data.data3, data.data4,"
                + " data.data5, data.data6, data.data7, data.data8, data.data9, data.data10, data.data11,"
                + " data.data12, data.data13, data.data14, data.data15 FROM raw_contacts"
                + " LEFT JOIN data ON data.raw_contact_id=raw_contacts._id"
                + " LEFT JOIN mimetypes ON data.mimetype_id=mimetypes._id");
        db.execSQL("CREATE VIEW view_recent_contacts AS SELECT * FROM recent_contacts");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The id of a mimetype string in the mimetypes table; a mimetype seen for the first time gets
     * its row here.
     */
    public long getMimetypeId(String mimetype) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("mimetypes", new String[] {"_id"}, "mimetype=?", new String[] {mimetype},
                null, null, null);
        try {
            // A known mimetype returns its existing id without writing anything.
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("mimetype", mimetype);
        // On first sighting the new row's id is returned, or -1 if the insert fails; in an empty
        // table the first mimetype gets id 1.
        return db.insert("mimetypes", null, values);
    }

    /**
     * Inserts one call-log row; -1 when the insert fails.
     */
    public long insertCallLog(ContentValues values) {
        return getWritableDatabase().insert("callLog", null, values);
    }
}
