/*
 * Maps stored content-URI strings of attachment records to local Files, and decides whether an
 * attachment, calendar attachment or big attachment exists only locally. It treats a record as
 * local when it carries none of the remote identifiers checked for its type.
 */
package com.alibaba.alimei.sdk.attachment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;

import java.io.File;

public final class AttachmentFileUtils {
    /**
     * Only the path of mContentUri is used; context and cacheDirectory play no part in the result.
     */
    public static File getFileFromAttachment(Context context,
                                             File cacheDirectory, Attachment attachment) {
        Uri uri = Uri.parse(attachment.mContentUri);
        return new File(uri.getPath());
    }

    /**
     * Returns null when the model is null, its URI is empty, or the parsed URI has no path.
     */
    public static File getFileFromCalendarAttachment(
            CalendarAttachmentModel fileAttachment) {
        File file = null;
        Uri uri;
        if (fileAttachment != null
                && !TextUtils.isEmpty(fileAttachment.mContentUri)) {
            uri = Uri.parse(fileAttachment.mContentUri);
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                file = new File(uri.getPath());
            }
        }
        return file;
    }

    /**
     * An empty or null string gives null instead of a File.
     */
    public static File getFileFromUri(String contentUri) {
        if (TextUtils.isEmpty(contentUri)) {
            return null;
        } else {
            Uri uri = Uri.parse(contentUri);
            return new File(uri.getPath());
        }

    }

    /**
     * Requires a non-null attachment. Having both origin ids, or either an attachment id or a temp
     * location, makes it remote.
     */
    public static boolean isLocalAttachment(Attachment attachment) {
        if (!TextUtils.isEmpty(attachment.originId) && !TextUtils.isEmpty(attachment.originSpaceId)) {
            return false;
        } else if (!TextUtils.isEmpty(attachment.mAttachmentId) || !TextUtils.isEmpty(attachment.mTempLoaction)) {
            return false;
        }
        return true;
    }

    public static boolean isLocalCalendarAttachment(CalendarAttachmentModel attachment) {
        if (attachment == null) {
            return false;
        } else if (!TextUtils.isEmpty(attachment.mAttachmentId) || !TextUtils.isEmpty(attachment.mTempLocation)) {
            return false;
        }
        return true;
    }

    /**
     * A download URL makes it remote, but only both ids together do; one id alone still counts as
     * local.
     */
    public static boolean isLocalBigAttachment(BigAttachment attachment) {
        if (attachment == null) {
            return false;
        } else if (!TextUtils.isEmpty(attachment.downloadUrl)) {
            return false;
        } else if (!TextUtils.isEmpty(attachment.attachmentId) && !TextUtils.isEmpty(attachment.attachId)) {
            return false;
        }
        return true;
    }
}
