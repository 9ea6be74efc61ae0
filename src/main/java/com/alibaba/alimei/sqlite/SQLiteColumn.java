/*
 * Describes a column for DDL generation. The name and type are fixed at construction; the key,
 * autoincrement, nullability, uniqueness and default are set afterwards through setters.
 */
package com.alibaba.alimei.sqlite;

/**
 * One column of a table definition, as DDLSQLGenerator writes it.
 */
public class SQLiteColumn {

    private final String mColumnName;
    private final SQLiteDataType mColumnType;
    private boolean mPrimaryKey;
    private boolean mAutoincrement;
    /**
     * A column is nullable unless setNullable(false) is called.
     */
    private boolean mNullable = true;
    private boolean mUnique;
    /**
     * Any object may serve as the default; it stays null until setDefaultValue is called.
     */
    private Object mDefaultValue;

    public SQLiteColumn(String columnName, SQLiteDataType columnType) {
        mColumnName = columnName;
        mColumnType = columnType;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public SQLiteDataType getColumnType() {
        return mColumnType;
    }

    public boolean isPrimaryKey() {
        return mPrimaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        mPrimaryKey = primaryKey;
    }

    public boolean isAutoincrement() {
        return mAutoincrement;
    }

    public void setAutoincrement(boolean autoincrement) {
        mAutoincrement = autoincrement;
    }

    public boolean isNullable() {
        return mNullable;
    }

    public void setNullable(boolean nullable) {
        mNullable = nullable;
    }

    public boolean isUnique() {
        return mUnique;
    }

    public void setUnique(boolean unique) {
        mUnique = unique;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        mDefaultValue = defaultValue;
    }
}
