/*
 * Builds a DELETE on one table from the inherited where clause. execute runs it through Android's
 * SQLiteDatabase and returns the number of rows removed, and toSql renders the same statement as
 * text with its placeholders left as "?".
 */
package com.alibaba.alimei.orm.query;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.alimei.orm.TableEntry;

public class Delete extends InnerWhere<Delete> {

    public Delete(Class<? extends TableEntry> clazz) {
        super(clazz);
        setWhereBase(this);
    }

    public Delete(Class<? extends TableEntry> clazz, String databaseName,
                  String tableName) {
        super(clazz, databaseName, tableName);
        setWhereBase(this);
    }

    public Delete(Delete delete) {
        super(delete);
        setWhereBase(this);
    }

    public void resetDelete() {
        resetWhere();
    }

    public int execute() {
        SQLiteDatabase db = getSQLiteDatabase();
        String tableName = getTableName();

        // With no conditions added, the where text is empty and every row of the table is deleted.
        // The arguments are bound as strings.
        return db.delete(tableName, getWhereSQL(false), getWhereArguments());
    }

    public String toSql() {
        return "DELETE FROM " + getTableName() + getWhereSQL(true);
    }
}
