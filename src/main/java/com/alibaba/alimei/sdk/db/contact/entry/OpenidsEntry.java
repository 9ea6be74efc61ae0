/*
 * Maps the OpenIds table, pairing an email address with a numeric openId and several flags stored
 * as ints rather than booleans.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.sdk.db.contact.columns.OpenIdsColumns;

@Table(name = OpenIdsColumns.TABLE_NAME)
public class OpenidsEntry extends TableEntry {

    @Column(name = OpenIdsColumns.ID, columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    @Column(name = OpenIdsColumns.EMAIL, columnOrder = 1)
    public String email;

    /**
     * openId, canChat and isAli are declared non-null; email and the type and loaded columns may
     * be null in the schema.
     */
    @Column(name = OpenIdsColumns.OPENID, columnOrder = 2, nullable = false)
    public long openId;

    /**
     * columnOrder places canChat before isAli, even though OpenIdsColumns lists IS_ALI first.
     */
    @Column(name = OpenIdsColumns.CAN_CHAT, columnOrder = 3, nullable = false)
    public int canChat;

    @Column(name = OpenIdsColumns.IS_ALI, columnOrder = 4, nullable = false)
    public int isAli;

    @Column(name = OpenIdsColumns.EMAIL_TYPE, columnOrder = 5)
    public int email_type;

    @Column(name = OpenIdsColumns.OPENID_LOADED, columnOrder = 6)
    public int openid_loaded;

    @Column(name = OpenIdsColumns.EMAIL_LOADED, columnOrder = 7)
    public int email_loaded;
}
