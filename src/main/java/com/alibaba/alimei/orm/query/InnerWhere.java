/*
 * Accumulates a SQL where clause and its bound arguments for one table, and is shared by Delete
 * and Select. Each condition method appends text to one buffer, joined by AND or OR, adds its
 * values to an argument list, and returns the subclass instance set through setWhereBase so that
 * calls chain. Conditions join left to right with no parentheses unless bracket is called, so
 * SQLite's own AND-before-OR precedence applies to the text. Subclasses read the result back
 * through getWhereSQL and getWhereArguments, and fetch the database by name on first use.
 */
package com.alibaba.alimei.orm.query;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.internal.DatabaseModelInfoManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * 生成where语句
 *
 * @param <T>
 */
class InnerWhere<T> implements Where<T> {

    private final Class<? extends TableEntry> mTableClazz;
    private final String                      mDatabaseName;
    private final String                      mTableName;

    /**
     * The clause text and the argument list stay in step: the n-th "?" in the text binds to the
     * n-th entry of mArguments.
     */
    private       StringBuilder               mWhere          = new StringBuilder();
    private       List<Object>                mArguments;

    /**
     * Every chaining method returns this value. It stays null until a subclass constructor calls
     * setWhereBase, so chained calls made before that return null.
     */
    private       T                           mWhereBase      = null;
    /**
     * Cached handle, fetched on first use and reused afterwards. Once it is set, a different name
     * passed to getSQLiteDatabase(String) has no effect.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    public InnerWhere(Class<? extends TableEntry> clazz) {
        mTableClazz = clazz;
        mDatabaseName = DatabaseModelInfoManager.getDatabaseNameByModel(clazz);
        mTableName = DatabaseModelInfoManager.getTableNameByDatabaseAndModel(mDatabaseName, clazz);
        mArguments = new ArrayList<Object>();
    }

    public InnerWhere(Class<? extends TableEntry> clazz, String databaseName,
                      String tableName) {
        mTableClazz = clazz;
        mDatabaseName = databaseName;
        mTableName = tableName;
        mArguments = new ArrayList<Object>();
    }

    /**
     * A copy of another query's table, where clause and arguments.
     */
    protected InnerWhere(InnerWhere<?> other) {
        // Neither mWhereBase nor the cached database is copied, so a subclass copy constructor has
        // to call setWhereBase itself.
        mTableClazz = other.mTableClazz;
        mDatabaseName = other.mDatabaseName;
        mTableName = other.mTableName;
        mWhere = new StringBuilder(other.mWhere);
        mArguments = new ArrayList<Object>(other.mArguments);
    }

    public Class<? extends TableEntry> getTableClass() {
        return mTableClazz;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public String getTableName() {
        return mTableName;
    }

    /**
     * 设置where语句拼接入口
     *
     * @param whereBase
     */
    protected void setWhereBase(T whereBase) {
        mWhereBase = whereBase;
    }

    /**
     * 重置where语句
     */
    protected void resetWhere() {
        mWhere = new StringBuilder();
        mArguments.clear();
    }

    @Override
    public T where(String statement) {
        // The first condition goes in bare, and later ones are joined with AND:
        // where("a=1").where("b=2") gives "a=1 AND b=2".
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }

        mWhere.append(statement);

        return mWhereBase;
    }

    @Override
    public T where(String statement, Object... arguments) {
        where(statement);

        addArguments(arguments);

        return mWhereBase;
    }

    @Override
    public T and(String statement) {
        return where(statement);
    }

    @Override
    public T and(String statement, Object... arguments) {
        return where(statement, arguments);
    }

    @Override
    public T or(String statement) {
        if (mWhere.length() > 0) {
            mWhere.append(" OR ");
        }

        mWhere.append(statement);

        return mWhereBase;
    }

    @Override
    public T or(String statement, Object... arguments) {
        or(statement);

        addArguments(arguments);

        return mWhereBase;
    }

    @Override
    public T columnAnd(String columnName, Object columnValue) {
        // The column helpers build " name=?" with the value as its argument: columnWhere("id", 5)
        // adds " id=?" and binds 5.
        return and(" " + columnName + "=?", columnValue);
    }

    @Override
    public T columnOr(String columnName, Object columnValue) {
        return or(" " + columnName + "=?", columnValue);
    }

    @Override
    public T columnWhere(String columnName, Object columnValue) {
        return where(" " + columnName + "=?", columnValue);
    }

    /**
     * ORs " columnName LIKE ?" with the keyword as a substring pattern: "ab" matches any value
     * containing "ab" (SQLite's LIKE ignores ASCII case).
     */
    @Override
    public T columnLikeOr(String columnName, String keyword) {
        return or(" " + columnName + " LIKE ?", "%" + keyword + "%");
    }

    /**
     * Puts the conditions so far in parentheses, so that conditions added later apply to the whole
     * group: where("a=1").or("b=2").bracket().and("c=3") gives "(a=1 OR b=2) AND c=3".
     */
    @Override
    public T bracket() {
        if (mWhere.length() > 0) {
            mWhere.insert(0, '(').append(')');
        }
        return mWhereBase;
    }

