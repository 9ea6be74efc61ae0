/*
 * Declares operations on mail tags: reading one tag or all of them, adding, renaming and removing
 * tags, tracking per-tag visit, sync and history state, counting mail under a tag folder, and
 * starting a tag sync. Results arrive through Callback2, except for the synchronous
 * hasMoreHistoryMail overload and startSyncTags, which reports nothing.
 */
package com.alibaba.alimei.sdk.api;

import app.account.api.Callback2;
import com.alibaba.alimei.sdk.model.MailTagModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

public interface TagApi {


    void queryTagModel(String tagId, Callback2<MailTagModel> result);

    void updateLastVisitTime(String tag, Callback2<ResultCallback.Singleton> result);

    void updateLastestSyncTime(String tag, Callback2<ResultCallback.Singleton> result);

    boolean hasMoreHistoryMail(long accountId, String tagFolder);

    void hasMoreHistoryMail(long accountId, String tagFolder, Callback2<Boolean> result);

    void updateHistoryStatus(String tagFolder, long accountId, boolean hasMoreHistoryMail, Callback2<Integer> result);

    void queryAllTags(Callback2<List<MailTagModel>> result);

    void addTag(String tagName, String toFolder, Callback2<MailTagModel> result);

    void updateTag(String folder, String oldName, String newName, Callback2<Boolean> result);

    void removeTag(String folder, Callback2<Boolean> result);

    void queryTagNewMailCounts(String tagFolder, boolean isRead, Callback2<Integer> result);

    void startSyncTags(boolean resyncAllTagMails);

}
