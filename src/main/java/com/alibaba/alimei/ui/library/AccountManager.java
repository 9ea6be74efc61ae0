package com.alibaba.alimei.ui.library;

import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;

import java.util.Collections;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;

/**
 * The mail screens' account bridge: holds the account the mail list shows, follows logins,
 * changes and logouts once registered, and logs an account back in by refreshing its token.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    private volatile UserAccountModel currentAccount;
    private boolean listenerRegistered;

    private final AccountListener accountListener = new AccountListener() {
        @Override
        public void onAccountLogin(UserAccountModel account) {
            refreshAccount(account);
        }

        @Override
        public void onAccountChange(UserAccountModel account) {
            refreshAccount(account);
        }

        @Override
        public void onAccountLogout(UserAccountModel account) {
            clearIfCurrent(account);
        }

        @Override
        public void onAccountRemoved(UserAccountModel account) {
            clearIfCurrent(account);
        }
    };

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void refreshAccount(UserAccountModel account) {
        currentAccount = account;
    }

    /** Registers the account listener once; later calls do nothing. */
    public synchronized void registerAccountListener() {
        if (listenerRegistered) {
            return;
        }
        listenerRegistered = true;
        FrameworkFacade.addAccountListener(accountListener);
    }

    /**
     * Logs the named account in again with its stored credentials (a token refresh); the
     * callback, when given, gets true once it is logged in.
     */
    public void autoLogin(String accountName, final Callback<Boolean> callback) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        FrameworkFacade.getAccountApi().refreshAccountsToken(Collections.singletonList(accountName),
                new Callback2<Callback2.Singleton>() {
                    @Override
                    public void onSuccess(Callback2.Singleton result) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        if (callback != null) {
                            callback.onException(MailException.buildException(exception != null ? exception.getErrorMsg() : null));
                        }
                    }
                });
    }

    private void clearIfCurrent(UserAccountModel account) {
        UserAccountModel current = currentAccount;
        if (current != null && account != null && TextUtils.equals(current.accountName, account.accountName)) {
            currentAccount = null;
        }
    }
}
