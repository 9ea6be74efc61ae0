package app.account.util;

import android.content.Context;

import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils;
import com.alibaba.alimei.sdk.model.AttachmentModel;

/**
 * What kind of file an attachment is, told by its name's extension or, with none, by its
 * content type.
 */
public class AttachmentTypeChecker {

    public final boolean isImage;

    public AttachmentTypeChecker(Context context, AttachmentModel attachment) {
        String extension = attachment == null ? null : FileTypeUtils.getExtension(attachment.name);
        if (extension != null) {
            isImage = FileTypeUtils.isImage(extension);
        } else {
            isImage = attachment != null && attachment.contentType != null
                    && attachment.contentType.toLowerCase().startsWith("image/");
        }
    }
}
