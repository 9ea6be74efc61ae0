package com.alibaba.alimei.adpater.message;

/**
 * Whether the quoted text of the mail replied to or forwarded is shown in the new mail.
 */
public enum QuotedTextMode {
    NONE,
    SHOW,
    HIDE
}
