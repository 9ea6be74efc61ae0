package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Content addresses of the older mail provider (authority com.alibaba.cloudmail.provider), as the
 * older receivers and services query them. The tree holds no provider for this authority, so such a query
 * finds no provider and gets no cursor. A row class (Mailbox) extends it: baseUri is its table, id its row id;
 * restore fills it from a cursor row of the table's projection.
 */
public abstract class EmailContent {
    public static final String AUTHORITY = "com.alibaba.cloudmail.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /** The provider's address that the tables' uris are made from. */
    public static final String contentUriBase = "content://" + AUTHORITY;
    /** The tables that background work reads (the same provider). */
    public static final String backgroundContentUriBase = contentUriBase;
    public static final String[] idProjection = {"_id"};

    public Uri baseUri;
    public long id = -1;

    /** Reads this row's fields from the cursor's current row. */
    public abstract void restore(Cursor cursor);

    public abstract ContentValues toContentValues(Context context);

    /** The cursor's current row as a new klass. */
    public static <T extends EmailContent> T getContent(Cursor cursor, Class<T> klass) {
        try {
            T content = klass.newInstance();
            content.restore(cursor);
            return content;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row with this id, or null when the provider has none (or there is no provider). */
    public static <T extends EmailContent> T restoreContentWithId(Context context, Class<T> klass,
            Uri contentUri, String[] projection, long id) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(contentUri, id), projection,
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? getContent(c, klass) : null;
        } finally {
            c.close();
        }
    }

    /** All rows of the table; none when no provider answers. */
    public static <T extends EmailContent> ArrayList<T> restoreAllContent(Context context, Class<T> klass,
            Uri contentUri, String[] projection) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor c = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                list.add(getContent(c, klass));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Column names of the mailbox table. */
    public interface MailboxColumns {
    }

    /** Column names of a synced table. */
    public interface SyncColumns {
    }

    public static final class Message {
        /** Messages deleted on the device and not yet synced to the server. */
        public static final Uri DELETED_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/deletedMessage");
        /** Messages changed on the device and not yet synced to the server. */
        public static final Uri UPDATED_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/updatedMessage");
        /** All messages; the recipient lookup service reads their address lists. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/message");
        /** Where the provider tells of changed messages. */
        public static final Uri CHANGE_URI = CONTENT_URI;
        private static final String[] KEYS_PROJECTION = {"_id", "accountKey", "mailboxKey", "serverId"};

        public long mId;
        public long accountKey;
        public long mailboxKey;
        public String serverId;

        /** The message's values as the message model copies them (columns of MESSAGE_ITEM_PROJECTION). */
        public long mMailboxKey;
        public long mAccountKey;
        public int mFlags;
        public String mSubject;
        public long mTimeStamp;
        public boolean mFlagRead;
        public boolean mFlagFavorite;
        public boolean mFlagAttachment;
        public String mSnippet;
        public String mTo;
        public String mServerId;
        public String mFrom;
        public int mMessageType;
        public int mMessageStatus;
        public String mMessageTag;
        public String mReadList;
        public String mNoticeMask;
        public String mConversationId;
        public long mLastReadTime;
        public String mMessageId;
        public String mMeetingInfo;
        public int mReminder;
        public String mCalendarServerId;
        public ArrayList<Attachment> mAttachments;

        public Message() {
        }

        /** The message with this server id (column syncServerId), or null when there is none (or no provider). */
        public static Message findByServerId(Context context, String serverId) {
            try (Cursor c = context.getContentResolver().query(CONTENT_URI, KEYS_PROJECTION, "syncServerId=?",
                    new String[] {serverId}, null)) {
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                Message message = new Message();
                message.mId = c.getLong(0);
                message.accountKey = message.mAccountKey = c.getLong(1);
                message.mailboxKey = message.mMailboxKey = c.getLong(2);
                message.serverId = message.mServerId = c.getString(3);
                return message;
            }
        }

        /** The message with this server id, or null when the provider has none (or there is no provider). */
        public static Message restoreMessageWithServerId(Context context, String serverId) {
            try (Cursor c = context.getContentResolver().query(CONTENT_URI, KEYS_PROJECTION, "serverId=?",
                    new String[] {serverId}, null)) {
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                Message message = new Message();
                message.mId = c.getLong(0);
                message.accountKey = c.getLong(1);
                message.mailboxKey = c.getLong(2);
                message.serverId = c.getString(3);
                return message;
            }
        }

