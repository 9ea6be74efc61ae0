/*
 * Collects the ids of mailboxes that have deleted or updated messages and starts the mail push
 * when there is at least one. The work runs on a new thread started from onReceive. It reads the
 * mailboxKey column from the deleted-message view first, then from the updated-message view, and
 * merges both into one list of distinct ids. If either query returns a null cursor, an
 * EmailProviderUnavailableException skips everything after it and is caught and logged. The ids
 * only decide whether the push starts; they are not passed on.
 */
package com.alibaba.almpush;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailProviderUnavailableException;

import mail.push.MailPushDispatcher;

import java.util.ArrayList;

/**
 * On an alarm, collects the ids of mailboxes that have deleted or updated messages and asks
 * the mail push to sync them.
 */
public class EmailSyncAlarmReceiver extends BroadcastReceiver {
    /**
     * A single column, so cursor.getLong(0) below reads the mailbox key of each row.
     */
    final String[] projection = new String[] { "mailboxKey" }; 

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Provider queries can block, so they run on a separate thread rather than on the thread
        // that delivers the broadcast.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                Log.d("SyncedMessageObserver", "EmailSyncAlarmReceiver :onReceive : ");
                ArrayList<Long> mailIds = new ArrayList<Long>();
                ContentResolver contentResolver = context.getContentResolver();
                // Passed as the selection; null means no filter, so every row of each view is
                // read.
                String trashsepblock = null;
                try {
                  Cursor cursor = contentResolver.query(EmailContent.Message.DELETED_CONTENT_URI, projection, trashsepblock, null, null);
                  // Throwing here jumps to the catch below, so the second query and the push are
                  // skipped as well.
                  if (cursor == null) throw new EmailProviderUnavailableException();
                    try {
                    while (cursor.moveToNext()) {
                        long mailBoxId = cursor.getLong(0);
                        // The contains check keeps each id once; rows with keys 5, 5, 7 leave the
                        // list as [5, 7].
                        if (!mailIds.contains(mailBoxId)) mailIds.add(mailBoxId);
                    }
                  }finally {
                    // In finally, so the cursor is closed even if reading a row throws.
                    cursor.close();
                  }
                  // Adds to the same list, so an id seen in both views is still held once.
                  cursor = contentResolver.query(EmailContent.Message.UPDATED_CONTENT_URI, projection, trashsepblock, null, null);
                  if (cursor == null) throw new EmailProviderUnavailableException();
                 try {
                     while (cursor.moveToNext()) {
                         long mailBoxId = cursor.getLong(0);
                         if (!mailIds.contains(mailBoxId)) mailIds.add(mailBoxId);
                     }
                   } finally {
                     cursor.close();
                    }
                    // The push syncs every mailbox of the account, so one start covers all ids found.
                    if (!mailIds.isEmpty()) {
                        // Runs at most once per alarm, however many ids were found.
                        MailPushDispatcher.startPush();
                    }
                }
                catch (EmailProviderUnavailableException e){
                   Log.e("EmailSyncAlarmReceiver", "EmailProvider unavailable; aborting alarm receiver");
                }
            }
        }).start();
    }
}
