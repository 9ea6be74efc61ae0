package com.alibaba.alimei.emailcommon.mail.store;

/**
 * Thrown by a queued command whose account can no longer be used (removed or never set up).
 */
public class UnavailableAccountException extends RuntimeException {
    public static final long serialVersionUID = -1;

    public UnavailableAccountException() {
        super("account unavailable");
    }

    public UnavailableAccountException(String message) {
        super(message);
    }
}
