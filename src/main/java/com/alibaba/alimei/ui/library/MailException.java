/*
 * Checked exception for mail operations, carrying a message and an optional cause. The static
 * buildException factories only call the matching constructors.
 */
package com.alibaba.alimei.ui.library;

public class MailException extends Exception {
    public MailException(String msg) {
        super(msg);
    }

    public static MailException buildException(String msg) {
        return new MailException(msg);
    }

    public MailException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static MailException buildException(String msg, Throwable cause) {
        return new MailException(msg, cause);
    }

    /**
     * Returns the same text as getMessage.
     */
    public String getErrorMsg() {
        return this.getMessage();
    }
}
