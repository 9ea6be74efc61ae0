package com.alibaba.alimei.framework.datasource;

import android.database.sqlite.SQLiteDatabase;

/**
 * A datasource that FrameworkDatasourceCenter creates once per class: the database it works on
 * and its transaction calls.
 */
public interface IDatasource {

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    boolean inTransaction();

    SQLiteDatabase getDefaultSQLiteDatabase();
}
