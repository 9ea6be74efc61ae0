/*
 * Exposes account-level mail operations. Each method wraps its work in a runnable and hands it,
 * with the caller's callback, to the inherited executeInAnAsyncTask. Some runnables fill an
 * ApiResult directly from local datasources obtained through DatasourceManager. The IMAP runnables
 * instead build an ApiResult, let an RpcCallback set either its result or its exception, and
 * return it. No account is bound at construction, so methods that need one take an account name
 * or, when saving IMAP settings, look up the default account.
 */
package com.alibaba.alimei.sdk.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.ApiResultRunnable;
import com.alibaba.alimei.framework.api.InnerRunnable;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.model.NewMailNumModel;

import com.alibaba.alimei.framework.ResultCallback;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.mail.api.DatasourceManager;

import java.util.Map;

public class AccountAdditionalApiImpl extends AbsApiImpl implements AccountAdditionalApi  {

    /**
     * Passes null as the account name to the base class; account-specific calls below receive
     * their account name as a parameter instead.
     */
    public AccountAdditionalApiImpl() {
        super(null);
    }

    @Override
    public void queryNewMailCount(Callback2<Map<String, NewMailNumModel>> callback) {
        executeInAnAsyncTask(
                new InnerRunnable<Map<String, NewMailNumModel>>() {
                    @Override
                    public void handleExecuteResult(ApiResult result) {
                        // The count map comes straight from the conversation datasource, with no
                        // account check or filtering applied here.
                        result.result = DatasourceManager.getConversationDatasource().queryNewMailCount();
                    }
                },
                callback
        );
    }

    @Override
    public void checkMailBodyMultiple(ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(
                new InnerRunnable<Boolean>() {
                    @Override
                    public void handleExecuteResult(ApiResult result) {
                        // TextUtils.isEmpty treats both null and a zero-length string as empty, so
                        // any non-empty message from the body datasource counts as a message
                        // having more than one body.
                        boolean bodyMultiple = !TextUtils.isEmpty(DatasourceManager.getBodyDatasource().getMultipleBodyMessage());

                        if (bodyMultiple) {
                            // The alarm is raised as a side effect before the answer is stored;
                            // the result is still set afterwards, so the caller gets an answer
                            // either way.
                            ARFRobotUtils.coreAlarm(
                                    "sdk.mail.has_multiple_body",
                                    String.valueOf(2),
                                    "一个msg对应多个body",
                                    ""
                            );
                        }

                        // The stored value is inverted, so true means the check passed: a returned
                        // message "abc" makes bodyMultiple true, raises the alarm and stores
                        // false, while null or "" stores true.
                        result.result = !bodyMultiple;
                    }
                },
                callback
        );
    }


    @Override
    public void getImapConfigInfo(
            final String mailAddress,
            Callback2<ImapConfigInfo> callback) {
        executeInAnAsyncTask(
                new ApiResultRunnable<ImapConfigInfo>() {
                    @Override
                    public ApiResult execute() {
                        // Created before the RPC call because the anonymous callback below writes
                        // into it, and it is also the value this runnable returns.
                        ApiResult apiResult = new ApiResult();
                        // The IMAP service is requested with a null account name here, unlike
                        // saveImapConfigInfo, which passes the default account's name.
                        AlimeiResfulApi.getImapService(null, false).getImapConfigInfo(
                                mailAddress,
                                new RpcCallback<ImapConfigInfo>() {

                                    @Override
                                    public void onSuccess(ImapConfigInfo user) {
                                        apiResult.result = user;
                                    }

                                    @Override
                                    public void onServiceException(ServiceException exception) {
                                        // Service and network failures are both converted to an
                                        // AlimeiSdkException and stored in exception, leaving
                                        // result unset.
                                        apiResult.exception = AlimeiSdkException.buildSdkException(exception);
                                    }

                                    @Override
                                    public void onNetworkException(NetworkException exception) {
                                        apiResult.exception = AlimeiSdkException.buildSdkException(exception);
                                    }

                                    // Nothing happens here; the outcome is carried only by the
                                    // fields set in the callbacks above.
                                    @Override
                                    public void onPostExecute(ImapConfigInfo info) {
                                    }
                                }
                        );
                        // Returns whatever the callbacks have written into apiResult by the time
                        // getImapConfigInfo returns.
                        return apiResult;
                    }
                },
                callback);

    }


    @Override
    public void resetData(
            final String accountName,
            Callback2<Boolean> callback) {

        // AccountCheckRunnable is constructed with accountName, and its handleExecuteResult
        // receives the matching UserAccountModel alongside the result.
        executeInAnAsyncTask(
                new AccountCheckRunnable<Boolean>(accountName) {

                    @Override
                    public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                        // The reset consists of telling the account listener that this account was
                        // removed; true is stored once that call returns.
                        DatasourceManager.getAccountListener().onAccountRemoved(accountName);
                        result.result = true;
                    }
                }
                , callback);
    }

    @Override
    public void saveImapConfigInfo(
            final String accountName,
            final String imapHost,
            final int imapPort,
            final boolean imapSSL,
            final String smtpHost,
            final int smtpPort,
            final boolean smtpSSL,
            ResultCallback<Boolean> callback
    ) {
        executeInAnAsyncTask(
                new ApiResultRunnable<Boolean>() {
                    @Override
                    public ApiResult execute() {
                        ApiResult result = new ApiResult();
                        // The service is keyed to the default account's name, while the settings
                        // being saved belong to accountName, which can be a different account.
                        AlimeiResfulApi.getImapService(
                                FrameworkFacade.getAccountApi().getDefaultAccountName(),
                                false
                        ).saveImapConfigInfo(
                                accountName,
                                imapHost,
                                imapPort,
                                imapSSL,
                                smtpHost,
                                smtpPort,
                                smtpSSL,
                                new RpcCallback<RpcCallback.Void>() {

                                    @Override
                                    public void onSuccess(Void user) {
                                        // Success carries no payload, so true is stored as the
                                        // result.
                                        result.result = true;
                                    }

                                    @Override
                                    public void onServiceException(ServiceException exception) {
                                        // Failures are converted to an AlimeiSdkException the same
                                        // way as in getImapConfigInfo, leaving result unset.
                                        result.exception = AlimeiSdkException.buildSdkException(exception);
                                    }

                                    @Override
                                    public void onNetworkException(NetworkException exception) {
                                        result.exception = AlimeiSdkException.buildSdkException(exception);
                                    }

                                    @Override
                                    public void onPostExecute(RpcCallback.Void v) {
                                    }
                                });
                        // Returns result with either true or an exception, whichever callback ran
                        // before this point.
                        return result;
                    }
                },
                callback
        );

    }
}
