/*
 * Declares folder operations for the signed-in mail account: listing visible, push, system, custom
 * and calendar folders, looking up single folders by id, server id or type, reading unread and
 * new-mail counts, and driving folder sync and push settings. Several queries come twice, once
 * delivering through a Callback2 and once returning directly, and the direct forms keep the caller
 * waiting for the result.
 */
package com.alibaba.alimei.sdk.api;

import app.account.api.Callback2;
import com.alibaba.alimei.sdk.model.AccountStatusModel;
import com.alibaba.alimei.sdk.model.CalendarFolderModel;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailFilterModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface FolderApi {

    void queryAllFolderMsgCountStatus(final Callback2<HashMap<String, String>> callback);

    void queryServerUnreadCount(final Callback2<Integer> callback);

    void updateAllPushFoldersLastVisitTime(final Callback2<ResultCallback.Singleton> callback);

    void queryAllMailPushableFolders(final Callback2<List<FolderModel>> callback);

    /**
     * The Sync suffix marks the direct-return twin of the callback query above;
     * queryMailPushFolders below reuses one name for both forms, told apart only by the callback
     * argument.
     */
    List<FolderModel> queryAllMailPushableFoldersSync();

    void queryDefaultMailPushableFolders(final Callback2<List<FolderModel>> callback);

    List<FolderModel> queryDefaultMailPushableFoldersSync();

    void queryMailPushFolders(final Callback2<List<FolderModel>> callback);

    List<FolderModel> queryMailPushFolders();

    /**
     * 查询当前登录账号下可见的文件夹，excludeServerIds 中的文件夹除外
     */
    void queryVisibleFolders(boolean queryWithNotify, final Callback2<List<FolderModel>> callback, String... excludeServerIds);


    /**
     * The excludeServerIds varargs must stay last, which is why the callback sits before it;
     * omitting it passes an empty array.
     */
    void queryVisibleFoldersIncludeVirtual(boolean queryUnvisible,
                                           final Callback2<List<FolderModel>> callback, String... excludeServerIds);

    /**
     * 查询会话文件夹
     */
    void querySessionFolder(final Callback2<List<FolderModel>> callback);

    /**
     * 查询指定serverId的文件夹
     *
     * @param serverId 文件夹的serverId
     */
    FolderModel queryFolderByServerId(final String serverId);

    /**
     * Lookups take a String server id here, a long folderId in queryFolderById and an int in
     * queryFolderByType, so these entry points cannot be confused at compile time.
     */
    void queryFolderByServerId(final String serverId, final Callback2<FolderModel> callback);

    void queryInboxFolder(final Callback2<FolderModel> callback);

    void queryCollectionFolders(final Callback2<List<FolderModel>> callback);

    void queryVisibleFoldersForDingTalk(boolean queryWithExchange, final Callback2<List<FolderModel>> callback, String... excludeServerIds);

    void queryFolderById(long folderId, final Callback2<FolderModel> callback);

    FolderModel queryFolderByIdSync(long folderId);

    void queryFolderByType(int type,
                           final Callback2<FolderModel> callback);

    void queryFolderByMailServerId(String serverId, final Callback2<FolderModel> callback);

    void startSyncFolder(boolean force);

    /**
     * Full refresh reports a flat folder list and takes an isSwitchAccount flag; incremental
     * refresh reports a FolderGroupModel instead.
     */
    void refreshByFullWay(final Callback2<List<FolderModel>> callback, boolean isSwitchAccount);
    void refreshByIncrementWay(final Callback2<FolderGroupModel> callback);


    /**
     * Callbacks typed with ResultCallback.Singleton appear where the operation has no data to hand
     * back.
     */
    void changeFolderHashNewMail(final String folderId, final boolean hasNewMail, final Callback2<ResultCallback.Singleton> callback);

    void queryVisibleFolderChildren(String rootFolderId, final Callback2<List<FolderModel>> callback, String... excludeServerIds);

    boolean hasInvalidInboxFolder();

    /**
     * This query is scoped by an explicit account id plus a MailFilterModel.
     */
    void queryFolderMsgUnreadCountStatus(long accountId, MailFilterModel mailFilterModel, final Callback2<Integer> callback);

    void queryAccountStatus(final Callback2<AccountStatusModel> callback);

    void queryMovableFolders(final Callback2<List<FolderModel>> callback, String... excludeServerIds);

    void queryCustomMailFolders(boolean includeSystemFolder, final Callback2<List<FolderModel>> callback);

    void querySystemMailFolders(final Callback2<List<FolderModel>> callback);

    void queryHasNewMail(final Callback2<Boolean> callback);

    void updateMailPushFolders(List<FolderModel> mailPushFolderServerIds, final Callback2<Boolean> callback);

    void queryAllUnReadCount(final Callback2<Long> callback);

    void syncCareFolderOrders(final Callback2<ResultCallback.Singleton> resultCallback);

    void queryCalendarFolders(final Callback2<List<CalendarFolderModel>> callback);

    /**
     * Settings pass as two ints and two booleans; notify and removePushFolder share a type, so
     * swapping them still compiles.
     */
    void subscribeSettings(int subscribe, int pushtype, boolean notify, boolean removePushFolder, final Callback2<Boolean> callback);

    void updateLastVisitTime(String folderServerId, final Callback2<ResultCallback.Singleton> callback);

    /**
     * 当前账号下所有文件夹的新邮件数量
     */
    void queryNewMailCounts(final Callback2<Map<Long, Long>> callback);

    /**
     * Direct-return and callback forms of the same push-folder query, differing only in the
     * callback parameter.
     */
    List<FolderModel> queryAllPushFolders();

    void queryAllPushFolders(final Callback2<List<FolderModel>> callback);
}
