/*
 * Answers questions about warning levels and external areas by delegating to
 * ContactDatabaseManager's contact-additional datasource. getWaringLevel, isExernalArea and
 * isExternalArea run on the caller's thread and return directly. The two hasExternalArea overloads
 * make the same kind of lookups inside an AccountCheckRunnable passed to executeInAnAsyncTask with
 * the callback, storing the boolean in the ApiResult.
 */
package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.ContactAdditionalApi;
import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.List;

import u3.ContactDatabaseManager;

public class ContactAdditionalApiImpl extends AbsApiImpl implements ContactAdditionalApi {

    @Override
    public int getWaringLevel(long subGroupId) {
        return ContactDatabaseManager.getContactAdditionalDatasource().getWaringLevel(
                subGroupId);
    }

    /**
     * The datasource is queried with the accountName argument rather than
     * accountModel.accountName, and it decides for the whole address list in one call.
     */
    @Override
    public void hasExternalArea(final String accountName, final List<AddressModel> addressList,
            ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result,
                    UserAccountModel accountModel) {
                boolean ret = ContactDatabaseManager.getContactAdditionalDatasource().hasExternalArea(accountName,
                        addressList);
                result.result = ret;
            }
        }, callback);
    }

    @Override
    public boolean isExernalArea(long contactId, String address) {
        return ContactDatabaseManager.getContactAdditionalDatasource().isExernalArea(contactId,
                address);
    }

    @Override
    public boolean isExternalArea(String accountName, String email) {
        return ContactDatabaseManager.getContactAdditionalDatasource().isExternalArea(accountName,
                email);
    }

    /**
     * Single-address variant: it calls the datasource's isExternalArea, so its result matches
     * isExternalArea(accountName, email), but it is delivered through the async runnable.
     */
    @Override
    public void hasExternalArea(final String accountName, final String email,
            ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result,
                    UserAccountModel accountModel) {
                boolean ret = ContactDatabaseManager.getContactAdditionalDatasource()
                        .isExternalArea(
                                accountName, email);
                result.result = ret;
            }
        }, callback);
    }

    /**
     * No account name is bound here, so every method takes its account, contact or group identity
     * from its own arguments.
     */
    public ContactAdditionalApiImpl() {
        super(null);
    }
}
