package com.android.emailcommon.provider;

import android.net.Uri;

/**
 * Content addresses of the older mail provider (authority com.alibaba.cloudmail.provider), as the
 * older receivers and services query them. The tree holds no provider for this authority, so such a query
 * finds no provider and gets no cursor.
 */
public abstract class EmailContent {
    public static final String AUTHORITY = "com.alibaba.cloudmail.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final class Message {
        /** Messages deleted on the device and not yet synced to the server. */
        public static final Uri DELETED_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/deletedMessage");
        /** Messages changed on the device and not yet synced to the server. */
        public static final Uri UPDATED_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/updatedMessage");
        /** All messages; the recipient lookup service reads their address lists. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/message");
        /** Where the provider tells of changed messages. */
        public static final Uri CHANGE_URI = CONTENT_URI;

        private Message() {
        }
    }

    /** An attachment row of a message, as the image viewer reads it. */
    public static final class Attachment {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/attachment");
        private static final String[] PROJECTION = {"_id", "mimeType", "contentUri"};

        public long mId;
        public String mMimeType;
        public String mContentUri;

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
