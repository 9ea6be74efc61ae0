package com.obravex.alilang.login.auth;

/** The second-auth screen as its presenter sees it. */
public interface SecondAuthView {

    void onAuthSuccess();

    /** Sending the code failed. */
    void onError(int errorCode, String message);

    /** Submitting failed; a fatal error ends the auth. */
    void showError(int errorCode, String message, boolean isFatal);

    /** Where the code went: the masked phone number and its prefix. */
    void showPhoneInfo(String mobilePhone, String prefix);
}
