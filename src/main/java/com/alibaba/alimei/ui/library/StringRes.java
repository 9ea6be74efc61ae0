/*
 * Gives R.string ids library-side names and cannot be instantiated.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Strings of the compose screen.
 */
public final class StringRes {

    public static final int loadingTitle = R.string.loadingTitle;
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int attachmentTooLargeTitle = R.string.attachmentTooLargeTitle;
    public static final int attachmentTooLargeMessage = R.string.attachmentTooLargeMessage;
    public static final int confirmButton = R.string.confirmButton;
    /**
     * Keeps the upper-case name of its R entry, unlike the camelCase fields above.
     */
    public static final int CUSTOMER_SUBJECT_PREFIX = R.string.CUSTOMER_SUBJECT_PREFIX;

    private StringRes() {
    }
}
