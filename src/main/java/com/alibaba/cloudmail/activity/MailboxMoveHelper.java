/*
 * Moves messages into another folder of the old mail provider by rewriting each row's mailboxKey,
 * on a background thread so the caller returns at once.
 */
package com.alibaba.cloudmail.activity;

import android.content.ContentValues;
import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

/**
 * Moves messages (by server id) into another folder of the old mail provider, off the UI thread.
 */
public final class MailboxMoveHelper {

    private MailboxMoveHelper() {
    }

    public static void moveMessages(final Context context, final long mailboxId, final String[] serverIds) {
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("mailboxKey", mailboxId);
                // One update per server id: an id with no row changes nothing, and a repeated id
                // just writes the same value again.
                for (String serverId : serverIds) {
                    context.getContentResolver().update(EmailContent.Message.CONTENT_URI, values, "serverId=?",
                            new String[] {serverId});
                }
            }
        });
    }
}
