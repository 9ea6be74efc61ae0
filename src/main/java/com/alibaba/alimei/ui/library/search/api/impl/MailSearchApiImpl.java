/*
 * Implements the search-history operations for the account named at construction by running each
 * one as an AccountCheckRunnable through executeInAnAsyncTask with the caller's callback. Every
 * runnable takes the resolved account's id, hands the work to the SearchHistoryRepository obtained
 * from FrameworkDatasourceCenter, and puts its outcome into result.result. Writes and clears store
 * true once the repository call returns, so a Boolean callback carries no other value from this
 * code.
 */
package com.alibaba.alimei.ui.library.search.api.impl;

import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;

import app.account.api.Callback2;

import java.util.List;

import app.search2.SearchHistoryRepository;
import app.search2.SearchHistoryDbRepository;

public class MailSearchApiImpl extends AbsApiImpl implements MailSearchApi {

    public MailSearchApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void queryAllSearchHistory(Callback2<List<MailSearchHistoryModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSearchHistoryModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccount) {
                // History is scoped by the account's numeric id, not by the account name.
                List<MailSearchHistoryModel> datas = getHistoryDatasource().queryHistory(userAccount.getId());
                result.result = datas;
            }
        }, callback);
    }

    @Override
    public void clearHistory(Callback2<Boolean> callBackHandler) {

        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccount) {
                getHistoryDatasource().clearHistory(userAccount.getId());
                // Set only after clearHistory returns; if the repository throws, this line is
                // skipped.
                result.result = true;
            }
        }, callBackHandler);
    }

    @Override
    public void saveHistory(int type, String searchKey, Callback2<Boolean> callBackHandler) {
        // Delegates with a null extend, so both overloads share one write path.
        saveHistory(type, searchKey, null, callBackHandler);
    }

    @Override
    public void saveHistory(final int type, final String searchKey, final String extend, Callback2<Boolean> callBackHandler) {

        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccount) {
                // The extend value may be null when called through the three-argument overload.
                getHistoryDatasource().saveHistory(userAccount.getId(), type, searchKey, extend);
                result.result = true;
            }
        }, callBackHandler);
    }

    @Override
    public void clearHistory(final int type, Callback2<Boolean> callBackHandler) {

        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccount) {
                // Removes only entries of the given type for this account, unlike the clearHistory
                // overload that takes no type.
                getHistoryDatasource().deleteHistory(userAccount.getId(), type);
                result.result = true;
            }
        }, callBackHandler);
    }

    /**
     * Looked up on each call rather than cached in a field; the SearchHistoryDbRepository instance
     * held by FrameworkDatasourceCenter backs every operation.
     */
    private SearchHistoryRepository getHistoryDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SearchHistoryDbRepository.class);
    }
}
