/*
 * Refreshes access tokens for accounts and asks the user to log in again when the server rejects
 * an account's credentials. Every refresh request goes through the synchronized four-argument
 * doRefreshAccessToken, which throttles per account name. Three concurrent maps keep per-account
 * state: the time of the last attempt, the time of the last service error, and whether the last
 * refresh succeeded. An asynchronous RpcCallback records the outcome and answers the caller's
 * RPCListener, either with the token read back from the account datasource or with an error code.
 */
package com.alibaba.alimei.framework.account;

import android.text.TextUtils;

import c2.AccountReloginHandler;
import c2.Logger2;

import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.RPCListener;
import com.alibaba.alimei.restfulapi.auth.AccountLifecycleListener;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlimeiAccountLifecycleListener implements AccountLifecycleListener {

    private static final long RELONG_INTERVAL = 2 * 60 * 1000L;

    private static final String TAG = "AlimeiLifecycleListener";
    /**
     * 2 * 60 * 1000 = 120,000 ms; a non-forced refresh requested within this window of the last
     * attempt is not sent.
     */
    private static final long REFRESH_INTERVAL = 2 * 60 * 1000L;
    /**
     * 2 * 10 * 60 * 1000 = 1,200,000 ms (20 minutes); in the code shown it only decides which
     * branch of the error logging runs.
     */
    private static final long REFRESH_TOKEN_ERROR_INTERVAL = 2 * 10 * 60 * 1000L;
    /**
     * Time of the last refresh attempt per account, stamped before the request is sent.
     */
    private Map<String, Long> mRefreshTokenMap;
    /**
     * Time of the last service error per account.
     */
    private Map<String, Long> mRefreshTokenErrMap;
    /**
     * Outcome of the last completed refresh per account; the throttled path checks only whether an
     * entry exists.
     */
    private Map<String, Boolean> mRefreshResultMap;

    public AlimeiAccountLifecycleListener() {
        this.mRefreshTokenMap = new ConcurrentHashMap<String, Long>(5);
        this.mRefreshTokenErrMap = new ConcurrentHashMap<String, Long>(5);
        this.mRefreshResultMap = new ConcurrentHashMap<String, Boolean>(5);
    }

    /**
     * Passes isForce as false, so the two-minute throttle always applies to callers of this
     * overload.
     */
    private void doRefreshAccessToken(final String accountName, boolean force, RPCListener<String> listener){
        doRefreshAccessToken(accountName,force,false,listener);
    }
    private void handleNotifyAccountRelogin(String accountName) {
        // Built only to capture the current call stack for the error log; it is never thrown.
        Exception e = new Exception("call stack");
        e.fillInStackTrace();
        String info = "handleNotifyAccountRelogin, accountName: " + accountName + ", defaultAccount: " + FrameworkFacade.getAccountApi().getDefaultAccountName();
        Logger2.tagError(TAG, info, e);
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(accountName);
        // Common accounts and accounts missing from the store are logged and skipped, so no
        // relogin prompt is raised for them.
        if (accountModel == null || accountModel.isCommonAccount()) {
            Logger2.info(TAG, "accountModel is null or accountModel is common account");
        } else{
            AccountReloginHandler.notifyRelogin(accountName);
        }

    }


    /**
     * The lock covers only the throttle check and the timestamp write; the callback runs later,
     * outside the lock.
     */
    private synchronized void doRefreshAccessToken(final String accountName, boolean force,boolean isForce, final RPCListener<String> listener) {
        Logger2.info(TAG,"start refreshToken for accountName: " + accountName + ", isForce: " + isForce);
        Long lastRefreshTime=mRefreshTokenMap.get(accountName);
        if(lastRefreshTime==null){
            lastRefreshTime=0L;
        }
        // Example: last attempt at t and a new call at t + 90 s gives 90,000 < 120,000, so no
        // request is sent; at t + 130 s the refresh proceeds.
        if (!isForce&&System.currentTimeMillis() - lastRefreshTime < REFRESH_INTERVAL) {
            Logger2.info(TAG, "doRefreshAccessToken for accountName: " + accountName + ", but lastRefreshTime is in " +
                    REFRESH_INTERVAL + ", so return");
            AccountDatasource datasource = FrameworkDatasourceCenter.getInstance()
                    .getDatasourceInstance(AccountDatasourceImpl.class);
            UserAccountModel accountModel = datasource.queryAccountByAccountName(accountName);
            if (listener != null) {
                // Any recorded outcome, even false, returns the stored token; before the first
                // refresh completes, the listener gets null.
                if(accountModel != null && mRefreshResultMap.get(accountName) != null){
                    listener.onSuccess(accountModel.getAccessToken());
                }else {
                    listener.onSuccess(null);
                }
            }
            return;
        }
        // Stamping before the request makes callers within the window take the early return while
        // this request is still in flight.
        mRefreshTokenMap.put(accountName, System.currentTimeMillis());
        Logger2.keyInfo(TAG,"doRefreshAccessToken for accountName: " + accountName + ", isForce: " + isForce);
        RpcCallback<Object> callback = new RpcCallback<Object>() {

            @Override
            public void onServiceException(ServiceException e) {
                Logger2.untaggedError("accountName: " + accountName + ", isForce: " + isForce+ " Refresh accessToken error--->>", e);
                mRefreshResultMap.put(accountName,false);
                // Stays -1 when e is null, so none of the result-code branches below match.
                int resultCode = -1;
                if (e != null) {
                    resultCode = e.getResultCode();
                }
                if (1006 == resultCode) {
                    Logger2.info(TAG,"refreshToken fail for refreshToken is null!!!!!!!");
                }

                if(1193==resultCode) {
                    Logger2.info(TAG,"repeat refresh token called!!!" );
                    ARFRobotUtils.alarm("refreshToken", String.valueOf(1193), "repeat refresh token", null);
                }

                Long lastRefreshTime=mRefreshTokenErrMap.get(accountName);
                long refreshTime=0;
                // On the first error refreshTime stays 0, so the check below takes the else branch
                // and stamps the time a second time.
                if(lastRefreshTime!=null){
                    refreshTime=lastRefreshTime;
                }else{
                    mRefreshTokenErrMap.put(accountName, System.currentTimeMillis());
                }
                if (System.currentTimeMillis() - refreshTime < REFRESH_TOKEN_ERROR_INTERVAL) {
                    Logger2.info(TAG,"repeat refresh token called!!! in " + 0L + " hours");
                }else{
                    mRefreshTokenErrMap.put(accountName, System.currentTimeMillis());
                }
                // Only these three result codes trigger the relogin prompt; every other service
                // error goes only to the listener.
                if (1106 == resultCode ||
                        1107 == resultCode ||
                        401 == resultCode) {

                    handleNotifyAccountRelogin(accountName);
                }

                if (listener != null) {
                    // Fallback values used only when the exception object itself is null.
                    int errCode=999;
                    String errMsg="unkown error";
                    if (e != null) {
                        errCode=e.getResultCode();
                        errMsg=e.getResultMsg();
                    }
                    listener.onException(errCode, errMsg);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                Logger2.tagError(TAG, "accountName: " + accountName + " Refresh accessToken error--->>", e);
                mRefreshResultMap.put(accountName,false);
                if (listener != null) {
                    listener.onException(1000, "network error");
                }
            }

            @Override
            public void onPostExecute(Object response) {

            }

            @Override
            public void onSuccess(Object response) {

                Logger2.keyInfo(TAG, "refreshToken success!!! for accountName: " + accountName + ", isForce: " + isForce);

                AccountDatasource datasource = FrameworkDatasourceCenter.getInstance()
                        .getDatasourceInstance(AccountDatasourceImpl.class);
                // The token is read back from the datasource rather than from the response object.
                UserAccountModel accountModel = datasource.queryAccountByAccountName(accountName);
                // Counts as a success only when the stored account has a non-empty access token.
                mRefreshResultMap.put(accountName,accountModel != null && !TextUtils.isEmpty(accountModel.getAccessToken()));
                if (listener != null) {
                    if (accountModel != null) {
                        listener.onSuccess(accountModel.getAccessToken());
                    } else {
                        listener.onSuccess(null);
                    }
                }
            }
        };
        AlimeiResfulApi.getAccountProvider().refreshToken(false, accountName, isForce, callback);
    }


    @Override
    public void onAccessTokenExpired(String accountName, RPCListener<String> listener) {
        doRefreshAccessToken(accountName, false, listener);
    }

    @Override
    public void onAccessTokenInvalid(String accountName, RPCListener<String> listener) {
        // Also reaches the throttled path with isForce false, like onAccessTokenExpired.
        doRefreshAccessToken(accountName, true, listener);
    }

    @Override
    public void onAccountNotLogin(String accountName) {
        handleNotifyAccountRelogin(accountName);
    }

    @Override
    public void onNeedRefreshToken(String accountName, RPCListener<String> listener) {
        // The only entry point that sets isForce, which bypasses the two-minute throttle.
        doRefreshAccessToken(accountName, true, true,listener);
    }
}
