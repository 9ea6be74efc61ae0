/*
 * Exposes one SQLite table, "recipient_lookup", through the content provider interface, with one
 * URI for the whole table and one ending in a numeric row id. The UriMatcher classifies each URI;
 * query and update turn the id form into an "_id=" clause ANDed with the caller's selection, while
 * insert accepts only the table form. onCreate must run first, because every operation uses the
 * database helper it creates. Changes are announced through the content resolver so observers can
 * re-query.
 */
package com.alibaba.cloudmail.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.RecipientLookupStore;

public class RecipientLookupProvider extends ContentProvider{

    private static final int URL_RECIPIENT_LOOKUP = 1;
    private static final int URL_RECIPIENT_LOOKUP_ID = 2;
    private static final UriMatcher URI_MATCHER;

    /**
     * Created in onCreate; null until the system calls it.
     */
    private RecipientLookupStore.DatabaseHelper dbHelper;

    static{
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(RecipientLookupStore.AUTHORITY, "recipient_lookup", URL_RECIPIENT_LOOKUP);
        // "#" matches only a numeric segment, so path segment 1 of a matched URI is the row id.
        URI_MATCHER.addURI(RecipientLookupStore.AUTHORITY, "recipient_lookup/#", URL_RECIPIENT_LOOKUP_ID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new RecipientLookupStore.DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case URL_RECIPIENT_LOOKUP:
                return "vnd.android.cursor.dir/vnd.recipientlookup";
            case URL_RECIPIENT_LOOKUP_ID:
                return "vnd.android.cursor.item/vnd.recipientlookup";
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor result;
        switch (URI_MATCHER.match(uri)) {
            case URL_RECIPIENT_LOOKUP:
                result = db.query("recipient_lookup", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case URL_RECIPIENT_LOOKUP_ID:
                // For ".../recipient_lookup/42" with selection "name=?", the segments are
                // ["recipient_lookup","42"], so the clause becomes "_id=42 AND (name=?)" and
                // selectionArgs still fill the placeholder.
                String id = uri.getPathSegments().get(1);
                result = db.query("recipient_lookup",  projection,
                        new StringBuilder().append("_id=").append(id).append(
                                TextUtils.isEmpty(selection)?"":" AND (" + selection + ")").toString(),
                        selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        // Ties the cursor to this URI so a notifyChange on it tells holders of the cursor to
        // re-query.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (URI_MATCHER.match(uri) != URL_RECIPIENT_LOOKUP) {
            throw new IllegalArgumentException("Unknown URI" + uri);
        }
        // Passing "_id" as the null-column hack lets an empty ContentValues still insert a row.
        // insert returns -1 on failure, so only a positive id yields a URI.
        final long rowId = db.insert("recipient_lookup", "_id", values);
        if (rowId > 0) {
            Uri returnUri = ContentUris.withAppendedId(RecipientLookupStore.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(returnUri, null);
            return returnUri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = selection;
        // Any other URI, including unmatched ones, uses the caller's selection unchanged.
        if (URI_MATCHER.match(uri) == URL_RECIPIENT_LOOKUP_ID) {
            where = "_id=" + uri.getPathSegments().get(1)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        }
        int count = db.update("recipient_lookup", values, where, selectionArgs);
        // Notifies the store-wide URI whatever the count, even when no row changed.
        getContext().getContentResolver().notifyChange(RecipientLookupStore.CONTENT_URI, null);
        return count;
    }
}
