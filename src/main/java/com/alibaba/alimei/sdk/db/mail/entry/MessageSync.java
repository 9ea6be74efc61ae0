package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

/**
 * 存放邮件操作，用于同步
 *
 */
@Table(name = MessageSync.TABLE_NAME)
public class MessageSync extends TableEntry {

    /**
     * Queue of local mail operations waiting to be pushed to the server.
     */
    public final static String TABLE_NAME = "SyncMsg";

    public final static int MAX_SYNC = 10;

    /**
     * 主键
     */
    @Column(name = ID, isAutoincrement = true, columnOrder = 0)
    public long id;

    @Column(name = ACCOUNTID, index = true, indexName = "idx_messagesync_accountid", columnOrder = 1)
    public long accountId;

    @Column(name = ITEMID, columnOrder = 2)
    public String itemId;

    /**
     * 操作类型，取值见 SyncType
     */
    @Column(name = TYPE, columnOrder = 4)
    public int type;

    @Column(name = DATA, columnOrder = 5)
    public String data;

    @Column(name = DATA1, columnOrder = 6)
    public boolean data1;

    /**
     * Both default to 0, so a newly queued operation starts with no attempts and no last sync
     * time.
     */
    @Column(name = LASTSYNCTIME, defaultValue = "0", columnOrder = 7)
    public long lastsynctime;

    @Column(name = SYNCCOUNT, defaultValue = "0", columnOrder = 8)
    public int synccount;

    /**
     * The local id of the mailbox a moved or deleted mail came from.
     */
    @Column(name = "data2", columnOrder = 9)
    public long data2;

    /**
     * The server id of the mail a sent mail replies to or forwards.
     */
    @Column(name = "extenddata", columnOrder = 10)
    public String extenddata;

    public static final String ID = "_id";
    public static final String ACCOUNTID = "accountId";
    public static final String ITEMID = "itemId";
    public static final String TYPE = "type";
    public static final String DATA = "data";
    public static final String DATA1 = "data1";
    public static final String LASTSYNCTIME = "lastsynctime";
    public static final String SYNCCOUNT = "synccount";

    /**
     * These values are stored in the type column, so they must not be renumbered.
     */
    public final static class SyncType {

        public final static int MailAdd = 1;

        public final static int MailReadStatus = 2;

        public final static int MailFavoriteStatus = 3;

        public final static int MailDelete = 4;

        public final static int MailMove = 5;

        /** A tag added to a mail, waiting for the server (data holds the tag id). */
        public final static int MailTag = 6;

        /** A tag removed from a mail, waiting for the server (data holds the tag id). */
        public final static int MailUntag = 7;

        private SyncType() {

        }
    }

    @Override
    public String toString() {
        return "MessageSync [id=" + id + ", accountId=" + accountId + ", itemId=" + itemId + ", type=" + type
                + ", data=" + data + ", data1=" + data1 + ", lastsynctime=" + lastsynctime + ", synccount="
                + synccount + "]";
    }
}
