package com.alibaba.alimei.emailcommon.mail;

/**
 * The state flags a server keeps on a message (IMAP system flags).
 */
public enum Flag {
    SEEN,
    FLAGGED,
    DELETED,
}
