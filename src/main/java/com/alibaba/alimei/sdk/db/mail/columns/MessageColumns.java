/*
 * Names the Message table and its columns as string constants for queries against the table whose
 * fields the Message entry declares. Several constants are named unlike the columns they stand
 * for, so only the string value, which must equal the entry's annotation, decides which column a
 * query reads or writes.
 */
package com.alibaba.alimei.sdk.db.mail.columns;

public interface MessageColumns {
    public static final String ACCOUNT_KEY = "accountKey";
    public static final String BCC_LIST = "bccList";
    public static final String CALENDARID = "calendarId";
    public static final String CC_LIST = "ccList";
    /**
     * COVERSATION_ID names "conversationId", the column behind Message.mServerConversationId.
     */
    public static final String COVERSATION_ID = "conversationId";
    public static final String DISPLAY_NAME = "displayName";
    public static final String FLAGS = "flags";
    public static final String FLAG_ATTACHMENT = "flagAttachment";
    public static final String FLAG_FAVORITE = "flagFavorite";
    public static final String FLAG_LOADED = "flagLoaded";
    public static final String FLAG_READ = "flagRead";
    public static final String FLAG_RESOURCEATTACH = "flagAttach";
    public static final String FROM_LIST = "fromList";
    /**
     * HAS_FORWARDED and HAS_REPLIED name the columns "sync_status" and "datastatus", which back
     * Message.hasForwarded and Message.hasReplied.
     */
    public static final String HAS_FORWARDED = "sync_status";
    public static final String HAS_REPLIED = "datastatus";
    public static final String ID = "_id";
    public static final String LAST_READ_TIME = "lastReadTime";
    public static final String MAILBOX_KEY = "mailboxKey";
    public static final String MEETING_INFO = "meetingInfo";
    /**
     * MESSAGE_HAS_TAGS names "messageType", the indexed column behind Message.messageHasTag, and
     * MESSAGE_TAGS names "messageTag".
     */
    public static final String MESSAGE_HAS_TAGS = "messageType";
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_TAGS = "messageTag";
    public static final String REMINDER = "reminder";
    public static final String REPLY_TO_LIST = "replyToList";
    /**
     * Both server columns carry a "sync" prefix, as on Message.mServerId and mServerTimeStamp.
     */
    public static final String SERVER_ID = "syncServerId";
    public static final String SERVER_TIMESTAMP = "syncServerTimeStamp";
    public static final String SNIPPET = "snippet";
    public static final String SUBJECT = "subject";
    public static final String TABLE_NAME = "Message";
    public static final String TIMESTAMP = "timeStamp";
    public static final String TO_LIST = "toList";
}
