package com.alibaba.alimei.ui.library;

import android.content.Context;

import com.alibaba.alimei.ui.library.config.ValueSource;

/**
 * What differs between the app's editions (ProviderRegistry picks one by the configured mail
 * type): the home screen's page count, and what happens when an account is logged out.
 */
public interface AccountTypeHandler {

    ValueSource getConfig();

    void handleLogout(Context context, String accountName, String reason);
}
