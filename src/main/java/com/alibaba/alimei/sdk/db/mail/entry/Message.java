/*
 * Maps one row of the Message table: a mail's server id and time stamps, subject, read, favorite
 * and attachment flags, address lists, meeting and reminder data, tags, reply and forward state,
 * the uuid shared with its Body row, send options and the server parts of its bodies. Column names
 * match the MessageColumns constants where those exist. getSecretKey parses mExtData as JSON on
 * every call, caching nothing. MessageFlag holds bits and masks for mFlags, and the FLAG_LOADED
 * constants are the states stored in mFlagLoaded.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.fastjson.JSON;
import com.alibaba.alimei.restfulapi.data.ExtData;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;

@Table(name = "Message")
public class Message extends MailTableEntry {

    /**
     * Indexed, like syncServerId and messageId, so the mails of one mailbox can be listed without
     * a full table scan.
     */
    @Table.Column(name = "mailboxKey", index = true, indexName = "idx_message_mailboxKey", columnOrder = 13)
    public long mMailboxKey;

    // 邮件服务端id
    @Table.Column(name = "syncServerId", index = true, indexName = "idx_message_syncServerId", columnOrder = 9)
    public String mServerId;

    @Table.Column(name = "syncServerTimeStamp", columnOrder = 10)
    public long mServerTimeStamp;

    @Table.Column(name = "displayName", columnOrder = 1)
    public String mDisplayName;

    // 邮件发送时间
    @Table.Column(name = "timeStamp", columnOrder = 2)
    public long mTimeStamp;

    // 邮件主题
    @Table.Column(name = "subject", columnOrder = 3)
    public String mSubject;

    @Table.Column(name = "flagRead", columnOrder = 4)
    public boolean mFlagRead = false;

    @Table.Column(name = "flagFavorite", columnOrder = 6)
    public boolean mFlagFavorite = false;

    @Table.Column(name = "flagAttachment", columnOrder = 7)
    public boolean mFlagAttachment = false;

    /**
     * A separate column "flagAttach" (MessageColumns.FLAG_RESOURCEATTACH), kept apart from
     * "flagAttachment" behind mFlagAttachment.
     */
    @Table.Column(name = "flagAttach", columnOrder = 7)
    public boolean hasResourceAttach = false;

    /**
     * Bit set of MessageFlag values; for example a reply also marked FLAG_REPLIED_TO is 0x0001 |
     * 0x40000 = 0x40001, and (mFlags & FLAG_TYPE_MASK) still gives 1.
     */
    @Table.Column(name = "flags", columnOrder = 8)
    public int mFlags = 0;

    /**
     * Not null with default 0, which is FLAG_LOADED_UNLOADED, so a row written without this column
     * reads as unloaded.
     */
    @Table.Column(name = "flagLoaded", nullable = false, defaultValue = "0", columnOrder = 5)
    public int mFlagLoaded;

    @Table.Column(name = "messageId", index = true, indexName = "idx_message_messageId", columnOrder = 12)
    public String mMessageId;

    @Table.Column(name = "fromList", columnOrder = 15)
    public String mFrom;

    @Table.Column(name = "toList", columnOrder = 16)
    public String mTo;

    @Table.Column(name = "ccList", columnOrder = 17)
    public String mCc;

    @Table.Column(name = "bccList", columnOrder = 18)
    public String mBcc;

    @Table.Column(name = "replyToList", columnOrder = 19)
    public String mReplyTo;

    @Table.Column(name = "meetingInfo", columnOrder = 20)
    public String mMeetingInfo;

    @Table.Column(name = "accountKey", columnOrder = 14)
    public long mAccountKey;

    @Table.Column(name = "lastReadTime", columnOrder = 22)
    public long mLastReadTime;

    @Table.Column(name = "snippet", columnOrder = 21)
    public String mSnippet;

    @Table.Column(name = "reminder", defaultValue = "0", columnOrder = 23)
    public int mReminder;

    @Table.Column(name = "calendarId", columnOrder = 24)
    public String mCalendarId;

    @Table.Column(name = "conversationId", columnOrder = 25)
    public String mServerConversationId;

    /**
     * Stored in the indexed column "messageType" (MessageColumns.MESSAGE_HAS_TAGS), so mails can
     * be filtered on this flag by index.
     */
    @Table.Column(name = "messageType", index = true, columnOrder = 26)
    public boolean messageHasTag;

    @Table.Column(name = "messageTag", columnOrder = 27)
    public String messageTags;

    /**
     * This and hasForwarded live in columns "datastatus" and "sync_status"
     * (MessageColumns.HAS_REPLIED and HAS_FORWARDED), each defaulting to 0, which reads as false;
     * queries must use those names, not the field names.
     */
    @Table.Column(name = "datastatus", defaultValue = "0", columnOrder = 28)
    public boolean hasReplied;

    @Table.Column(name = "sync_status", defaultValue = "0", columnOrder = 29)
    public boolean hasForwarded;

    /**
     * Id of the body shared with EmailProviderBody.db (its Body row carries the same uuid).
     */
    @Table.Column(name = "uuid", columnOrder = 30)
    public String mUUid;

    @Table.Column(name = "mailfrom", columnOrder = 31)
    public String mailfrom;

    /**
     * The account a mail is sent for when sent on someone's behalf.
     */
    @Table.Column(name = "delegateByAccount", columnOrder = 32)
    public String delegateByAccount;

    /**
     * JSON text that getSecretKey parses as ExtData to read confidentialityPw.
     */
    @Table.Column(name = "extData", columnOrder = 33)
    public String mExtData;

    /**
     * The password of an encrypted mail (extData "x-aliynn-encrypt-passwd"), which the server asks
     * for when one of its attachments is downloaded; null for a plain mail or unreadable extData.
     */
    public String getSecretKey() {
        // Returns before any parse for null or empty text, so a plain mail costs no JSON work.
        if (mExtData == null || mExtData.isEmpty()) {
            return null;
        }
        try {
            // A malformed text makes fastjson throw a RuntimeException, which the catch turns into
            // null; a parse yielding no object also gives null, so callers need only a null check.
            ExtData data = JSON.parseObject(mExtData, ExtData.class);
            return data == null ? null : data.confidentialityPw;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The extra mail headers, as JSON.
     */
    @Table.Column(name = "extendHeader", columnOrder = 34)
    public String extendHeader;

    @Table.Column(name = "priority", columnOrder = 35)
    public int priority;

    @Table.Column(name = "separatedSend", columnOrder = 36)
    public boolean separatedSend;

    /**
     * When a timed mail goes out; empty for a mail sent at once.
     */
    @Table.Column(name = "timingSend", columnOrder = 37)
    public String timingSend;

    /**
     * The local id of the mail this one replies to or forwards.
     */
    @Table.Column(name = "sourceKey", columnOrder = 38)
    public long sourceId;

    @Table.Column(name = "mailReferences", columnOrder = 39)
    public String mReferences;

    /**
     * The IMAP uid of the mail, and the parts of its html, text and calendar bodies on the server.
     */
    @Table.Column(name = "uid", columnOrder = 40)
    public long mUid;

    @Table.Column(name = "htmlPartId", columnOrder = 41)
    public String mHtmlPartId;

    @Table.Column(name = "htmlEncoding", columnOrder = 42)
    public String mHtmlEncoding;

    @Table.Column(name = "htmlContentType", columnOrder = 43)
    public String mHtmlConentType;

    @Table.Column(name = "textPartId", columnOrder = 44)
    public String mTextPartId;

    @Table.Column(name = "textEncoding", columnOrder = 45)
    public String mTextEncoding;

    @Table.Column(name = "textContentType", columnOrder = 46)
    public String mTextContentType;

    @Table.Column(name = "calendarPartId", columnOrder = 47)
    public String mCalendarPartId;

    @Table.Column(name = "calendarEncoding", columnOrder = 48)
    public String mCalendarEncoding;

    @Table.Column(name = "calendarContentType", columnOrder = 49)
    public String mCalendarContentType;

    /**
     * Exclusive states for mFlagLoaded, compared by value rather than as bits: 3 is its own state,
     * not 1 | 2.
     */
    public static final int FLAG_LOADED_UNLOADED = 0;
    public static final int FLAG_LOADED_COMPLETE = 1;
    public static final int FLAG_LOADED_PARTIAL = 2;
    public static final int FLAG_LOADED_DELETED = 3;

    /**
     * Bits and masks for mFlags: reply or forward type in bits 0 and 1, incoming meeting bits in
     * 0x000C, outgoing meeting bits in 0x01F0 (bits 4 to 8), a sync adapter field in bits 9 to 16,
     * and single flags in bits 17 to 22, so no two groups overlap.
     */
    public static final class MessageFlag {
        private MessageFlag() {
        }

        public static final int FLAG_NO = 0x0000;

        public static final int FLAG_TYPE_REPLY = 0x0001;

        public static final int FLAG_TYPE_FORWARD = 0x0002;

        /**
         * (mFlags & FLAG_TYPE_MASK) gives 0 for FLAG_NO, 1 for a reply and 2 for a forward.
         */
        public static final int FLAG_TYPE_MASK = 0x0003;

        public static final int FLAG_INCOMING_MEETING_INVITE = 0x0004;

        public static final int FLAG_INCOMING_MEETING_CANCEL = 0x0008;

        public static final int FLAG_INCOMING_MEETING_MASK = 0x000C;

        public static final int FLAG_OUTGOING_MEETING_INVITE = 0x0010;

        public static final int FLAG_OUTGOING_MEETING_CANCEL = 0x0020;

        /**
         * Covers only invite and cancel (0x0010 | 0x0020 = 0x0030), while
         * FLAG_OUTGOING_MEETING_MASK (0x01F0) also takes in accept, decline and tentative.
         */
        public static final int FLAG_OUTGOING_MEETING_REQUEST_MASK = 0x0030;

        public static final int FLAG_OUTGOING_MEETING_ACCEPT = 0x0040;

        public static final int FLAG_OUTGOING_MEETING_DECLINE = 0x0080;

        public static final int FLAG_OUTGOING_MEETING_TENTATIVE = 0x0100;

        public static final int FLAG_OUTGOING_MEETING_MASK = 0x01F0;

        public static final int FLAG_SYNC_ADAPTER_SHIFT = 9;

        /**
         * 0xFF << 9 = 0x1FE00, eight bits from bit 9 to bit 16; a value in this field is (mFlags &
         * FLAG_SYNC_ADAPTER_MASK) >> FLAG_SYNC_ADAPTER_SHIFT, so 0x0600 gives 3.
         */
        public static final int FLAG_SYNC_ADAPTER_MASK = 0xFF << FLAG_SYNC_ADAPTER_SHIFT;

        /**
         * Bit 19, apart from FLAG_TYPE_FORWARD (0x0002), so a mail can carry both marks
         * independently.
         */
        public static final int FLAG_FORWARDED = 1 << 19;

        public static final int FLAG_NOT_INCLUDE_QUOTED_TEXT = 1 << 17;

        public static final int FLAG_REPLIED_TO = 1 << 18;

        /**
         * 0x40000 | 0x80000 = 0xC0000; a nonzero (mFlags & this mask) means replied to, forwarded,
         * or both.
         */
        public static final int FLAG_REPIED_FORWARDED_MASK = FLAG_REPLIED_TO | FLAG_FORWARDED;

        public static final int FLAG_TYPE_ORIGINAL = 1 << 20;

        public static final int FLAG_TYPE_REPLY_ALL = 1 << 21;

        public static final int FLAG_TYPE_SEND_FAILED = 1 << 22;
    }
}
