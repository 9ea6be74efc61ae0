/*
 * Builds an UPDATE. Column values gather in a ContentValues through addUpdateColumn, and the WHERE
 * clause and its arguments come from InnerWhere. execute hands both to the database's update for
 * the target table. resetUpdate clears both, so one instance can be reused for another statement.
 */
package com.alibaba.alimei.orm.query;

import android.content.ContentValues;

import com.alibaba.alimei.orm.TableEntry;

/**
 * UPDATE of the columns added with addUpdateColumn, on the rows matching the where clause.
 */
public class Update extends InnerWhere<Update> {

    private ContentValues mValues = new ContentValues();

    public Update(Class<? extends TableEntry> clazz) {
        super(clazz);
        // Each constructor passes itself to setWhereBase, so the inherited Where calls return this
        // Update.
        setWhereBase(this);
    }

    public Update(Class<? extends TableEntry> clazz, String databaseName, String tableName) {
        super(clazz, databaseName, tableName);
        setWhereBase(this);
    }

    /**
     * A copy with the same table, columns and where clause, which can be narrowed further.
     */
    public Update(Update update) {
        super(update);
        setWhereBase(this);
        // The values go into a new ContentValues, so columns added to the copy leave the
        // original's values unchanged.
        mValues = new ContentValues(update.mValues);
    }

    /**
     * Adding the same column again replaces its earlier value in the ContentValues.
     */
    public Update addUpdateColumn(String columnName, Object value) {
        // Null is written as SQL NULL, not skipped.
        if (value == null) {
            mValues.putNull(columnName);
        } else if (value instanceof String) {
            mValues.put(columnName, (String) value);
        } else if (value instanceof Integer) {
            mValues.put(columnName, (Integer) value);
        } else if (value instanceof Long) {
            mValues.put(columnName, (Long) value);
        } else if (value instanceof Boolean) {
            // Booleans are stored as 1 or 0.
            mValues.put(columnName, (Boolean) value ? 1 : 0);
        } else if (value instanceof Short) {
            mValues.put(columnName, (Short) value);
        } else if (value instanceof Byte) {
            mValues.put(columnName, (Byte) value);
        } else if (value instanceof Float) {
            mValues.put(columnName, (Float) value);
        } else if (value instanceof Double) {
            mValues.put(columnName, (Double) value);
        } else if (value instanceof byte[]) {
            mValues.put(columnName, (byte[]) value);
        } else {
            // Any other object is stored as the text of its toString().
            mValues.put(columnName, value.toString());
        }
        return this;
    }

    public void resetUpdate() {
        mValues = new ContentValues();
        resetWhere();
    }

    /**
     * The number of rows changed; 0 when no column was added.
     */
    public int execute() {
        // With no columns there is nothing to SET, so the database is not touched.
        if (mValues.size() == 0) {
            return 0;
        }
        return getSQLiteDatabase().update(getTableName(), mValues, getWhereSQL(false), getWhereArguments());
    }
}
