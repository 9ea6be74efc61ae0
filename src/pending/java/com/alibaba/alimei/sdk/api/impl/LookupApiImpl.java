/*
 * Answers recipient lookups for one account by running a fuzzy search on the shared lookup
 * datasource and passing the resulting list to the caller's listener.
 */
package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.sdk.api.LookupApi;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.LookupDatasource;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;

import java.util.List;

public class LookupApiImpl extends AbsApiImpl implements LookupApi {
    /**
     * Package-private, so only code in this package can create instances.
     */
    LookupApiImpl(String accountName){
        super(accountName);
    }

    @Override
    public void blurredQuery(String query, int limit, SDKListener<List<RecipientLookup>> sdkListener) {
        LookupDatasource lookupDatasource = DatasourceCenter.getLookupDatasource();
        // Runs synchronously on the calling thread; if it throws, the exception reaches the caller
        // and the listener is not called.
        List<RecipientLookup> recipientLookupList = lookupDatasource.blurredQuery(query, limit);
        sdkListener.onSuccess(recipientLookupList);
    }
}
