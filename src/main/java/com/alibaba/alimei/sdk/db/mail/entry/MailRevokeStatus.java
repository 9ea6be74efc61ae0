package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

/**
 * The server's progress in recalling one sent mail (table MailRevokeStatus in EmailProvider.db):
 * status, recipients in all and processed so far, and the recipients it failed for as JSON.
 */
@Table(name = "MailRevokeStatus")
public class MailRevokeStatus extends TableEntry {

    @Column(name = "_id", isAutoincrement = true, isPrimaryKey = true, columnOrder = 0)
    public long mId = -1L;

    @Column(name = "accountKey", index = true, columnOrder = 1)
    public long mAccountKey;

    @Column(name = "serverId", columnOrder = 2)
    public String mServerId;

    @Column(name = "status", columnOrder = 3)
    public int mStatus;

    @Column(name = "totalCount", columnOrder = 4)
    public int mTotalCount;

    @Column(name = "processedCount", columnOrder = 5)
    public int mProcessCount;

    @Column(name = "elapsedTime", columnOrder = 6)
    public long mElapsedTime;

    @Column(name = "failedMailAddrList", columnOrder = 7)
    public String mFailedList;
}