    @Override
    public T andIn(String columnName, Object... columnValues) {
        return in(false, columnName, columnValues);
    }

    @Override
    public T andInList(String columnName, List<? extends Object> columnValues) {
        return inList(false, columnName, columnValues);
    }

    @Override
    public T orIn(String columnName, Object... columnValues) {
        return in(true, columnName, columnValues);
    }

    @Override
    public T orInList(String columnName, List<? extends Object> columnValues) {
        return inList(true, columnName, columnValues);
    }

    /**
     * Writes one placeholder per value: andIn("id", 1, 2, 3) gives " id IN ( ?, ?, ?)" with the
     * arguments 1, 2 and 3. A lone array argument, such as an int[], is unpacked into its
     * elements. An empty array or no values adds nothing and just returns the chaining object.
     */
    private T in(boolean isOr, String columnName, Object... columnValues) {
        if (columnValues != null && columnValues.length > 0) {
            StringBuilder builder = new StringBuilder();

            builder.append(" ").append(columnName).append(" IN ( ?");

            Object[] arguments = null;
            if (columnValues.length == 1 && columnValues[0].getClass().isArray()) {
                int len = Array.getLength(columnValues[0]);
                if (len <= 0) {
                    return mWhereBase;
                }

                arguments = new Object[len];
                arguments[0] = Array.get(columnValues[0], 0);
                for (int i = 1; i < len; i ++) {
                    arguments[i] = Array.get(columnValues[0], i);
                    builder.append(", ?");
                }
            } else {
                arguments = columnValues;
                int len = columnValues.length;
                for (int i = 1; i < len; i++) {
                    builder.append(", ?");
                }
            }

            builder.append(")");

            if (isOr) {
                return or(builder.toString(), arguments);
            } else {
                return and(builder.toString(), arguments);
            }
        }

        return mWhereBase;
    }

    /**
     * Same as in, but the values come from a List and each element becomes one argument, with no
     * array unpacking.
     */
    private T inList(boolean isOr, String columnName, List<? extends Object> columnValues) {
        if (columnValues != null && columnValues.size() > 0) {

            final int len = columnValues.size();
            Object[] arguments = new Object[len];

            StringBuilder builder = new StringBuilder();
            builder.append(" ").append(columnName).append(" IN ( ?");

            arguments[0] = columnValues.get(0);

            for (int i = 1; i < len; i++) {
                builder.append(", ?");
                arguments[i] = columnValues.get(i);
            }

            builder.append(")");

            if (isOr) {
                return or(builder.toString(), arguments);
            } else {
                return and(builder.toString(), arguments);
            }
        }

        return mWhereBase;
    }

    /**
     * Each argument must be non-null, since its class is read. A single array argument is
     * expanded: where("a IN (?, ?)", new int[]{1, 2}) arrives as a one-element Object[] holding
     * the int[], and adds 1 and 2. Booleans are stored as 1 or 0, because the arguments are later
     * bound as text and SQLite has no boolean type.
     */
    void addArguments(Object[] arguments) {
        if (arguments.length == 1 && arguments[0].getClass().isArray()) {
            int len = Array.getLength(arguments[0]);
            Object value;
            for (int i = 0; i < len; i ++) {
                value = Array.get(arguments[0], i);
                if ((value.getClass() == Boolean.class) || (value.getClass() == boolean.class)) {
                    value = value.equals(true) ? 1 : 0;
                }

                mArguments.add(value);
            }
        } else {
            for (Object obj : arguments) {
                if ((obj.getClass() == Boolean.class) || (obj.getClass() == boolean.class)) {
                    obj = obj.equals(true) ? 1 : 0;
                }

                mArguments.add(obj);
            }
        }
    }

    /**
     * Every argument is turned into text with toString, so 5 binds as "5" and true, already stored
     * as 1, binds as "1".
     */
    protected String[] getWhereArguments() {
        String[] arguments = new String[mArguments.size()];

        int i = 0;
        for (Object obj : mArguments) {
            arguments[i ++] = obj.toString();
        }

        return arguments;
    }

    /**
     * withKeyword prefixes " WHERE " for the hand-built SQL in toSql. The bare condition is what
     * Android's query and delete take, since they add the keyword themselves. An empty clause
     * gives "".
     */
    protected String getWhereSQL(boolean withKeyword) {
        if (mWhere.length() > 0) {
            return withKeyword ? " WHERE " + mWhere.toString() : mWhere.toString();
        }

        return "";
    }

    protected SQLiteDatabase getSQLiteDatabase() {
        if (mSQLiteDatabase == null) {
            mSQLiteDatabase = AlimeiOrm.getDatabase(getDatabaseName()).getSQLiteDatabase();
        }

        return mSQLiteDatabase;
    }

    /**
     * The name passed here is used only when nothing is cached yet.
     */
    protected SQLiteDatabase getSQLiteDatabase(String databaseName) {
        if (mSQLiteDatabase == null) {
            mSQLiteDatabase = AlimeiOrm.getDatabase(databaseName).getSQLiteDatabase();
        }

        return mSQLiteDatabase;
    }

}
