package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A server setting of an account in the older mail provider (table hostauth of
 * EmailContent.AUTHORITY): protocol is how the account talks to its server ("eas", "imap", ...).
 */
public class HostAuth {

    public static final Uri CONTENT_URI = Uri.parse("content://" + EmailContent.AUTHORITY + "/hostauth");

    public long id;
    public String protocol;

    /**
     * The server setting with this id, or null when the provider has none (or there is no provider).
     */
    public static HostAuth restoreHostAuthWithId(Context context, long id) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, id),
                new String[] {"protocol"}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            HostAuth hostAuth = new HostAuth();
            hostAuth.id = id;
            hostAuth.protocol = c.getString(0);
            return hostAuth;
        } finally {
            c.close();
        }
    }
}
