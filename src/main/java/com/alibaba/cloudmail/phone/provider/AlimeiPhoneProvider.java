/*
 * Content provider exposing one callLog table, stored through the shared contacts database helper,
 * via two URI shapes: the whole table (code 1) and a single row by id (code 2). Each operation
 * opens a transaction on the writable database, matches the URI, runs its statement and commits. A
 * RuntimeException from the statement ends the transaction without marking it successful, so
 * SQLite rolls it back, and the exception is rethrown. Insert only handles the table URI. Writes
 * announce the URI to observers so that cursors returned by query refresh.
 */
package com.alibaba.cloudmail.phone.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.contacts.provider.ContactsDatabaseHelper;

import java.util.HashMap;

public class AlimeiPhoneProvider extends ContentProvider {

    /**
     * Single-column projection used by delete to collect matching ids before removing rows one at
     * a time.
     */
    public static final String[] PROJECTION_ID = new String[] { "_id" };
    private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Maps each client-visible column to itself; once set on the builder, projection columns
     * outside this map are rejected.
     */
    private static HashMap<String, String> PROJECTION_MAP;
    private ContactsDatabaseHelper databaseHelper;

    static {
        // Code 1 is the whole table, code 2 one row whose id is the numeric last segment; any
        // other path gives UriMatcher.NO_MATCH (-1).
        URI_MATCHER.addURI("com.alibaba.alimei.phone", "callLog", 1);
        URI_MATCHER.addURI("com.alibaba.alimei.phone", "callLog/#", 2);
        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("display_name", "display_name");
        PROJECTION_MAP.put("phone_number", "phone_number");
        PROJECTION_MAP.put("start_time", "start_time");
        PROJECTION_MAP.put("duration", "duration");
        PROJECTION_MAP.put("type", "type");
        PROJECTION_MAP.put("new", "new");
        PROJECTION_MAP.put("is_read", "is_read");
    }

    @Override
    public boolean onCreate() {
        // getInstance shares one helper, so this provider and any other user of that helper work
        // on the same database.
        databaseHelper = ContactsDatabaseHelper.getInstance(getContext());
        Log.d("AlimeiPhoneProvider", "phone provider onCreate");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The read runs inside a transaction that is committed straight after the cursor is built.
        db.beginTransaction();

        final int match = URI_MATCHER.match(uri);
        Log.d("AlimeiPhoneProvider", "query uri = " + uri + ", match = " + match);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (match) {
        case 1: {
            builder.setTables("callLog");
            builder.setProjectionMap(PROJECTION_MAP);
            break;
        }
        case 2: {
            builder.setTables("callLog");
            builder.setProjectionMap(PROJECTION_MAP);
            // 路径为 callLog/#，id 是第二段
            builder.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        }
        }
        if (TextUtils.isEmpty(sortOrder)) {
            // Default order lists the newest calls first.
            sortOrder = "start_time desc";
        }

        Cursor dataQuery;
        try {
            dataQuery = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (RuntimeException e) {
            db.endTransaction();
            throw e;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // The cursor watches the request URI, so notifyChange from insert, delete or update on
        // this URI or one beneath it marks it changed.
        dataQuery.setNotificationUri(getContext().getContentResolver(), uri);
        return dataQuery;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        final int mode = URI_MATCHER.match(uri);
        switch (mode) {
        case 1: {
            type = "vnd.android.cursor.dir/callLog";
            break;
        }
        case 2: {
            type = "vnd.android.cursor.item/callLog";
            break;
        }
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        Uri result = null;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();

        final int match = URI_MATCHER.match(uri);
        Log.d("AlimeiPhoneProvider", "insert uri = " + uri + ", match = " + match);
        switch (match) {
        case 1: {
            // Insertion is delegated to the helper. A negative id, whether from failure or from an
            // unmatched URI leaving -1, ends the transaction uncommitted and returns null.
            id = databaseHelper.insertCallLog(values);
            break;
        }
        }

        if (id < 0) {
            db.endTransaction();
        } else {
            // Example: a new row with id 7 inserted at callLog returns and notifies callLog/7.
            result = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(result, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();

        final int match = URI_MATCHER.match(uri);
        Log.d("AlimeiPhoneProvider", "delete uri = " + uri + ", match = " + match);
        switch (match) {
        case 1: {
            Cursor cursor = null;
            try {
                // Ids are collected first and each row goes through deleteCallLog, so count is the
                // sum of one-row deletes, e.g. three matching ids give 3.
                cursor = db.query("callLog", PROJECTION_ID, where, selectionArgs, null, null, null);
                while (cursor.moveToNext()) {
                    count += deleteCallLog(cursor.getLong(0));
                }
            } catch (RuntimeException e) {
                db.endTransaction();
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            break;
        }

        case 2: {
            final long id = ContentUris.parseId(uri);
            count += deleteCallLog(id);
            break;
        }
        // A null uri suppresses the notification; the empty transaction is still committed and 0
        // returned.
        default:
            uri = null;
            break;
        }

        // Unlike update, this notifies even when nothing was deleted, and it does so before the
        // commit.
        if (uri != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return count;
    }

    /**
     * Deletes one row by a bound id and returns 1 if it existed, 0 otherwise. The helper hands
     * back the same writable database, so this runs inside the caller's open transaction.
     */
    private int deleteCallLog(long id) {
        int count = 0;
        String[] selectionArgs = { String.valueOf(id) };
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String where = "_id=?";
        count = db.delete("callLog", where, selectionArgs);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();

        final int match = URI_MATCHER.match(uri);
        Log.d("AlimeiPhoneProvider", "update uri = " + uri + ", match = " + match);
        switch (match) {
        case 1:
        case 2: {
            // For code 2, the id in the path is ANDed with the caller's where.
            if (match == 2) {
                where = DatabaseUtils.concatenateWhere(where, "_id=?");
                // Example: where "type=?" with args ["1"] on callLog/5 becomes "(type=?) AND
                // (_id=?)" with args ["1", "5"].
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { String.valueOf(ContentUris.parseId(uri)) });
            }
            try {
                count = db.update("callLog", values, where, selectionArgs);
            } catch (RuntimeException e) {
                db.endTransaction();
                throw e;
            }
            break;
        }
        }

        // An unmatched URI leaves count at 0, so nothing is written or notified, though the empty
        // transaction is still committed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return count;
    }
}
