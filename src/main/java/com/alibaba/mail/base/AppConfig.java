package com.alibaba.mail.base;

/**
 * The app's build switches that the middle version's screens ask for. The newest app's build
 * settings (account.AccountSession, handed to BaseComponent at start) carry no switch for the
 * account-deactivation entry, so it stays off.
 */
public final class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private boolean deactivateAccountEnabled;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDeactivateAccountEnabled() {
        return deactivateAccountEnabled;
    }

    /** The login screen suggests full addresses from its domain list, as the IMAP login does. */
    public boolean isEmailSuggestionEnabled() {
        return true;
    }

    /** The partner domain list replaces the login's default one only in a partner build. */
    public boolean useAlternateEmailSuffixes() {
        return false;
    }

    /** The login's "forgot password" link shows in every build. */
    public boolean isForgotPasswordHidden() {
        return false;
    }

    /** No build ships the international logo. */
    public boolean isInternationalLogoEnabled() {
        return false;
    }
}
