/*
 * Holds the table and column names shared by the MailSearchHistory entity annotations.
 */
package com.alibaba.alimei.ui.library.search.db;

/**
 * 搜索历史数据库的列名
 */
public class MailSearchHistoryColumns {

    public static final String TABLE_NAME = "SearchHistory";

    public static final String ACCOUNT_KEY = "account_key";

    /**
     * Primary key column; MailSearchHistory marks it autoincrement.
     */
    public static final String ID = "_id";

    public static final String TYPE = "type";

    public static final String EXTEND = "extend";

    public static final String VISIT_TIME = "visit_time";

    public static final String HISTORY_KEY = "history_key";
}
