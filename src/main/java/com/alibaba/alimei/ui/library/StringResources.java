/*
 * Gives R.string ids library-side names. Each field copies one id when the class loads, and the
 * private constructor prevents instances.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * String resources of the login and account screens.
 */
public final class StringResources {

    /**
     * The upper-case fields keep the exact names of their R entries; the camelCase fields that
     * follow do the same for theirs.
     */
    public static final int APP_NOT_INSTALLED_TIP = R.string.APP_NOT_INSTALLED_TIP;
    public static final int ERROR_3006_MESSAGE = R.string.ERROR_3006_MESSAGE;
    public static final int LOGGING_IN = R.string.LOGGING_IN;
    public static final int LOGIN_ERROR_TITLE = R.string.LOGIN_ERROR_TITLE;
    public static final int NETWORK_ERROR_MESSAGE = R.string.NETWORK_ERROR_MESSAGE;
    public static final int SECURITY_ANSWER_EMPTY_TIP = R.string.SECURITY_ANSWER_EMPTY_TIP;
    public static final int VERIFY_CODE_EMPTY_TIP = R.string.VERIFY_CODE_EMPTY_TIP;
    public static final int actionBarBack = R.string.actionBarBack;
    public static final int bindPhoneVerifyFailed = R.string.bindPhoneVerifyFailed;
    public static final int networkError = R.string.networkError;
    public static final int obtainVerifyCode = R.string.obtainVerifyCode;
    public static final int resendCodeCountdown = R.string.resendCodeCountdown;

    private StringResources() {
    }
}
