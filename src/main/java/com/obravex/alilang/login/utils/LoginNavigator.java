package com.obravex.alilang.login.utils;

import android.app.Activity;

import com.obravex.alilang.login.AliLoginManager;

/** Where the login screens go when the login ends: back to the host app, with the result. */
public final class LoginNavigator {
    private LoginNavigator() {
    }

    /** The login is done: the host gets the result (its token is in AliLoginManager) and the screen closes. */
    public static void navigateToMain(Activity activity) {
        AliLoginManager.getInstance().finishLogin();
        activity.finish();
    }

    /** The second auth passed and no public account is to be chosen: the login is done. */
    public static void completeLogin(Activity activity) {
        navigateToMain(activity);
    }

    /** A login step failed: the host hears the code. */
    public static void handleError(int errorCode) {
        AliLoginManager.getInstance().reportError(errorCode, null);
    }

    /** The second auth failed for good: the host hears the code. */
    public static void handleAuthError(int errorCode) {
        AliLoginManager.getInstance().reportError(errorCode, null);
    }
}
