package mailutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.cloudmail.R;

import app.util2.MimeTypeUtil;
import app.util2.ToastUtils2;

/**
 * Opens a downloaded attachment (its contentUri) in another app chosen by its type.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static void openAttachment(Activity activity, String accountName, AttachmentModel attachment) {
        openLocalAttachment(activity, accountName, attachment);
    }

    /**
     * Shows a toast when the attachment has no local copy or no app can open its type.
     */
    public static void openLocalAttachment(Activity activity, String accountName, AttachmentModel attachment) {
        if (activity == null || attachment == null) {
            return;
        }
        if (TextUtils.isEmpty(attachment.contentUri)) {
            ToastUtils2.showShortToast(activity, R.string.mailui_open_attachment_failed);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(attachment.contentUri),
                MimeTypeUtil.resolveMimeType(attachment.name, attachment.contentType));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils2.showShortToast(activity, R.string.mailui_open_attachment_failed);
        }
    }
}
