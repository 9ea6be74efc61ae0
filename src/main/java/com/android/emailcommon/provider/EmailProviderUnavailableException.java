package com.android.emailcommon.provider;

/**
 * Thrown when the mail content provider answers a query with no cursor.
 */
public class EmailProviderUnavailableException extends RuntimeException {
    public EmailProviderUnavailableException() {
        super("Mail content provider unavailable");
    }
}
