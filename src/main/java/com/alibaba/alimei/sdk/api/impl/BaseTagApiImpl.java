/*
 * Implements TagApi with methods whose bodies are empty, so calls change no state and the supplied
 * callbacks are not invoked. The only method that returns a value, the synchronous
 * hasMoreHistoryMail, always answers false. The account name given to the constructor is only
 * forwarded to AbsApiImpl.
 */
package com.alibaba.alimei.sdk.api.impl;

import app.account.api.Callback2;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.model.MailTagModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

public class BaseTagApiImpl extends AbsApiImpl implements TagApi {


    public BaseTagApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void addTag(String tagName, String tagColor, Callback2<MailTagModel> callback) {
    }

    /**
     * The callback variant does not call the synchronous overload and never reports a value.
     */
    @Override
    public void hasMoreHistoryMail(long timestamp, String tagId, Callback2<Boolean> callback) {
    }

    @Override
    public boolean hasMoreHistoryMail(long timestamp, String tagId) {
        // Constant false regardless of timestamp or tagId, so callers see no older mail for any
        // tag.
        return false;
    }


    @Override
    public void queryAllTags(Callback2<List<MailTagModel>> callback) {
    }

    @Override
    public void queryTagModel(String tagId, Callback2<MailTagModel> callback) {
    }

    @Override
    public void queryTagNewMailCounts(String tagId, boolean flag, Callback2<Integer> callback) {
    }

    @Override
    public void removeTag(String tagId, Callback2<Boolean> callback) {
    }

    @Override
    public void startSyncTags(boolean flag) {
    }

    @Override
    public void updateHistoryStatus(String tagId, long timestamp, boolean flag, Callback2<Integer> callback) {
    }

    @Override
    public void updateLastVisitTime(String tagId, Callback2<ResultCallback.Singleton> callback) {
    }

    @Override
    public void updateLastestSyncTime(String tagId, Callback2<ResultCallback.Singleton> callback) {
    }

    @Override
    public void updateTag(String tagId, String tagName, String tagColor, Callback2<Boolean> callback) {
    }

}
