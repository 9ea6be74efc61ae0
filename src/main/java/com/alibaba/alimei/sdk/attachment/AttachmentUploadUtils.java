/*
 * Helpers for attachment upload: one checks whether an attachment has not been uploaded yet, and
 * the other turns its content URI into a File.
 */
package com.alibaba.alimei.sdk.attachment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.sdk.db.mail.entry.Attachment;

import java.io.File;

/**
 * 附件上传辅助类
 *
 */
public final class AttachmentUploadUtils {

    private AttachmentUploadUtils() {
        super();
    }

    /**
     * 判断是否有待上传附件
     *
     * @param attachment: 待判断附件
     * @return
     */
    public static boolean hasWaitingUploadAttachment(Attachment attachment) {
        // True only when neither an attachment id nor a temporary location has been recorded on
        // the attachment.
        return TextUtils.isEmpty(attachment.mAttachmentId)
            && TextUtils.isEmpty(attachment.mTempLoaction);
    }

    /**
     * 获取待上传附件文件
     */
    public static File generateAttachmentUploadFile(Context context, File sendFile, Attachment att) {

        // Only att.mContentUri is used; context and sendFile are ignored, and the returned File is
        // not checked for existence.
        Uri uri = Uri.parse(att.mContentUri);
        return new File(uri.getPath());


    }
}
