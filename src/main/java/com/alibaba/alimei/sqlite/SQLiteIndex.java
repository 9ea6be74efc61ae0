/*
 * Holds the description of an index. All five values are given to the constructor and only read
 * back afterwards.
 */
package com.alibaba.alimei.sqlite;

/**
 * An index over one or more columns of a table.
 */
public class SQLiteIndex {

    private final String mName;
    private final String mTableName;
    /**
     * The array is stored and returned as passed in, without a copy, so a caller's later changes
     * to it show through.
     */
    private final String[] mColumnNames;
    private final boolean mUnique;
    private final boolean mPrimaryKey;

    public SQLiteIndex(String name, String tableName, String[] columnNames, boolean unique, boolean primaryKey) {
        mName = name;
        mTableName = tableName;
        mColumnNames = columnNames;
        mUnique = unique;
        mPrimaryKey = primaryKey;
    }

    public String getName() {
        return mName;
    }

    public String getTableName() {
        return mTableName;
    }

    public String[] getColumnNames() {
        return mColumnNames;
    }

    public boolean isUnique() {
        return mUnique;
    }

    public boolean isPrimaryKey() {
        return mPrimaryKey;
    }
}
