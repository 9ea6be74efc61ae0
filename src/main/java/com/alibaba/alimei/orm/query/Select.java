/*
 * Builds and runs a SELECT on either a table model or a view, adding a column list and GROUP BY,
 * HAVING, ORDER BY, LIMIT and OFFSET to the where clause from InnerWhere. The setters only store
 * clause text. toSql renders it as one string, while execute, executeSingle, count and isExist
 * pass the same parts to Android's SQLiteDatabase.query and map cursor rows through AlimeiOrm. For
 * a view select, the table name is null until a query method looks up the view's name in its
 * ViewInfo, along with its database name if none was given.
 */
package com.alibaba.alimei.orm.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.SelectableEntry;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.ViewEntry;
import com.alibaba.alimei.orm.internal.DatabaseModelInfoManager;
import com.alibaba.alimei.orm.internal.ViewInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Select extends InnerWhere<Select> {

    /**
     * An empty list means all columns: toSql writes "*" and the query methods pass null columns,
     * which Android reads as every column.
     */
    private ArrayList<String> mColumns = new ArrayList<String>();
    private String mGroupBy;
    private String mHaving;
    private String mOrderBy;
    private String mLimit;
    /**
     * A value of zero or less means no offset.
     */
    private int mOffset;

    /**
     * A non-null value marks a view select; the table class and table name inherited from
     * InnerWhere are then null.
     */
    private final Class<? extends ViewEntry>  mViewClazz;

    public Select(Class<? extends TableEntry> clazz) {
        super(clazz);
        setWhereBase(this);

        mViewClazz = null;
    }

    private Select(Class<? extends ViewEntry> clazz, String databaseName) {
        super(null, databaseName, null);
        setWhereBase(this);

        mViewClazz = clazz;
    }

    public Select(Class<? extends TableEntry> clazz, String databaseName, String tableName) {
        super(clazz, databaseName, tableName);
        setWhereBase(this);

        mViewClazz = null;
    }

    /**
     * All clause parts are copied, but the cached database handle is not; the copy fetches it
     * again on its first query.
     */
    public Select(Select select) {
        super(select);
        setWhereBase(this);
        mViewClazz = select.mViewClazz;
        mColumns.addAll(select.mColumns);
        mGroupBy = select.mGroupBy;
        mHaving = select.mHaving;
        mOrderBy = select.mOrderBy;
        mLimit = select.mLimit;
        mOffset = select.mOffset;
    }

    public static Select newTableSelect(Class<? extends TableEntry> clazz) {
        return new Select(clazz);
    }

    public static Select newTableSelect(final Class<? extends TableEntry> clazz,
                                        final String databaseName,
                                        final String tableName) {
        return new Select(clazz, databaseName, tableName);
    }

    /**
     * With no database name, the name is taken from the view's ViewInfo when a query runs.
     */
    public static Select newViewSelect(final Class<? extends ViewEntry> clazz) {
        return new Select(clazz, null);
    }

    public static Select newViewSelect(final Class<? extends ViewEntry> clazz,
                                        final String databaseName) {
        return new Select(clazz, databaseName);
    }

    public void addColumn(String column) {
        mColumns.add(column);
    }

    public void addColumns(String... columns) {
        if (columns != null && columns.length > 0) {
            for (String column : columns) {
                mColumns.add(column);
            }
        }
    }

    public Select groupBy(String groupByStatement) {
        mGroupBy = groupByStatement;
        return this;
    }

    public Select having(String havingStatement) {
        mHaving = havingStatement;
        return this;
    }

    public Select orderBy(String orderByStatement) {
        mOrderBy = orderByStatement;
        return this;
    }

    public Select limit(int limit) {
        // The number is stored as text, so limit(10) and limit("10") set the same clause.
        return limit(String.valueOf(limit));
    }

    public Select limit(String limitStatement) {
        mLimit = limitStatement;
        return this;
    }

    /**
     * Skips the first offset rows of the result; with no limit set, all rows after them are read.
     */
    public Select offset(int offset) {
        mOffset = offset;
        return this;
    }

    /** The LIMIT text with the offset: limit(100).offset(20) gives "100 OFFSET 20". */
    private String getLimitWithOffset() {
        if (mOffset <= 0) {
            return mLimit;
        }
        // SQLite reads a negative limit as no upper bound, so offset(20) with no limit gives "-1
        // OFFSET 20".
        return (mLimit != null ? mLimit : "-1") + " OFFSET " + mOffset;
    }

    public void resetSelect() {
        mColumns.clear();
        mGroupBy = null;
        mHaving = null;
        mOrderBy = null;
        mLimit = null;
        mOffset = 0;

        resetWhere();
    }

    /**
     * Keeps the chosen columns but clears every other clause and all where conditions, so the same
     * projection can be reused for a new query.
     */
    public void resetSelectAndKeepColumns() {
        mGroupBy = null;
        mHaving = null;
        mOrderBy = null;
        mLimit = null;
        mOffset = 0;

        resetWhere();
    }

    private void addFrom(StringBuilder querySql) {
        querySql.append("FROM ");
        querySql.append(getTableName()).append(" ");
    }

    private void addGroupBy(StringBuilder querySql) {
        if (mGroupBy != null) {
            querySql.append("GROUP BY ");
            querySql.append(mGroupBy);
            querySql.append(" ");
        }
    }

    private void addHaving(StringBuilder querySql) {
        if (mHaving != null) {
            querySql.append("HAVING ");
            querySql.append(mHaving);
            querySql.append(" ");
        }
    }

    private void addOrderBy(StringBuilder querySql) {
        if (mOrderBy != null) {
            querySql.append("ORDER BY ");
            querySql.append(mOrderBy);
            querySql.append(" ");
        }
    }

    private void addLimit(StringBuilder querySql) {
        String limit = getLimitWithOffset();
        if (limit != null) {
            querySql.append("LIMIT ");
            querySql.append(limit);
            querySql.append(" ");
        }
    }

    /**
     * Placeholders stay as "?" and the values are not substituted: columnWhere("id", 5) with no
     * columns gives "SELECT * FROM t  WHERE  id=?" for a table named t.
     */
    public String toSql() {
        StringBuilder querySql = new StringBuilder();
        querySql.append("SELECT ");
        if (mColumns == null || mColumns.size() <= 0) {
            querySql.append("* ");
        } else {
            querySql.append(TextUtils.join(", ", getSelectColumns()) + " ");
        }

        addFrom(querySql);
        querySql.append(getWhereSQL(true));
        addGroupBy(querySql);
        addHaving(querySql);
        addOrderBy(querySql);
        addLimit(querySql);

        return querySql.toString();
    }

    private String[] getSelectColumns() {
        return mColumns.size() <= 0 ? null : mColumns.toArray(new String[mColumns.size()]);
    }

    /**
     * Runs the count query with limit "0, 1", which skips no rows and reads at most one, and
     * reports whether that row's count is above zero.
     */
    public boolean isExist() {
        return countQuery("0, 1") > 0;
    }

    /**
     * Any limit and offset that were set are ignored; only the first row is read. Returns null
     * when no row matches or the view has no ViewInfo. The cast to T is unchecked, so the caller's
     * T must match the model that is loaded.
     */
    public <T extends SelectableEntry> T executeSingle() {
        String tableName = getTableName();
        String databaseName = getDatabaseName();

        if (mViewClazz != null) {
            ViewInfo viewInfo = DatabaseModelInfoManager.getViewInfo(mViewClazz);
            if (null == viewInfo) {
                return null;
            }

            tableName = viewInfo.getViewName();

            // A database name given to the select takes priority over the view's own.
            if (databaseName == null) {
                databaseName = viewInfo.getDatabaseName();
            }
        }

        // The handle is cached on first use, so the database chosen on the first query is kept for
        // later ones.
        SQLiteDatabase db = getSQLiteDatabase(databaseName);
        Cursor cursor = db.query(tableName, getSelectColumns(), getWhereSQL(false), getWhereArguments(), mGroupBy, mHaving, mOrderBy, "0, 1");

        SelectableEntry entry = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entry = mViewClazz == null ? AlimeiOrm.loadFromCursor(getTableClass(), cursor) : AlimeiOrm.loadViewEntryFromCursor(mViewClazz, cursor);
            }
            cursor.close();
        }

        return (T) entry;
    }

    /**
     * Returns null rather than an empty list when nothing matches, the cursor is null, or the view
     * has no ViewInfo. Rows that load as null are left out, so the list can be shorter than the
     * cursor count.
     */
    public <T extends SelectableEntry> List<T> execute() {
        String tableName = getTableName();
        String databaseName = getDatabaseName();

        if (mViewClazz != null) {
            ViewInfo viewInfo = DatabaseModelInfoManager.getViewInfo(mViewClazz);
            if (null == viewInfo) {
                return null;
            }

            tableName = viewInfo.getViewName();

            if (databaseName == null) {
                databaseName = viewInfo.getDatabaseName();
            }
        }

        SQLiteDatabase db = getSQLiteDatabase(databaseName);
        Cursor cursor = db.query(tableName, getSelectColumns(), getWhereSQL(false), getWhereArguments(), mGroupBy, mHaving, mOrderBy, getLimitWithOffset());

        List<T> entries = null;
        if (cursor != null) {
            final int count = cursor.getCount();
            if (count > 0) {
                entries = new ArrayList<T>(count);
                // A single map, starting empty, is handed to every row load in this loop.
                HashMap<String, Integer> containedColumns = new HashMap<String, Integer>(cursor.getColumnCount());

                T entry;
                while (cursor.moveToNext()) {

                    if (mViewClazz == null) {
                        entry = AlimeiOrm.loadFromCursor(getTableClass(), cursor, containedColumns);
                    } else {
                        entry = AlimeiOrm.loadViewEntryFromCursor(mViewClazz, cursor, containedColumns);
                    }
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            }
            cursor.close();
        }

        return entries;
    }

    /**
     * Any limit and offset that were set do not apply to the count.
     */
    public int count() {
        return countQuery(null);
    }

    /**
     * Selects COUNT(*) under the same where, GROUP BY, HAVING and ORDER BY. With GROUP BY, only
     * the first row is read, which holds the count of the first group alone. Returns 0 when the
     * view has no ViewInfo or no row comes back.
     */
    private int countQuery(String limitSql) {
        String[] columns = {"COUNT(*)"};
        String tableName = getTableName();
        String databaseName = getDatabaseName();

        if (mViewClazz != null) {
            ViewInfo viewInfo = DatabaseModelInfoManager.getViewInfo(mViewClazz);
            if (null == viewInfo) {
                return 0;
            }

            tableName = viewInfo.getViewName();

            if (databaseName == null) {
                databaseName = viewInfo.getDatabaseName();
            }
        }

        SQLiteDatabase db = getSQLiteDatabase(databaseName);
        Cursor cursor = db.query(tableName, columns, getWhereSQL(false), getWhereArguments(), mGroupBy, mHaving, mOrderBy, limitSql);

        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

}
