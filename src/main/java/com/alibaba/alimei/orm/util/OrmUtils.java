/*
 * Reports whether a named table, trigger or view exists by counting matching rows in sqlite_master
 * through IDatabase.rawQuery. Each of the three methods binds the name as a query argument instead
 * of splicing it into the SQL. Each returns false when rawQuery gives no cursor or the count is
 * zero, and closes the cursor before returning.
 */
package com.alibaba.alimei.orm.util;

import android.database.Cursor;

import com.alibaba.alimei.orm.IDatabase;

public class OrmUtils {

    public static boolean isTableExist(IDatabase database, String tableName) {
        String sql = "SELECT count(*) FROM " + "sqlite_master WHERE type='table' AND name=?;";
        // String.valueOf turns a null name into the text "null", so the bound argument is never a
        // null reference.
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(tableName) });
        if (cursor == null) {
            return false;
        }
        boolean result = false;
        // count(*) always yields one row, so the result depends only on whether that count is
        // above zero.
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        cursor.close();
        return result;
    }

    public static boolean isTriggerExist(IDatabase database, String triggerName) {
        String sql = "SELECT count(*) FROM " + "sqlite_master WHERE type='trigger' AND name=?;";
        // Same count query as isTableExist, filtered on type 'trigger'.
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(triggerName) });
        if (cursor == null) {
            return false;
        }
        boolean result = false;
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        cursor.close();
        return result;
    }

    public static boolean isViewExist(IDatabase database, String viewName) {
        String sql = "SELECT count(*) FROM " + "sqlite_master WHERE type='view' AND name=?;";
        // Same count query again, filtered on type 'view'.
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(viewName) });
        if (cursor == null) {
            return false;
        }
        boolean result = false;
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        cursor.close();
        return result;
    }
}
