package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.model.MailTagModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

/**
 * Every asynchronous method here returns without invoking its callback, and the synchronous
 * hasMoreHistoryMail always reports false.
 */
public class BaseTagApiImpl extends AbsApiImpl implements TagApi {


    public BaseTagApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void addTag(String tagName, String tagColor, ResultCallback<MailTagModel> callback) {
    }

    @Override
    public void hasMoreHistoryMail(long timestamp, String tagId, ResultCallback<Boolean> callback) {
    }

    /**
     * The synchronous overload always answers false, whatever timestamp or tag is passed.
     */
    @Override
    public boolean hasMoreHistoryMail(long timestamp, String tagId) {
        return false;
    }


    @Override
    public void queryAllTags(ResultCallback<List<MailTagModel>> callback) {
    }

    @Override
    public void queryTagModel(String tagId, ResultCallback<MailTagModel> callback) {
    }

    @Override
    public void queryTagNewMailCounts(String tagId, boolean flag, ResultCallback<Integer> callback) {
    }

    @Override
    public void removeTag(String tagId, ResultCallback<Boolean> callback) {
    }

    @Override
    public void startSyncTags(boolean flag) {
    }

    @Override
    public void updateHistoryStatus(String tagId, long timestamp, boolean flag, ResultCallback<Integer> callback) {
    }

    @Override
    public void updateLastVisitTime(String tagId, ResultCallback<ResultCallback.Singleton> callback) {
    }

    @Override
    public void updateLastestSyncTime(String tagId, ResultCallback<ResultCallback.Singleton> callback) {
    }

    @Override
    public void updateTag(String tagId, String tagName, String tagColor, ResultCallback<Boolean> callback) {
    }

}
