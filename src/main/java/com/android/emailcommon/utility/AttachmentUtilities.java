package com.android.emailcommon.utility;

import android.net.Uri;

/**
 * Addresses of the old attachment provider: content://com.alibaba.cloudmail.attachmentprovider/
 * account/attachment/RAW is an attachment's stored data.
 */
public final class AttachmentUtilities {
    public static final String AUTHORITY = "com.alibaba.cloudmail.attachmentprovider";

    private AttachmentUtilities() {
    }

    public static Uri getAttachmentUri(long accountId, long id) {
        return Uri.parse("content://" + AUTHORITY + "/" + accountId + "/" + id + "/RAW");
    }

    /** Where the attachment's data can be read: the contentUri its row names, else the attachment uri itself. */
    public static Uri resolveAttachmentIdToContentUri(android.content.ContentResolver resolver, Uri attachmentUri) {
        try (android.database.Cursor c = resolver.query(attachmentUri, new String[] {"contentUri"}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return Uri.parse(c.getString(0));
            }
        } catch (RuntimeException e) {
            // no provider answers: read the attachment uri itself
        }
        return attachmentUri;
    }
}
