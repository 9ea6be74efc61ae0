package util;

/**
 * Sizes of attachments as they travel in a mail.
 */
public final class AttachmentSizeUtils {

    private AttachmentSizeUtils() {
    }

    /** Bytes a file of this size takes base64-encoded in 76-character lines ended by CRLF. */
    public static long estimateEncodedSize(long size) {
        if (size <= 0) {
            return 0;
        }
        long encoded = (size + 2) / 3 * 4;
        return encoded + (encoded + 75) / 76 * 2;
    }
}
