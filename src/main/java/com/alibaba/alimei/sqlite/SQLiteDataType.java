package com.alibaba.alimei.sqlite;

/**
 * Java-side column types and the SQLite type each is declared with.
 */
public enum SQLiteDataType {
    Text("TEXT"),
    Long("INTEGER"),
    Integer("INTEGER"),
    Boolean("INTEGER"),
    Float("REAL"),
    Double("REAL"),
    Byte("INTEGER"),
    Short("INTEGER"),
    Character("TEXT"),
    Blob("BLOB");

    private final String mSqliteDataName;

    SQLiteDataType(String sqliteDataName) {
        mSqliteDataName = sqliteDataName;
    }

    public String getSqliteDataName() {
        return mSqliteDataName;
    }
}
