package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.sdk.model.MailTagModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

public interface TagApi {


    void queryTagModel(String tagId, ResultCallback<MailTagModel> result);

    void updateLastVisitTime(String tag, ResultCallback<ResultCallback.Singleton> result);

    void updateLastestSyncTime(String tag, ResultCallback<ResultCallback.Singleton> result);

    /**
     * This returns the answer directly; the overload below reports the same check through a
     * callback.
     */
    boolean hasMoreHistoryMail(long accountId, String tagFolder);

    void hasMoreHistoryMail(long accountId, String tagFolder, ResultCallback<Boolean> result);

    /**
     * Here hasMoreHistoryMail is the value to store, not a call to the query method of the same
     * name above.
     */
    void updateHistoryStatus(String tagFolder, long accountId, boolean hasMoreHistoryMail, ResultCallback<Integer> result);

    void queryAllTags(ResultCallback<List<MailTagModel>> result);

    void addTag(String tagName, String toFolder, ResultCallback<MailTagModel> result);

    void updateTag(String folder, String oldName, String newName, ResultCallback<Boolean> result);

    void removeTag(String folder, ResultCallback<Boolean> result);

    void queryTagNewMailCounts(String tagFolder, boolean isRead, ResultCallback<Integer> result);

    void startSyncTags(boolean resyncAllTagMails);

}
