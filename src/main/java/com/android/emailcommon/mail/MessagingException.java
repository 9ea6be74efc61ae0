package com.android.emailcommon.mail;

/**
 * A mail operation that failed; the cause tells why (an IOException: the network).
 */
public class MessagingException extends Exception {
    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
