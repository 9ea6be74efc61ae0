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
}
