/*
 * Maps one row of multi_lang_displayer: a display name for an email address in a given language,
 * tied to an account name and a creation time.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.sdk.db.contact.columns.MultiLangDisplayNameColumns;

@Table(name = MultiLangDisplayNameColumns.TABLE_NAME)
public class MultiLangDisplayName extends TableEntry {
    /**
     * Column names come from MultiLangDisplayNameColumns, so the constants and this mapping stay
     * in step.
     */
    @Column(name = MultiLangDisplayNameColumns.ID, columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    /**
     * lang is the only data column left nullable; email, displayName, accountName and createTime
     * are declared non-null.
     */
    @Column(name = MultiLangDisplayNameColumns.LANG, columnOrder = 1)
    public String lang;

    @Column(name = MultiLangDisplayNameColumns.EMAIL, columnOrder = 2, nullable = false)
    public String email;

    @Column(name = MultiLangDisplayNameColumns.DISPLAY_NAME, columnOrder = 3, nullable = false)
    public String displayName;

    @Column(name = MultiLangDisplayNameColumns.ACCOUNT_NAME, columnOrder = 4, nullable = false)
    public String accountName;

    @Column(name = MultiLangDisplayNameColumns.CREATE_TIME, columnOrder = 5, nullable = false)
    public long createTime;
}
