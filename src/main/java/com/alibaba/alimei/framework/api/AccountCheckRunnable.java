/*
 * Runnable base that requires the named account to be stored before its work runs. execute looks
 * the account up in the MailAuthStore from FrameworkFacade; when the store or the account is
 * missing it returns an AccountNotLogin error without calling the subclass. Otherwise it passes
 * the account to handleExecuteResult, which fills the shared ApiResult.
 */
package com.alibaba.alimei.framework.api;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;

import app.account.api.FrameworkFacade;

import auth.MailAuthStore;

import app.log3.CMailLogger;

import app.log3.StringConcat;

public abstract class AccountCheckRunnable<T> extends ApiResultRunnable<T> {

    private static final String TAG = "AccountCheckRunnable";

    private final String accountName;
    private UserAccountModel mUserAccount;

    public AccountCheckRunnable(String accountName) {
        this.accountName = accountName;
    }

    /**
     * final so subclasses cannot bypass the account check; an AlimeiSdkException thrown by the
     * subclass is kept as is, any other Throwable is recorded as DBError.
     */
    @Override
    public final ApiResult<T> execute() {
        ApiResult<T> result = new ApiResult<T>();
        MailAuthStore authStore = null;
        authStore = FrameworkFacade.getDataStore();
        // Cleared on each call so a reused instance never acts on the account from an earlier run.
        mUserAccount = null;
        if (authStore != null) {
            mUserAccount = authStore.getAccountByName(accountName);
        } else {
            CMailLogger.logErrorTagged(TAG, StringConcat.concat("MailAuthStore is null, accountName: ", accountName));
        }
        if (mUserAccount == null) {
            result.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            return result;
        }
        try {
            handleExecuteResult(result, mUserAccount);
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable(TAG, e);
            if (e instanceof AlimeiSdkException) {
                result.exception = (AlimeiSdkException) e;
            } else {
                result.exception = AlimeiSdkException.buildSdkException(SDKError.DBError, e);
            }
        }

        return result;
    }

    public abstract void handleExecuteResult(ApiResult<T> result, UserAccountModel user);

}
