package com.alibaba.alimei.restfulapi.response.data;

/**
 * The server's second look at a mail held as spam: whether it is spam, whether the reader should
 * see a security reminder, and the server's suggestion for it.
 */
public class SpamRecallResult {
    private boolean spam;
    private boolean securityReminder;
    public String suggest;

    public boolean isSpam() {
        return spam;
    }

    public boolean isSecurityReminder() {
        return securityReminder;
    }
}
