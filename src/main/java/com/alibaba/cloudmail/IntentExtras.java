package com.alibaba.cloudmail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;

/**
 * Intent extra keys of the oldest screens (image attachment viewer, attachment screen), and, for the
 * attachment screen, what one attachment allows: its id, message, account, name, size and type,
 * whether it may be viewed or saved (denyFlags hold the reasons AttachmentInfoDialog explains), and
 * the intent that views it. Two of them are equal when they are the same attachment.
 */
public class IntentExtras {
    public static final String ATTACHMENT_ID = "attachment_id";
    public static final String MESSAGE_ID = "message_id";
    public static final String ACCOUNT_ID = "account_id";
    /** The resource id of the icon the attachment screen shows for a file it does not preview. */
    public static final String ICON_RES_ID = "icon_res_id";
    /** A Bundle holding IMAGE_LIST (image uri strings) and CURRENT_POSITION (the first shown). */
    public static final String IMAGE_BUNDLE = "image_bundle";
    public static final String IMAGE_LIST = "image_list";
    public static final String CURRENT_POSITION = "current_position";

    /** denyFlags: no app views this type. */
    private static final int DENY_NO_VIEWER = 4;
    /** denyFlags: an application package, which the app does not install. */
    private static final int DENY_APK = 0x10;

    public long attachmentId;
    public long messageKey;
    public long accountKey;
    public String name;
    public long size;
    public String contentType;
    public boolean isImage;
    public boolean allowView;
    public boolean allowSave;
    /** Viewing goes through a saved copy in Downloads (the type's viewer reads files only). */
    public boolean mustSaveToView;
    public int denyFlags;

    protected IntentExtras(Context context, EmailContent.Attachment attachment) {
        attachmentId = attachment.mId;
        messageKey = attachment.mMessageKey;
        accountKey = attachment.mAccountKey;
        name = attachment.mFileName;
        size = attachment.mSize;
        contentType = attachment.mMimeType;
        isImage = contentType != null && contentType.startsWith("image/");
        allowSave = Utility.isExternalStorageMounted();
        allowView = true;
        if ("application/vnd.android.package-archive".equals(contentType)) {
            allowView = false;
            denyFlags |= DENY_APK;
        } else if (contentType != null && !isImage && context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW).setDataAndType(getViewUri(context, accountKey), contentType), 0).isEmpty()) {
            allowView = false;
            denyFlags |= DENY_NO_VIEWER;
        }
        mustSaveToView = !isImage && allowView;
    }

    /** The uri a viewer reads the attachment from. */
    protected Uri getViewUri(Context context, long preferredAccountId) {
        return AttachmentUtilities.getAttachmentUri(preferredAccountId, attachmentId);
    }

    /** A VIEW intent for the attachment, allowed to read it. */
    public Intent getViewIntent(Context context, long preferredAccountId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getViewUri(context, preferredAccountId), contentType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntentExtras && ((IntentExtras) o).attachmentId == attachmentId;
    }

    @Override
    public int hashCode() {
        return (int) (attachmentId ^ (attachmentId >>> 32));
    }
}
