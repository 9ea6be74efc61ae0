/*
 * Runs every download on one static single-thread executor, so requests run in call order. A
 * static set of ids, shared with cancelDownload, marks downloads to stop. Each run reports through
 * the caller's SController.Callback and ends with an error report, a 100 report, or no further
 * report when cancelled.
 */
package com.alibaba.alimei.service;

import android.content.Context;

import com.alibaba.alimei.SController;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches attachments of the old mail provider, one at a time: the attachment's data is copied from
 * where the attachment provider keeps it into the app's cache (attachments/ID), reporting progress
 * 0..100; a cancelled download stops at its next block.
 */
public final class AttachmentDownloadService {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();
    private static final Set<Long> CANCELLED = ConcurrentHashMap.newKeySet();

    private AttachmentDownloadService() {
    }

    public static void download(final Context context, final long attachmentId, final long messageId,
            final long accountId, final SController.Callback callback) {
        // Clears a cancel left over from an earlier request, so a new download of the same id is
        // not stopped at its first block.
        CANCELLED.remove(attachmentId);
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getCacheDir(), "attachments");
                dir.mkdirs();
                try (InputStream in = context.getContentResolver().openInputStream(
                        AttachmentUtilities.resolveAttachmentIdToContentUri(context.getContentResolver(),
                                AttachmentUtilities.getAttachmentUri(accountId, attachmentId)));
                        OutputStream out = new FileOutputStream(new File(dir, String.valueOf(attachmentId)))) {
                    if (in == null) {
                        throw new IOException("no data for attachment " + attachmentId);
                    }
                    // available() gives only an estimated size; the minimum of 1 keeps the
                    // progress division from dividing by zero.
                    int total = Math.max(in.available(), 1);
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    callback.loadAttachmentCallback(null, messageId, attachmentId, accountId, 0);
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        // Checked after each read and before writing; a cancelled download returns
                        // with no further callback.
                        if (CANCELLED.remove(attachmentId)) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is held at 99 until the stream ends. With a total of 16384, the
                        // first 8192-byte block reports 50; with a total of 1, every block reports
                        // 99.
                        callback.loadAttachmentCallback(null, messageId, attachmentId, accountId,
                                (int) Math.min(99, done * 100 / total));
                    }
                    callback.loadAttachmentCallback(null, messageId, attachmentId, accountId, 100);
                } catch (IOException | RuntimeException e) {
                    // Any I/O or runtime failure, including a missing data stream for the id, is
                    // reported as a MessagingException with progress 0.
                    callback.loadAttachmentCallback(new MessagingException("attachment " + attachmentId, e),
                            messageId, attachmentId, accountId, 0);
                }
            }
        });
    }

    /** Stops the attachment's download. */
    public static void cancelDownload(long attachmentId) {
        // A queued download stops at its first block. A mark set before download() is called is
        // cleared by that call.
        CANCELLED.add(attachmentId);
    }
}
