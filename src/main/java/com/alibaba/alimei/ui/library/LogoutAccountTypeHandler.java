package com.alibaba.alimei.ui.library;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.ui.library.config.ValueSource;

import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import manager.AppManager;

/**
 * The app editions (mail types 0 to 3): the home screen shows mail, calendar and contacts, and
 * a logged-out account goes through the main interface's logout handling, is logged out and, as
 * the settings' log out does, ends at the login page.
 */
public class LogoutAccountTypeHandler implements AccountTypeHandler {

    /** Accounts whose logout runs. */
    private static final Set<String> LOGGING_OUT = Collections.synchronizedSet(new HashSet<>());

    @Override
    public ValueSource getConfig() {
        return () -> 3;
    }

    @Override
    public void handleLogout(Context context, String accountName, String reason) {
        // each refused request sends a relogin, some after the logout has ended: one logout (and one
        // login page) an account that is still logged in
        if (!MailFacade.getAccountApi().hasLogin(accountName) || !LOGGING_OUT.add(accountName)) {
            return;
        }
        AliMailMainInterface.getInterfaceImpl().handleLogout(context);
        MailFacade.getStorage().registerEventListener(new EventListener() {
            @Override
            public void onEvent(EventMessage event) {
                if (event.status == 1 || event.status == 2) {
                    MailFacade.getStorage().unregisterEventListener(this);
                    LOGGING_OUT.remove(accountName);
                }
                if (event.status == 1) {
                    AliMailMainInterface.getInterfaceImpl().stopMailPushService(context);
                    AliMailInterface.getInterfaceImpl().nav2LoginPage(context, accountName, true);
                    AppManager.getInstance().reset();
                }
            }
        }, "logout");
        MailFacade.logoutAccount(accountName, true);
    }
}
