/*
 * Holds the parts of a CREATE VIEW statement: the name and kind, the DISTINCT flag, the selected
 * columns, and each clause as raw SQL text. The constructor fixes them all, and they are only read
 * back afterwards.
 */
package com.alibaba.alimei.sqlite;

import java.util.List;

/**
 * The parts of one CREATE VIEW statement, as DDLSQLGenerator writes them.
 */
public class SQLiteView {

    /**
     * Only one kind is defined; sqlName is the keyword written for it.
     */
    public enum ViewType {
        Temp("TEMP");

        public final String sqlName;

        ViewType(String sqlName) {
            this.sqlName = sqlName;
        }
    }

    private final String mViewName;
    private final ViewType mViewType;
    private final boolean mDistinct;
    /**
     * The list is kept as passed in, not copied.
     */
    private final List<SQLiteViewColumn> mColumns;
    /**
     * The fields from here through LIMIT hold SQL text as given; nothing in this class checks or
     * quotes it.
     */
    private final String mFrom;
    private final String mWhere;
    private final String mGroupBy;
    private final String mHaving;
    private final String mOrderBy;
    /**
     * LIMIT is kept as text, not a number, so it carries whatever the caller writes.
     */
    private final String mLimit;

    public SQLiteView(String viewName, ViewType viewType, boolean distinct, List<SQLiteViewColumn> columns,
                      String from, String where, String groupBy, String having, String orderBy, String limit) {
        mViewName = viewName;
        mViewType = viewType;
        mDistinct = distinct;
        mColumns = columns;
        mFrom = from;
        mWhere = where;
        mGroupBy = groupBy;
        mHaving = having;
        mOrderBy = orderBy;
        mLimit = limit;
    }

    public String getViewName() {
        return mViewName;
    }

    public ViewType getViewType() {
        return mViewType;
    }

    public boolean isDistinct() {
        return mDistinct;
    }

    public List<SQLiteViewColumn> getColumns() {
        return mColumns;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getWhere() {
        return mWhere;
    }

    public String getGroupBy() {
        return mGroupBy;
    }

    public String getHaving() {
        return mHaving;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    public String getLimit() {
        return mLimit;
    }
}
