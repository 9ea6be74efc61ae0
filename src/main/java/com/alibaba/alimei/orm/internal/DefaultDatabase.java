/*
 * Adapts one configured database to IDatabase: initialized builds an OrmDatabaseHelper from the
 * Configuration, and each data and transaction method then fetches the helper's writable
 * SQLiteDatabase and forwards its arguments and result unchanged. The helper is the only state, so
 * initialized must run before any other call.
 */
package com.alibaba.alimei.orm.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.orm.IDatabase;

/**
 * The IDatabase of one configured database: an OrmDatabaseHelper opened on first use, every call
 * going to its writable SQLiteDatabase.
 */
final class DefaultDatabase implements IDatabase {

    /**
     * Null until initialized runs; every other method needs it set.
     */
    private OrmDatabaseHelper mHelper;

    @Override
    public void initialized(Context context, Configuration configuration) {
        mHelper = new OrmDatabaseHelper(context, configuration);
    }

    @Override
    public SQLiteDatabase getSQLiteDatabase() {
        // The helper returns the database it already holds open, or opens one, running onCreate,
        // onUpgrade or onDowngrade on the first open. Before initialized this returns null, and
        // the forwarding methods below then throw NullPointerException.
        return mHelper == null ? null : mHelper.getWritableDatabase();
    }

    @Override
    public void releaseSQLiteDatabase() {
        // Closes the helper's open database; a later getSQLiteDatabase call opens it again, so
        // releasing does not end this object's use.
        mHelper.close();
    }

    @Override
    public void dispose() {
        // Does the same close as releaseSQLiteDatabase.
        mHelper.close();
    }

    @Override
    public void beginTransaction() {
        // Each transaction call fetches the database anew. While it stays open the helper hands
        // back the same SQLiteDatabase, so begin, setTransactionSuccessful and end act on one
        // connection.
        getSQLiteDatabase().beginTransaction();
    }

    @Override
    public void endTransaction() {
        getSQLiteDatabase().endTransaction();
    }

    @Override
    public boolean inTransaction() {
        return getSQLiteDatabase().inTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        getSQLiteDatabase().setTransactionSuccessful();
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getSQLiteDatabase().rawQuery(sql, selectionArgs);
    }

    @Override
    public void execRawSQL(String sql) {
        getSQLiteDatabase().execSQL(sql);
    }

    @Override
    public void execRawSQL(String sql, Object[] bindArgs) {
        getSQLiteDatabase().execSQL(sql, bindArgs);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getSQLiteDatabase().insert(table, nullColumnHack, values);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getSQLiteDatabase().update(table, values, whereClause, whereArgs);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return getSQLiteDatabase().delete(table, whereClause, whereArgs);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        return getSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        return getSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return getSQLiteDatabase().query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy,
                limit);
    }
}
