/*
 * Small helpers for mail: an estimated message size, parts of an address, numeric parsing of
 * string values, and checks on counts and codes.
 */
package app.util6;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.util.List;

import app.mail.api.DatasourceManager;
import app.util4.CollectionUtils2;
import app.log3.CMailLogger;

public class MailUtils {
    /**
     * Returns 0 for non-positive ids or an unknown message. Otherwise it returns 1024 plus the
     * sizes of all non-null attachments, so attachments of 2000 and 3000 give 6024.
     */
    public static long getMailSize(long userId, long msgId) {
        if (msgId <= 0 || userId <= 0) {
            return 0;
        }

        if (DatasourceManager.getConversationDatasource().getMessage(userId, msgId) == null) {
            return 0;
        }

        long messageSize = 1024;
        // attachments
        List<AttachmentModel> attachments = DatasourceManager.getAttachmentDatasource()
                .queryAttachmentModels(userId, msgId, -1);
        if (!CollectionUtils2.isCollectionEmpty(attachments)) {
            for (AttachmentModel attachmentModel : attachments) {
                if (attachmentModel == null) {
                    continue;
                }
                messageSize += attachmentModel.size;
            }
        }
        return messageSize;
    }

    public static String getLocalPart(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        int index = address.indexOf('@');
        if (index > 0 && index < address.length()) {
            return address.substring(0, index);
        }
        return null;
    }

    /**
     * A non-empty name wins. Otherwise the address goes through the same local-part rule as
     * getLocalPart.
     */
    public static String getDisplayName(String address, String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(address)) {
            int index = address.indexOf('@');
            if (index > 0 && index < address.length()) {
                return address.substring(0, index);
            }
            return null;
        }
        return null;
    }

    public static String getDomain(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return null;
        }
        int index = emailAddress.lastIndexOf("@");
        if (index >= 0 && index < emailAddress.length() - 1) {
            return emailAddress.substring(index + 1);
        }
        return null;
    }

    /**
     * Parses with DateUtils2.parseDefaultDate. Empty input gives 0, and any Throwable is logged
     * and also gives 0.
     */
    public static long parseLongSafe(final String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return DateUtils2.parseDefaultDate(value);
        } catch (Throwable ex) {
            CMailLogger.logErrorThrowable("MailUtils", ex);
        }
        return 0;
    }

    public static boolean isBeeboxAddress(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return false;
        }
        return emailAddress.startsWith("beebox-");
    }

    /**
     * True only when the value parses and the result is positive. Failures are logged and give
     * false.
     */
    public static boolean hasValidId(final String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return DateUtils2.parseDefaultDate(value) > 0;
            } catch (Throwable ex) {
                CMailLogger.logErrorThrowable("MailUtils", ex);
            }
        }
        return false;
    }

    /**
     * Any count below 64 passes, negative counts included.
     */
    public static boolean isWithinLimit(int count) {
        boolean ret = false;
        if (count < 64) {
            ret = true;
        }
        return ret;
    }

    /**
     * Only 421 and 422 count as blocked.
     */
    public static boolean isNotBlockedCode(int code) {
        if (code == 421 || code == 422) {
            return false;
        }
        return true;
    }

}
