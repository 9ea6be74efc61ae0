package com.alibaba.alimei.framework.auth;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.log3.CMailLogger;
import c2.AccountReloginHandler;

/**
 * Handles token events from the REST layer: refreshes on expiry or invalidation, and asks for
 * re-login when the account is not logged in.
 */
public class AlimeiAuthLifecycleListener implements AuthLifecycleListener {

    private Callback2<UserAccountModel> mSDKListener = null;

    @Override
    public void onAccessTokenExpired(String accountName) {
        doRefreshAccessToken(accountName, false);
    }

    @Override
    public void onAccessTokenInvalid(String accountName) {
        doRefreshAccessToken(accountName, true);
    }

    @Override
    public void onAccountNotLogin(String accountName) {
        handleNotifyAccountRelogin(accountName);
    }

    /**
     * Sends the app's relogin broadcast carrying the account name.
     */
    private void handleNotifyAccountRelogin(String accountName) {
        AccountReloginHandler.notifyRelogin(accountName);
    }

    /**
     * Synchronized so that the callback is created and handed over one refresh at a time. Each
     * refresh gets its own callback for the account being refreshed.
     */
    private synchronized void doRefreshAccessToken(final String accountName, boolean isInvalid) {
        {
            mSDKListener = new Callback2<UserAccountModel>() {
                @Override
                public void onSuccess(UserAccountModel accessToken) {
                    CMailLogger.logInfo("Refresh accessToken success");
                }

                @Override
                public void onException(AlimeiSdkException error) {
                    // Result codes other than the two below are only logged, and no retry is made
                    // here.
                    CMailLogger.logErrorThrowable("Refresh accessToken error--->>", error);
                    // Result codes that require the user to log in again
                    if (1106 == error.getRpcResultCode()
                            || 1107 == error.getRpcResultCode()) {
                        handleNotifyAccountRelogin(accountName);
                    }
                }
            };
        }
        FrameworkFacade.getAccountApi().refreshToken(accountName, mSDKListener);
    }
}
