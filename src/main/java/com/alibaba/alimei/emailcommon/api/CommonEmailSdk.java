package com.alibaba.alimei.emailcommon.api;

/**
 * Entry of the IMAP/SMTP mail engine. DEBUG switches its extra debug logging.
 */
public final class CommonEmailSdk {

    public static boolean DEBUG = false;

    private CommonEmailSdk() {
    }
}
