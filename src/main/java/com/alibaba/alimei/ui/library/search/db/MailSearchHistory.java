/*
 * Maps one search-history row to the SearchHistory table through the ORM annotations, with column
 * names taken from MailSearchHistoryColumns.
 */
package com.alibaba.alimei.ui.library.search.db;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

/**
 * columnOrder, not field order, sets column positions: _id, history_key, type, account_key,
 * visit_time, extend; account_key alone carries an index, named account_key_index.
 */
@Table(name = MailSearchHistoryColumns.TABLE_NAME)
public class MailSearchHistory extends TableEntry {

    /**
     * id
     */
    @Column(name = MailSearchHistoryColumns.ID, isPrimaryKey = true, isAutoincrement = true, columnOrder = 0)
    public long mId;

    /**
     * 搜索类型
     */
    @Column(name = MailSearchHistoryColumns.TYPE, columnOrder = 2)
    public int mType;

    /**
     * 关键字
     */
    @Column(name = MailSearchHistoryColumns.HISTORY_KEY, columnOrder = 1)
    public String mSearchKey;

    /**
     * 账号id
     */
    @Column(name = MailSearchHistoryColumns.ACCOUNT_KEY,
            index = true, indexName = "account_key_index", columnOrder = 3)
    public long mAccountKey;

    /**
     * 搜索时间
     */
    @Column(name = MailSearchHistoryColumns.VISIT_TIME, columnOrder = 4)
    public long mVisitTime;

    /**
     * 搜索扩展
     */
    @Column(name = MailSearchHistoryColumns.EXTEND, columnOrder = 5)
    public String mExtend;
}
