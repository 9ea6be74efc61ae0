package com.alibaba.alimei.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The interface for target database. Several <code>sqlOpenHelper<code>'s method and some other method need to be
 * implement.
 * 
 *
 */
public interface IDatabase {
    /**
     * Return the <code>SQLiteDatabase<code> for database operation.
     * 
     * @return 
     */
    public SQLiteDatabase getSQLiteDatabase();

    /**
     * Release <code>SQLiteDatabase<code>
     * 
     */
    public void releaseSQLiteDatabase();

    /**
     * @see android.database.sqlite.SQLiteDatabase#beginTransaction()
     */
    public void beginTransaction();

    /**
     * @see android.database.sqlite.SQLiteDatabase#endTransaction()
     */
    public void endTransaction();

    /**
     * @see android.database.sqlite.SQLiteDatabase#inTransaction()
     */
    public boolean inTransaction();

    /**
     * @see android.database.sqlite.SQLiteDatabase#setTransactionSuccessful()
     */
    public void setTransactionSuccessful();

    /**
     * @param sql
     * @param selectionArgs
     * @return
     * @see android.database.sqlite.SQLiteDatabase#rawQuery(String, String[])
     */
    public Cursor rawQuery(final String sql, final String[] selectionArgs);

    /**
     * @param sql
     * @see android.database.sqlite.SQLiteDatabase#execSQL(String)
     */
    public void execRawSQL(final String sql);
    
    /**
     * @param sql
     * @see android.database.sqlite.SQLiteDatabase#execSQL(String, Object[])
     */
    public void execRawSQL(final String sql, final Object [] bindArgs);

    /**
     * AlimeiOrm.delete calls getSQLiteDatabase() directly instead of delete(...) declared here, so
     * both must reach the same underlying database.
     */
    public void dispose();

    /**
     * Receives the configuration for one database: its name, getDatabaseVersion() (initial version
     * plus number of migrations), migrations in the order they were added, and trigger and view
     * lists that are null when none were added.
     */
    public void initialized(final Context context, final Configuration configuration);
    
    /**
     * @see android.database.sqlite.SQLiteDatabase#insert(String,String,ContentValues)
     */
    public long insert(String table, String nullColumnHack,ContentValues values);
    
    /**
     * @see android.database.sqlite.SQLiteDatabase#update(String,ContentValues,String,String[])
     */
    public int update(String table,ContentValues values,String whereClause, String[] whereArgs);
    
    /**
     * @see android.database.sqlite.SQLiteDatabase#delete(String,String,String[])
     */
    public int delete(String table,String whereClause, String[] whereArgs);
    
    /**
     * @see android.database.sqlite.SQLiteDatabase#query(String,String[],String,String[],String,String,String)
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);
    
    /**
     * @see android.database.sqlite.SQLiteDatabase#query(String,String[],String,String[],String,String,String,String)
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);
    
    /**
     * @see android.database.sqlite.SQLiteDatabase#query(boolean,String,String[],String,String[],String,String,String,String)
     */
    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);
   
}
