package com.alibaba.alimei.framework.auth;

import android.content.Intent;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKInvoker;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;

/**
 * Handles token events from the REST layer: refreshes on expiry or invalidation, and asks for
 * re-login when the account is not logged in.
 */
public class AlimeiAuthLifecycleListener implements AuthLifecycleListener {

    private SDKListener<UserAccountModel> mSDKListener = null;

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
     * Prefers the SDK invoker. Without one, it sends a broadcast carrying the account name.
     */
    private void handleNotifyAccountRelogin(String accountName) {
        SDKInvoker invoker = AlimeiFramework.getInvoker();
        if (invoker != null) {
            invoker.handleAccountShouldRelogin(accountName);
        } else {
            Intent intent = new Intent("com.alibaba.alimei_sdk.RELOGIN_ACTION");
            intent.putExtra("accountName", accountName);
            AlimeiFramework.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Synchronized so that only one shared callback is created. That callback is reused for every
     * later refresh.
     */
    private synchronized void doRefreshAccessToken(final String accountName, boolean isInvalid) {
        if (mSDKListener == null) {
            mSDKListener = new SDKListener<UserAccountModel>() {
                @Override
                public void onSuccess(UserAccountModel accessToken) {
                    SDKLogger.d("Refresh accessToken success");
                }

                @Override
                public void onException(AlimeiSdkException error) {
                    // Result codes other than the two below are only logged, and no retry is made
                    // here.
                    SDKLogger.d("Refresh accessToken error--->>", error);
                    // Result codes that require the user to log in again
                    if (1106 == error.getRpcResultCode()
                            || 1107 == error.getRpcResultCode()) {
                        handleNotifyAccountRelogin(accountName);
                    }
                }
            };
        }
        AlimeiFramework.getAccountApi().refreshToken(accountName, mSDKListener);
    }
}
