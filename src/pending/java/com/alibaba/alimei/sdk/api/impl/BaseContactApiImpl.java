/*
 * Shared contact-lookup operations run against ContactDatabaseManager's lookup datasource. Each
 * public method wraps its query or insert in an AccountCheckRunnable passed to
 * executeInAnAsyncTask with the caller's callback. The datasource always receives
 * accountModel.accountName from the runnable rather than the name given to the constructor, and
 * the datasource call's outcome is written into the ApiResult.
 */
package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.ContactApi;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.List;

import u3.ContactDatabaseManager;

public abstract class BaseContactApiImpl extends AbsApiImpl implements ContactApi {

    /**
     * key and limit are passed through unchanged. Whatever list the datasource returns, including
     * null, becomes the result.
     */
    @Override
    public void blurredLookUpQuery(final String key, final int limit,
            ResultCallback<List<RecipientLookup>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<RecipientLookup>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<RecipientLookup>> result,
                    UserAccountModel accountModel) {
                List<RecipientLookup> items = ContactDatabaseManager.getLookupDatasource().blurredLookUpQuery(
                        accountModel.accountName, key, limit);
                result.result = items;
            }
        }, callback);
    }

    /**
     * Works like blurredLookUpQuery, but also forwards type to the send-based lookup query.
     */
    @Override
    public void blurredLookUpQueryBySend(final String key, final int limit, final String type,
            ResultCallback<List<RecipientLookup>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<RecipientLookup>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<RecipientLookup>> result,
                    UserAccountModel accountModel) {
                List<RecipientLookup> items = ContactDatabaseManager.getLookupDatasource().blurredLookUpQueryBySend(
                        accountModel.accountName, key, limit, type);
                result.result = items;
            }
        }, callback);
    }

    /**
     * The status is set only after insertSendLookup returns, so if the insert throws, the result
     * stays unset.
     */
    @Override
    public void insertSendLookup(final List<AddressModel> addresses,
            ResultCallback<ResultCallback.OperationStatus> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.OperationStatus>(
                getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<ResultCallback.OperationStatus> result,
                    UserAccountModel accountModel) {
                ContactDatabaseManager.getLookupDatasource().insertSendLookup(
                        accountModel.accountName, addresses);
                result.result = ResultCallback.OperationStatus.create();
            }
        }, callback);
    }

    public BaseContactApiImpl(String accountName) {
        super(accountName);
    }
}
