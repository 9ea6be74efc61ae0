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
}
