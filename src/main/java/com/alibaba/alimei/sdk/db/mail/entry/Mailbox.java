/*
 * Maps one row of the Mailbox table: a folder of an account, with its server id, its parent both
 * by server id and by local key, its type, sync state, counts, flags, access list and ordering.
 * MailboxFlag holds bits that combine in mFlags, MailboxType holds the codes stored in mType, and
 * the CHECK_INTERVAL constants are negative codes. Most column names also appear as MailboxColumns
 * constants; hasNewMail, lastVisitTime, customOrder and careOrder do not.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;

@Table(name = "Mailbox")
public class Mailbox extends MailTableEntry {

    /**
     * Indexed, as is accountKey, so a folder can be found by server id and an account's folders
     * listed without a full table scan.
     */
    @Table.Column(name = "serverId", index = true, indexName = "idx_mailbox_serverId", columnOrder = 2)
    public String mServerId;

    /**
     * The parent is kept in two columns, by server id here and by local key in mParentKey; nothing
     * in this class keeps the two in step.
     */
    @Table.Column(name = "parentServerId", columnOrder = 3)
    public String mParentServerId;
    
    @Table.Column(name = "parentKey", columnOrder = 4)
    public long mParentKey;

    @Table.Column(name = "accountKey", index = true, indexName = "idx_mailbox_accountKey", columnOrder = 5)
    public long mAccountKey;

    @Table.Column(name = "type", columnOrder = 6)
    public int mType;

    @Table.Column(name = "syncKey", columnOrder = 8)
    public String mSyncKey;

    @Table.Column(name = "syncInterval", columnOrder = 10)
    public int mSyncInterval;

    @Table.Column(name = "syncTime", columnOrder = 11)
    public long mSyncTime;

    @Table.Column(name = "unreadCount", columnOrder = 12)
    public int mUnreadCount;

    @Table.Column(name = "flagVisible", columnOrder = 13)
    public boolean mFlagVisible;

    @Table.Column(name = "flags", columnOrder = 14)
    public int mFlags;

    @Table.Column(name = "displayName", columnOrder = 1)
    public String mDisplayName;

    @Table.Column(name = "messageCount", columnOrder = 17)
    public int messageCount;

    @Table.Column(name = "favoriteCount", columnOrder = 25)
    public int mFavoriteCount;

    /**
     * mHasNewMessage and mHasMoreMessage are stored as ints, while mFlagVisible, mIsPop and
     * hasNewMail are booleans, so each must be read with its own type.
     */
    @Table.Column(name = "hasNewMessage", columnOrder = 26)
    public int mHasNewMessage;

    @Table.Column(name = "messageOldestServerId", columnOrder = 27)
    public String mMessageOldesetServerId;

    @Table.Column(name = "hasMoreMessage", columnOrder = 28)
    public int mHasMoreMessage;

    @Table.Column(name = "isPop", columnOrder = 29)
    public boolean mIsPop;

    @Table.Column(name = "ownerEmail", columnOrder = 30)
    public String mOwnerEmail;

    @Table.Column(name = "folderAcl", columnOrder = 31)
    public String mFolderAcl;

    /**
     * A boolean column of its own beside the int column hasNewMessage; the two are stored apart
     * and nothing here links them.
     */
    @Table.Column(name = "hasNewMail", columnOrder = 32)
    public boolean hasNewMail;

    @Table.Column(name = "lastVisitTime", columnOrder = 33)
    public long mLastVisitTime;

    /**
     * The folder's place in the server's folder order (positive), 0 when it has none.
     */
    @Table.Column(name = "customOrder", columnOrder = 34)
    public long mOrder;

    /**
     * The folder's place among the followed folders and tags (positive), 0 when not followed.
     */
    @Table.Column(name = "careOrder", columnOrder = 35)
    public long careOrder;

    public static final String ACCOUNT_MAILBOX_PREFIX = "__eas";

    /**
     * Single-bit values that combine in mFlags; for example 0x0009 is FLAG_HAS_CHILDREN (0x0001)
     * with FLAG_HOLDS_MAIL (0x0008), and FLAG_NONE (0) means no bit is set.
     */
    public static final class MailboxFlag {
        private MailboxFlag() {
        }

        public static final int FLAG_NONE = 0x0000;

        public static final int FLAG_HAS_CHILDREN = 0x0001;

        public static final int FLAG_CHILDREN_VISIBLE = 0x0002;

        public static final int FLAG_CANT_PUSH = 0x0004;

        public static final int FLAG_HOLDS_MAIL = 0x0008;

        public static final int FLAG_ACCEPTS_MOVED_MAIL = 0x0010;

        public static final int FLAG_ACCEPTS_APPENDED_MAIL = 0x0020;

        public static final int FLAG_SUPPORTS_SETTINGS = 0x0040;
    }

    /**
     * Type codes for mType. TYPE_INBOX up to TYPE_SESSION are chained by +1, so they run 0 to 11,
     * and adding a code inside the chain would shift every later one and change what stored rows
     * mean; the remaining codes are fixed numbers.
     */
    public static final class MailboxType {
        private MailboxType() {
        }

        // 收件箱
        public static final int TYPE_INBOX = 0;

        public static final int TYPE_MAIL = TYPE_INBOX + 1;

        // 父文件夹
        public static final int TYPE_PARENT = TYPE_MAIL + 1;

        // 草稿箱
        public static final int TYPE_DRAFTS = TYPE_PARENT + 1;

        // 发件箱
        public static final int TYPE_OUTBOX = TYPE_DRAFTS + 1;

        // 已发送
        public static final int TYPE_SENT = TYPE_OUTBOX + 1;

        // 垃圾箱
        public static final int TYPE_TRASH = TYPE_SENT + 1;

        // 垃圾邮件
        public static final int TYPE_JUNK = TYPE_TRASH + 1;

        public static final int TYPE_SEARCH = TYPE_JUNK + 1;

        // 星标
        public static final int TYPE_STARRED = TYPE_SEARCH + 1;

        public static final int TYPE_VOIP = TYPE_STARRED + 1;

        public static final int TYPE_SESSION = TYPE_VOIP + 1;

        /**
         * Fixed codes outside the chained 0 to 11 range, so they never equal a chained code.
         */
        public static final int TYPE_CHAT = 81;

        public static final int TYPE_NOTICE = 82;

        public static final int TYPE_NOT_EMAIL = 64;

        public static final int TYPE_CALENDAR = 65;

        public static final int TYPE_CONTACTS = 66;

        // 任务，待办
        public static final int TYPE_TASKS = 67;

        // 操作邮箱账号的EAS邮箱类型
        public static final int TYPE_EAS_ACCOUNT_MAILBOX = 68;

        public static final int TYPE_UNKNOWN = 69;

        // 共享日历
        public static final int TYPE_CALENDAR_USER = 70;

        /**
         * An alias: both names are 70, so a test against either matches the same rows.
         */
        public static final int TYPE_SHARED_CALENDAR = TYPE_CALENDAR_USER;

        // 联系人-用户文件夹
        public static final int TYPE_CONTACT_USER = 71;

        // 联系人-最近联系人
        public static final int TYPE_CONTACT_RECENT = 72;

        // 联系人-黑名单
        public static final int TYPE_CONTACT_BLACK_LIST = 73;

        public static final int TYPE_CONTACT_PERSONAL_INFO = 80;

        // 附件列表
        public static final int TYPE_ATTACHMENT = 256 + 1;

        // 最近阅读
        public static final int TYPE_RECENTLY_READ = -2;

        // 表示数据库刚初始化的邮箱
        public static final int TYPE_START = -3;

        // 不能操作的邮箱
        public static final int TYPE_NOT_SYNCABLE = 256;

        /**
         * TYPE_NONE (-1), TYPE_RECENTLY_READ (-2) and TYPE_START (-3) are the only negative codes,
         * so none of them equals any other type code in this holder.
         */
        public static final int TYPE_NONE = -1;
    }

    /**
     * Four distinct negative codes; a test such as interval < 0 catches all of them at once, while
     * telling them apart needs a comparison by value.
     */
    public static final int CHECK_INTERVAL_NEVER = -1;
    public static final int CHECK_INTERVAL_PUSH = -2;
    public static final int CHECK_INTERVAL_PING = -3;
    public static final int CHECK_INTERVAL_PUSH_HOLD = -4;
}
