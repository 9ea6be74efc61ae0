/*
 * Holds one selected view column; the constructor sets its three parts, which are only read back
 * afterwards.
 */
package com.alibaba.alimei.sqlite;

/**
 * One selected column of a view: [tableName.]columnName [AS columnAlias].
 */
public class SQLiteViewColumn {

    private final String mTableName;
    private final String mColumnName;
    private final String mColumnAlias;

    public SQLiteViewColumn(String tableName, String columnName, String columnAlias) {
        mTableName = tableName;
        mColumnName = columnName;
        mColumnAlias = columnAlias;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public String getColumnAlias() {
        return mColumnAlias;
    }
}