        public String mCc;
        public String mBcc;

        private static final String[] FULL_PROJECTION = {"_id", "accountKey", "mailboxKey", "serverId", "subject",
            "fromList", "toList", "ccList", "bccList", "flagRead", "flagFavorite", "flags", "conversationId",
            "meetingInfo", "snippet", "timeStamp"};

        /** The message with this id, all the values its view shows, or null when there is none (or no provider). */
        public static Message restoreMessage(Context context, long id) {
            return restoreFull(context, ContentUris.withAppendedId(CONTENT_URI, id), null, null);
        }

        /** As restoreMessage, found by its server id. */
        public static Message restoreMessageByServerId(Context context, String serverId) {
            return restoreFull(context, CONTENT_URI, "serverId=?", new String[] {serverId});
        }

        private static Message restoreFull(Context context, Uri uri, String selection, String[] args) {
            try (Cursor c = context.getContentResolver().query(uri, FULL_PROJECTION, selection, args, null)) {
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                Message m = new Message();
                m.mId = c.getLong(0);
                m.accountKey = m.mAccountKey = c.getLong(1);
                m.mailboxKey = m.mMailboxKey = c.getLong(2);
                m.serverId = m.mServerId = c.getString(3);
                m.mSubject = c.getString(4);
                m.mFrom = c.getString(5);
                m.mTo = c.getString(6);
                m.mCc = c.getString(7);
                m.mBcc = c.getString(8);
                m.mFlagRead = c.getInt(9) != 0;
                m.mFlagFavorite = c.getInt(10) != 0;
                m.mFlags = c.getInt(11);
                m.mConversationId = c.getString(12);
                m.mMeetingInfo = c.getString(13);
                m.mSnippet = c.getString(14);
                m.mTimeStamp = c.getLong(15);
                return m;
            }
        }

        /** The column's value of the message with this id, or -1 when there is no such row. */
        public static long getKeyColumnLong(Context context, long messageId, String column) {
            try (Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, messageId),
                    new String[] {column}, null, null, null)) {
                return c != null && c.moveToFirst() ? c.getLong(0) : -1L;
            }
        }
    }

    /** An attachment row of a message, as the image viewer reads it. */
    public static final class Attachment {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/attachment");
        private static final String[] PROJECTION = {"_id", "mimeType", "contentUri"};

        public long mId;
        public String mMimeType;
        public String mContentUri;
        /** The values the message model copies (ShortMessageAttachment). */
        public long mAccountKey;
        public long mMailboxKey;
        public String mAttachmentId;
        public String mLocation;
        public String mTempLocation;
        public String mContentId;
        public String mFileName;
        public long mSize;
        public int mImageWidth;
        public int mImageHeight;
        public long mMessageKey;
        private static final String[] FULL_PROJECTION = {"_id", "mimeType", "contentUri", "fileName", "size",
                "messageKey", "accountKey"};

        /** The attachment row with this id, or null when there is none (or no provider answers). */
        public static Attachment restoreAttachmentWithId(android.content.Context context, long id) {
            try (android.database.Cursor c = context.getContentResolver().query(
                    android.content.ContentUris.withAppendedId(CONTENT_URI, id), FULL_PROJECTION, null, null, null)) {
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                Attachment a = new Attachment();
                a.mId = c.getLong(0);
                a.mMimeType = c.getString(1);
                a.mContentUri = c.getString(2);
                a.mFileName = c.getString(3);
                a.mSize = c.getLong(4);
                a.mMessageKey = c.getLong(5);
                a.mAccountKey = c.getLong(6);
                return a;
            }
        }

        /** The message's attachments; none when no provider answers. */
        public static Attachment[] restoreAttachmentsWithMessageId(android.content.Context context, long messageId) {
            java.util.List<Attachment> list = new java.util.ArrayList<Attachment>();
            try (android.database.Cursor c = context.getContentResolver().query(CONTENT_URI, PROJECTION,
                    "messageKey=?", new String[] {String.valueOf(messageId)}, null)) {
                while (c != null && c.moveToNext()) {
                    Attachment a = new Attachment();
                    a.mId = c.getLong(0);
                    a.mMimeType = c.getString(1);
                    a.mContentUri = c.getString(2);
                    list.add(a);
                }
            }
            return list.toArray(new Attachment[0]);
        }
    }
}
