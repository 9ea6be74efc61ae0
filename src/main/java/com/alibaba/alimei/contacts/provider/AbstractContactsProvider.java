/*
 * Subclasses supply the database helper and the per-table insert, update and delete. The public
 * ContentProvider entry points wrap each call in a transaction, mark it successful only if the
 * subclass call returns normally, and then call notifyContactsChanged. A thread-local flag set
 * during applyBatch silences the per-operation notifications, so a batch notifies only once, after
 * its outer transaction ends.
 */
package com.alibaba.alimei.contacts.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Runs every write of a contacts provider inside one database transaction (with the provider as
 * its listener) and tells the provider once the transaction is committed.
 */
public abstract class AbstractContactsProvider extends ContentProvider implements SQLiteTransactionListener {

    /**
     * Set in onCreate, which the platform runs before any of the write methods.
     */
    private SQLiteOpenHelper openHelper;

    /**
     * Non-null only on a thread that is inside applyBatch; the operations there call back into
     * insert, update and delete on that same thread.
     */
    private final ThreadLocal<Boolean> applyingBatch = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        openHelper = getDatabaseHelper(getContext());
        return true;
    }

    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs);

    protected abstract void notifyContactsChanged();

    private SQLiteDatabase beginTransaction() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransactionWithListener(this);
        return db;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = beginTransaction();
        Uri result;
        // If the subclass call throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the work back.
        try {
            result = insertInTransaction(uri, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifying after endTransaction lets observers read committed data. Inside a batch this
        // nested transaction is not committed yet, so the notice waits for applyBatch.
        if (applyingBatch.get() == null) {
            notifyContactsChanged();
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = beginTransaction();
        int count;
        try {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // An update or delete that touched no row sends no notice; an insert, a bulk insert or a
        // batch always sends one.
        if (count > 0 && applyingBatch.get() == null) {
            notifyContactsChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = beginTransaction();
        int count;
        try {
            count = deleteInTransaction(uri, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0 && applyingBatch.get() == null) {
            notifyContactsChanged();
        }
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = beginTransaction();
        try {
            for (ContentValues value : values) {
                insertInTransaction(uri, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyContactsChanged();
        // Returns the number of values passed in, whatever each insert returned.
        return values.length;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = beginTransaction();
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        try {
            applyingBatch.set(Boolean.TRUE);
            for (int i = 0; i < results.length; i++) {
                // Each operation may read earlier results from the same array, for example an
                // inserted row's Uri used as a back-reference.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            // The flag is cleared even when an operation throws, so later single writes on this
            // thread notify again.
            applyingBatch.remove();
            db.endTransaction();
        }
        notifyContactsChanged();
        return results;
    }
}
