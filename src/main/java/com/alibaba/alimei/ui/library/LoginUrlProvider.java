package com.alibaba.alimei.ui.library;

/**
 * Address of the double factor login page that MailDoubleFactorLoginActivity2 opens (the same page
 * MailDoubleFactorLoginActivity opens).
 */
public final class LoginUrlProvider {

    private static final String LOGIN_URL = "https://h5.dualauth.example/mail-dualauth/index.html?wh_ttid=phone";

    private LoginUrlProvider() {
    }

    public static String getLoginUrl() {
        return LOGIN_URL;
    }
}
