/*
 * Counts autoincrement columns for createTableStatement's check, skipping null entries; for
 * example, [autoincrement, null, plain] gives 1.
 */
package com.alibaba.alimei.orm.sql;

import com.alibaba.alimei.sqlite.SQLiteColumn;

public abstract class SQLHelper {

    public static int countAutoIncrementColumns(SQLiteColumn[] columns) {
        int count = 0;
        for (int i = 0; i < columns.length; i++) {
            try {
                SQLiteColumn column = columns[i];
                if (column != null && column.isAutoincrement()) {
                    count ++;
                }
            } catch (ClassCastException e) {
            }
        }
        return count;
    }
}
