package com.alibaba.alimei.sqlite;

/**
 * A table name with its columns in creation order.
 */
public class SQLiteTable {

    private final String mTableName;
    private final SQLiteColumn[] mColumns;

    public SQLiteTable(String tableName, SQLiteColumn[] columns) {
        mTableName = tableName;
        mColumns = columns;
    }

    public String getTableName() {
        return mTableName;
    }

    public SQLiteColumn[] getColumns() {
        return mColumns;
    }
}
