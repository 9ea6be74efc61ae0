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
}
