package com.alibaba.alimei.ui.library;

import android.content.Context;

import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.ui.library.config.ValueSource;

/**
 * The app editions (mail types 0 to 3): the home screen shows mail, calendar and contacts, and
 * a logged-out account goes through the main interface's logout handling.
 */
public class LogoutAccountTypeHandler implements AccountTypeHandler {

    @Override
    public ValueSource getConfig() {
        return () -> 3;
    }

    @Override
    public void handleLogout(Context context, String accountName, String reason) {
        AliMailMainInterface.getInterfaceImpl().handleLogout(context);
    }
}
