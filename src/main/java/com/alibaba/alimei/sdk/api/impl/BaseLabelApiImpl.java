/*
 * Implements LabelApi with empty defaults: every void method returns at once without calling its
 * callback, and the synchronous hasMoreHistoryMail answers false. LabelApiImpl extends this class
 * and overrides all nine methods with real work. The account name is handed to AbsApiImpl.
 */
package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.ResultCallback.ApiVoidResult;
import com.alibaba.alimei.sdk.api.LabelApi;
import com.alibaba.alimei.sdk.model.LabelModel;

import java.util.List;

public class BaseLabelApiImpl extends AbsApiImpl implements LabelApi {


    public BaseLabelApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void queryAllLabels(ResultCallback<List<LabelModel>> resultCallback) {

    }

    @Override
    public boolean hasMoreHistoryMail(long accountId, String labelId) {
        // With no lookup here, every label reads as having no more history mail.
        return false;
    }

    @Override
    public void hasMoreHistoryMail(long accountId, String labelId, ResultCallback<Boolean> resultCallback) {

    }

    @Override
    public void startSyncBeeboxes(boolean forceTask) {

    }

    @Override
    public void updateHistoryStatus(String fid, long topBound, boolean hasMore, ResultCallback<Integer> resultCallback) {

    }

    @Override
    public void updateLastVisitTime(String fid, ResultCallback<ApiVoidResult> resultCallback) {

    }

    @Override
    public void queryTagNewMailCounts(String tagId, boolean isConversation, ResultCallback<Integer> resultCallback) {
    }

    @Override
    public void queryTagModel(String tagId, ResultCallback<LabelModel> resultCallback) {

    }

    @Override
    public void updateLastestSyncTime(String fid, ResultCallback<ApiVoidResult> resultCallback) {

    }
}
