/*
 * Maps one row of the tags table. Each public field is a column, and its columnOrder gives its
 * place. Three boolean columns carry SQL defaults, and two are declared NOT NULL.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;

/**
 * Per-account mail tag (the "tags" table of EmailProvider.db that the tag datasource and TagApi
 * read and write); the same shape as the labels table, keyed by tag_id.
 */
@Table(name = "tags")
public class Tag extends MailTableEntry {

    @Column(name = "displayName", columnOrder = 1)
    public String mDisplayName;

    /**
     * Declared NOT NULL, so an insert must give mTagId a value. mAccountKey is a primitive long
     * and always carries one, 0 when unset.
     */
    @Column(name = "tag_id", columnOrder = 2, nullable = false)
    public String mTagId;

    @Column(name = "account_key", columnOrder = 3, nullable = false)
    public long mAccountKey;

    @Column(name = "color", columnOrder = 4)
    public int mColor;

    /**
     * Defaults to 0 (false) when an insert leaves the column out. The hidden column below has the
     * same rule.
     */
    @Column(name = "system_tag", defaultValue = "0", columnOrder = 5)
    public boolean mSystemTag;

    @Column(name = "hidden", defaultValue = "0", columnOrder = 6)
    public boolean mHidden;

    /**
     * The column is named totle_count, so any raw SQL against this table must use that spelling.
     */
    @Column(name = "totle_count", columnOrder = 7)
    public int mCount;

    @Column(name = "oldest_server_id", columnOrder = 8)
    public String mOldestSerId;

    @Column(name = "time_stamp", columnOrder = 9)
    public long mTimeStamp;

    /**
     * Unlike system_tag and hidden, this flag defaults to 1 (true) when an insert leaves the
     * column out.
     */
    @Column(name = "has_more_mail", defaultValue = "1", columnOrder = 10)
    public boolean mHasMoreMail;

    @Column(name = "oldest_time_stamp", columnOrder = 11)
    public long mOldestTimeStamp;

    @Column(name = "careOrder", columnOrder = 12)
    public long mCareOrder;

    @Column(name = "last_visit_time", columnOrder = 13)
    public long mLastVisitTime;

    @Column(name = "last_sync_time", columnOrder = 14)
    public long mLastSyncTime;

    @Column(name = "unread_count", columnOrder = 15)
    public int mUnreadCount;
}
