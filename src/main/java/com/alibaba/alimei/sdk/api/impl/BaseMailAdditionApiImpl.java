/*
 * Provides a local contact search for one account through the inherited executeInAnAsyncTask. The
 * account name given to the constructor goes both to AccountCheckRunnable and into the
 * conversation datasource query. The single search result is delivered wrapped in a map keyed by
 * the search keyword. The class is abstract, so only a concrete subclass can be used.
 */
package com.alibaba.alimei.sdk.api.impl;

import app.account.api.Callback2;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;

import com.alibaba.alimei.framework.ResultCallback;
import app.mail.api.DatasourceManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMailAdditionApiImpl extends AbsApiImpl implements MailAdditionalApi {

    public BaseMailAdditionApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * start and limit go unchanged to the datasource as the page window; for keyword "ann", start
     * 0 and limit 20, the result is the one-entry map {"ann" -> that page's model}.
     */
    @Override
    public void searchLocalContactsByPage(final String keyword, final int start, final int limit, Callback2<Map<String, MailContactSearchResultModel>> callback) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<Map<String, MailContactSearchResultModel>>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                        // Qualified with the outer class so the query uses this API instance's
                        // account name, the same one given to AccountCheckRunnable above.
                        MailContactSearchResultModel model = DatasourceManager.getConversationDatasource().
                                searchLocalContactsByPage(BaseMailAdditionApiImpl.this.getAccountName(), keyword, start, limit);
                        // A new map is built on each call, and HashMap accepts a null keyword as
                        // its key.
                        Map<String, MailContactSearchResultModel> map = new HashMap<String, MailContactSearchResultModel>();
                        map.put(keyword, model);
                        result.result = map;
                    }
                },
                callback
        );
    }
}
