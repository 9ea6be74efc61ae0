/*
 * Keeps one folder's mail list for display. It reads from a shared DefaultMailLoader cache and
 * asks the per-account MailApi to sync new mail or page in history. executeLoad starts the loader
 * with a query hook that reports the first and last real mails in mListDatas, plus a callback.
 * Each preload, load or data-change event rebuilds mListDatas through fillFolderMails and then
 * notifies listeners. switchToFolder sets mCurrentFolder, which every query, refresh and history
 * load reads. For folders that MailDisplayerRuler treats as conversations, the mailbox held in
 * mSentMailbox is synced and paged together with the current folder.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.displayer.comparator.MailComparator;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.account.api.Callback2;
import app.account.api.Callback2.Singleton;
import app.util4.CollectionUtils2;
import app.account4.MailFacade;
import app.account4.SdkConfig;
import app.mail.api.DatasourceManager;
import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.util6.DayUtils;
import app.util6.GrayConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通邮件列表展示器（本地缓存方式）
 */
public abstract class AbsDefaultMailDisplayer extends AbsAdapterMailDisplayer {

    private static final String TAG = "AbsDefaultMailDisplayer";

    /**
     * Taken from the session's auto-sync-on-start flag when a session exists, otherwise left
     * false. When true, fillFolderMails inserts a time divider before the first mail of each day.
     */
    private boolean mShowDivider;

    /**
     * Read once at construction from GrayConfig.isFixLoadMailBug. When true, an empty or missing
     * folder map makes fillFolderMails ask the loader to reload that folder from the database.
     */
    private boolean mLoadFolderMailGray;

    /**
     * 当前邮箱账户关联的邮件加载器
     */
    private final DefaultMailLoader mDefaultMailLoader;

    /**
     * When true, hasMoreHistoryMail answers from the local list and mHasMoreMail instead of asking
     * MailApi. This class never assigns it.
     */
    protected boolean mCommonMail;

    /**
     * 当前选中的文件夹
     */
    private FolderModel mCurrentFolder = null;

    /**
     * 已发送Mailbox，用于同步已发送文件夹邮件
     */
    private Mailbox mSentMailbox = null;

    private boolean mHasLoadFinishedFirst = false;

    /**
     * 是否已执行首次刷新邮件
     */
    private boolean mHasExecuteRefreshedFirst = false;

    /**
     * Result of the last history page load. It is reset to true on each real folder switch and
     * when the loader reports a null result. It is read only in the mCommonMail branch of
     * hasMoreHistoryMail.
     */
    private boolean mHasMoreMail = true;

    /**
     * Supplies the API for an account name. Every caller here treats a null return as "cannot
     * sync" and returns early, usually reporting success to its own callback without doing any
     * work.
     */
    protected abstract MailApi getMailApi(String account);

    public AbsDefaultMailDisplayer(DefaultMailLoader defaultLoader) {
        // The account name comes from the loader, so the base class and the loader start out
        // agreeing on which account is shown.
        super(defaultLoader.mAccountName);
        mDefaultMailLoader = defaultLoader;
        // Without a session, mShowDivider keeps its default false and the list is built with no
        // day dividers.
        SdkConfig sdkSession = MailFacade.getSession();
        if (sdkSession != null) {
            mShowDivider = sdkSession.isAutoSyncOnStart();
        }
        mLoadFolderMailGray = GrayConfig.isFixLoadMailBug();
    }

    /**
     * 查询当前列表中首尾的邮件（跳过时间分隔项）
     */
    private DefaultMailLoader.LoaderQuery mLoaderQuery = new DefaultMailLoader.LoaderQuery() {
        // Scans from the head, skipping null entries and time dividers. For a list [divider, A, B]
        // it returns A. It returns null when the list holds no real mail.
        @Override
        public MailSnippetModel queryFirstUIModel() {
            if (mListDatas != null && mListDatas.size() > 0) {
                int len = mListDatas.size();
                for (int i = 0; i < len; i++) {
                    MailSnippetModel snippetModel = mListDatas.get(i);
                    if (snippetModel != null && !snippetModel.isTimeDivider) {
                        return snippetModel;
                    }
                }
            }
            return null;
        }

        // Mirror of queryFirstUIModel working from the tail. For a list [A, divider, B] it returns
        // B, and for [A, divider] it returns A.
        @Override
        public MailSnippetModel queryLastUIModel() {
            if (mListDatas != null && mListDatas.size() > 0) {
                int len = mListDatas.size();
                for (int i = len - 1; i >= 0; i--) {
                    MailSnippetModel snippetModel = mListDatas.get(i);
                    if (snippetModel != null && !snippetModel.isTimeDivider) {
                        return snippetModel;
                    }
                }
            }
            return null;
        }
    };

    /**
     * Receives the loader's events. Each handler rebuilds mListDatas from the loader cache before
     * notifying, so listeners are told only after the list matches the cache.
     */
    private DefaultMailLoader.LoaderCallback mLoaderCallback = new DefaultMailLoader.LoaderCallback() {
        @Override
        public void onPreloadFinished(List<MailSnippetModel> models) {
            // The mailbox for mSentMailbox is looked up lazily, once the loader has an account
            // model. The lookup is retried on every event until it returns a mailbox. The error is
            // logged only when no account model exists yet.
            if (mSentMailbox == null && mDefaultMailLoader.mAccountModel != null) {
                mSentMailbox = DatasourceManager.getFolderDatasource()
                        .queryMailboxByType(mDefaultMailLoader.mAccountModel.getId(),5);
            } else if (mSentMailbox == null) {
                CMailLogger.logErrorTagged(TAG, "onPreloadFinished fail to query sent mailbox, for mAccountModel is null");
            }

            fillFolderMails();
            notifyPreLoadSuccess();

            // Only the first preload triggers a network refresh. The flag is never cleared, not
            // even by onRelease, so later preloads never refresh from here; switchToFolder calls
            // refreshMail itself instead.
            if (!mHasExecuteRefreshedFirst) {
                mHasExecuteRefreshedFirst = true;
                refreshMail();
            }
        }

        @Override
        public void onLoadFinished() {
            // Same lazy lookup as in onPreloadFinished, so a load that finishes without a
            // preceding preload can still fill mSentMailbox.
            if (mSentMailbox == null && mDefaultMailLoader.mAccountModel != null) {
                mSentMailbox = DatasourceManager.getFolderDatasource()
                        .queryMailboxByType(mDefaultMailLoader.mAccountModel.getId(),5);
            } else if (mSentMailbox == null) {
                CMailLogger.logErrorTagged(TAG, "onLoadFinished fail to query sent mailbox, for mAccountModel is null");
            }

            fillFolderMails();
            notifyLoadSuccess();
        }

        @Override
        public void onDataChanged(
                List<MailSnippetModel> updateModels,
                List<MailSnippetModel> addedModels,
                List<MailSnippetModel> deletedModels) {

            // Together, the three checks act as a single OR: any non-empty list among added,
            // updated or deleted triggers a rebuild. An event whose three lists are all null or
            // empty skips both the rebuild and the notification.
            boolean dataChanged = false;
            if (addedModels != null && addedModels.size() > 0) {
                dataChanged = true;
            }

            if ((updateModels != null && updateModels.size() > 0)
                    || dataChanged) {
                dataChanged = true;
            }

            if ((deletedModels != null && deletedModels.size() > 0)
                    || dataChanged) {
                dataChanged = true;
            }

            if (dataChanged) {
                fillFolderMails();
                notifyDataChanged();
            }
        }
    };

    @Override
    public void executeLoad() {
        // The start notification goes out before the loader runs, so a loader that calls back
        // synchronously still reports after the start.
        notifyLoadStarted();
        mDefaultMailLoader.executeLoading(mLoaderCallback, mLoaderQuery);
    }

    /**
     * Scans the loader's full all-folder map and keeps the server id of the current folder's mail
     * with the smallest timeStamp. Because the comparison is strict, the first mail found wins a
     * tie. Returns null when no folder is set, no mail matches, or the scan throws. Unlike
     * getCurFolderOldestSerId, it does not require the folder to be syncable.
     */
    private String obtainOldestSerId() {
        if (mCurrentFolder == null) {
            CMailLogger.logErrorTagged(TAG, "obtainOldestSerId fail, for currentFolder is null");
            return null;
        }

        try {
            String oldestSerId = null;
            long oldestModelTime = Long.MAX_VALUE;
            for (MailSnippetModel model : mDefaultMailLoader.mAllMailMap.values()) {
                if (model.folderId == mCurrentFolder.getId()) {
                    if (oldestModelTime > model.timeStamp) {
                        oldestModelTime = model.timeStamp;
                        oldestSerId = model.serverId;
                    }
                }
            }
            return oldestSerId;
        } catch (Throwable ex) {
            CMailLogger.logErrorThrowable("obtainOldestSerId exception", ex);
            return null;
        }
    }

    /**
     * Finds the oldest server id in the current folder and in the mSentMailbox folder in one pass
     * over the all-folder map. Returns {current, sent} when the folder is treated as conversations
     * and mSentMailbox is set, otherwise {current}. Either element can be null when that folder
     * has no cached mail. Returns null when the folder is unset or cannot sync.
     */
    private String[] getOldestSerId() {
        if (mCurrentFolder == null || !mCurrentFolder.canSyncable()) {
            CMailLogger.logErrorTagged(TAG, "getOldestSerId fail, for currentFolder: " + mCurrentFolder);
            return null;
        }

        try {
            long sentFolderId = mSentMailbox != null ? mSentMailbox.mId : -1;
            String oldestSerId = null;
            String sentOldestSerId = null;
            long oldestModelTime = Long.MAX_VALUE;
            long sentOldestModelTime = Long.MAX_VALUE;
            for (MailSnippetModel model : mDefaultMailLoader.mAllMailMap.values()) {
                // The current-folder test runs first, so if a mail matched both folder ids it
                // would count only toward the current folder.
                if (model.folderId == mCurrentFolder.getId()) {
                    if (oldestModelTime > model.timeStamp) {
                        oldestModelTime = model.timeStamp;
                        oldestSerId = model.serverId;
                    }
                } else if (model.folderId == sentFolderId) {
                    if (sentOldestModelTime > model.timeStamp) {
                        sentOldestModelTime = model.timeStamp;
                        sentOldestSerId = model.serverId;
                    }
                }
            }

            // loadMoreHistoryMail calls this method only when mSentMailbox is non-null. There it
            // always gets the two-element form, which lines up with its two folder ids.
            if (isFolderSessionableV2(mCurrentFolder)
                    && mSentMailbox != null) {
                return new String[]{oldestSerId, sentOldestSerId};
            } else {
                return new String[]{oldestSerId};
            }
        } catch (Throwable ex) {
            AlimeilLogger.logErrorThrowable("getOldestServerId exception", ex);
            return null;
        }
    }

    /**
     * Same scan as obtainOldestSerId, but it also rejects folders that cannot sync, and it logs
     * with the getOldestSerId message. It supplies the single server id for one-folder history
     * loads.
     */
    private String getCurFolderOldestSerId() {
        if (mCurrentFolder == null || !mCurrentFolder.canSyncable()) {
            CMailLogger.logErrorTagged(TAG, "getOldestSerId fail, for currentFolder: " + mCurrentFolder);
            return null;
        }

        try {
            String oldestSerId = null;
            long oldestModelTime = Long.MAX_VALUE;
            for (MailSnippetModel model : mDefaultMailLoader.mAllMailMap.values()) {
                if (model.folderId == mCurrentFolder.getId()) {
                    if (oldestModelTime > model.timeStamp) {
                        oldestModelTime = model.timeStamp;
                        oldestSerId = model.serverId;
                    }
                }
            }

            return oldestSerId;
        } catch (Throwable ex) {
            AlimeilLogger.logErrorThrowable("getCurFolderOldestSerId exception", ex);
            return null;
        }
    }

    /**
     * True only for a syncable folder that MailDisplayerRuler treats as conversations, and only
     * while mSentMailbox is set.
     */
    private boolean isFolderSessionable(FolderModel folder) {
        if (folder != null
                && folder.canSyncable()) {
            return MailDisplayerRuler.isSessionable(folder)
                    && mSentMailbox != null;
        }
        return false;
    }

    /**
     * Same rule without the mSentMailbox condition. refreshMail and loadMoreHistoryMail use this
     * form and then choose their own fallback when mSentMailbox is still null.
     */
    private boolean isFolderSessionableV2(FolderModel folder) {
        if (folder != null
                && folder.canSyncable()) {
            return MailDisplayerRuler.isSessionable(folder);
        }
        return false;
    }

    /**
     * 从本地缓存中，填充当前文件夹的邮件
     */
    private void fillFolderMails() {
        // With no folder selected, the current list is left exactly as it was.
        if (mCurrentFolder == null) {
            return;
        }

        try {
            // Mails stamped before this bound are dropped below, so the list shows only the range
            // the loader has paged in. For example, with a bound of 1000, a mail stamped 999 is
            // hidden and one stamped 1000 is kept.
            long loadOldest = mDefaultMailLoader.getFolderOldestItem(mCurrentFolder.getId());
            Long currentFolderId = mCurrentFolder.getId();

            // 填充当前文件夹下的邮件
            Map<Long, MailSnippetModel> folderMails = mDefaultMailLoader.mFolderMailMaps.get(currentFolderId);
            // A missing or empty folder map clears the list, so rows from the previously shown
            // folder do not remain on screen.
            if (CollectionUtils2.isMapEmpty(folderMails)) {
                // 清空邮件列表
                mListDatas.clear();

                // 灰度开关打开时，从数据库重新加载当前文件夹的邮件
                if (mLoadFolderMailGray) {
                    mDefaultMailLoader.loadFromDatabase(currentFolderId);
                }
                return;
            }

            List<MailSnippetModel> srcMailList = new ArrayList<MailSnippetModel>();

            // 判断当前文件夹是否支持会话方式进行展示
            MailDisplayerRuler displayerRuler = mDefaultMailLoader.mMailDisplayerRuler;
            // In conversation mode, each conversation id yields one row. That row is the
            // conversation's first mail, taken from the loader's conversation map rather than from
            // this folder's map.
            if (MailDisplayerRuler.isSessionable(mCurrentFolder)) {
                // 会话方式，每个会话只取第一封邮件进行列表展示
                Map<String, Boolean> conversationIdMap = new HashMap<String, Boolean>();
                for (MailSnippetModel mail : folderMails.values()) {
                    if (mail == null) {
                        continue;
                    }

                    String conversationId = DefaultMailLoader.getConversationId(mail);
                    // Ids already seen are skipped, so a conversation with three mails in this
                    // folder still produces a single row.
                    if (conversationIdMap.containsKey(conversationId)) {
                        continue;
                    }

                    MailConversationObject object = mDefaultMailLoader.mConversationMap.get(conversationId);
                    // A conversation missing from mConversationMap adds nothing and is not marked
                    // as seen, so a later mail with the same id looks it up again.
                    if (object == null) {
                        continue;
                    }

                    // 标记当前会话标识符的数据
                    conversationIdMap.put(conversationId, true);
                    // 展示会话的第一封邮件
                    MailSnippetModel firstMail = object.firstMail;
                    // The id is already marked at this point, so a conversation whose first mail
                    // falls before loadOldest is dropped entirely. The other mails of that
                    // conversation in this folder do not get a second chance.
                    if (firstMail.timeStamp < loadOldest) {
                        continue;
                    }

                    srcMailList.add(firstMail);
                }
            } else {
                // 非会话方式，邮件独立展示
                for (MailSnippetModel model : folderMails.values()) {
                    if (model == null) {
                        continue;
                    }

                    // In non-conversation mode, every non-null folder mail inside the loaded range
                    // becomes its own row.
                    if (model.timeStamp < loadOldest) {
                        continue;
                    }

                    srcMailList.add(model);
                }
            }

            // 对邮件列表进行排序
            Collections.sort(srcMailList, MailComparator.instance);

            // 先清空最新数据
            mListDatas.clear();

            if (mShowDivider) {
                if (srcMailList.size() > 0) {
                    // A divider goes before the first mail and before each mail whose day number
                    // differs from the previous mail's. For example, mails on days 20, 20 and 19
                    // become [divider, m1, m2, divider, m3]. Each divider copies that mail's
                    // timeStamp and lastReadTimeStamp.
                    long lastDay = 0;
                    MailSnippetModel lastModel = null;
                    int pos = 0;
                    for (MailSnippetModel model : srcMailList) {
                        Long oldDay = DayUtils.dayNumber(model.timeStamp);
                        boolean isNewDay = pos == 0;
                        if (!isNewDay) {
                            lastDay = DayUtils.dayNumber(lastModel.timeStamp);
                            isNewDay = (lastDay != oldDay);
                        }

                        pos++;
                        if (isNewDay) {
                            MailSnippetModel divider = MailSnippetModel.createTimeDivider(
                                    model.timeStamp, model.lastReadTimeStamp);
                            mListDatas.add(divider);
                        }

                        mListDatas.add(model);
                        lastModel = model;
                    }
                }
            } else {
                mListDatas.addAll(srcMailList);
            }
        } catch (Throwable ex) {
            // A failure is only logged. The list keeps whatever state it had reached, which may be
            // partly filled if the divider pass threw.
            CMailLogger.logErrorThrowable(TAG, ex);
        }
    }

    @Override
    public List<MailSnippetModel> getConversationMailList(String conversationId) {
        // Served by the loader, whose conversation map is the same one fillFolderMails reads for
        // conversation rows.
        return mDefaultMailLoader.getConversationMailList(conversationId);
    }

    @Override
    protected void onRelease() {
        // 清空邮件列表
        mListDatas.clear();

        // The callback is removed before the loader is released. Resetting the folder and mailbox
        // means a later switchToFolder looks up mSentMailbox again and cannot take the same-folder
        // shortcut.
        mDefaultMailLoader.releaseCallback(mLoaderCallback);
        mDefaultMailLoader.releaseLoader();

        mCurrentFolder = null;
        mSentMailbox = null;
    }

    @Override
    public boolean hasMoreHistoryMail() {
        // 获得当前邮箱账户
        UserAccountModel account = mDefaultMailLoader.mAccountModel;
        // 获得当前展示的邮件文件夹
        FolderModel currentFolder = mCurrentFolder;
        // Outgoing, recently-read and all-favorite folders never report more history, and neither
        // does a missing account or folder. In mCommonMail mode an empty list gives false,
        // otherwise the last paging result. In any other mode MailApi answers for the folder's id
        // and type, and a null API gives false.
        if (account != null && currentFolder != null
                && !currentFolder.isOutgoingFolder() && !currentFolder.isRecentReadFolder()
                && !currentFolder.isAllFavoriteFolder()) {

            if (mCommonMail) {
                if (mListDatas.size() <= 0) {
                    return false;
                }
                return mHasMoreMail;
            }
            // 获取当前文件夹是否还有更多的历史邮件
            if (getMailApi(account.accountName) != null) {
                return getMailApi(account.accountName).hasMoreHistoryMails(
                        currentFolder.getId(), currentFolder.type);
            }
        }
        return false;
    }

    @Override
    public void refreshMail() {
        CMailLogger.logInfoTagged(TAG, "refreshMail start");
        // Returns without syncing when no folder is selected or the folder cannot sync.
        if (mCurrentFolder == null || !mCurrentFolder.canSyncable()) {
            CMailLogger.logInfoTagged(TAG, "refreshMail cancel, folder "
                    + (mCurrentFolder == null ? null : mCurrentFolder.serverId));
            return;
        }

        // Falls back to the loader's account name when the base-class name is empty, and stores it
        // so later calls skip this step.
        if (TextUtils.isEmpty(mAccountName)) {
            if (mDefaultMailLoader != null) {
                mAccountName = mDefaultMailLoader.mAccountName;
            }
        }

        if (TextUtils.isEmpty(mAccountName)) {
            CMailLogger.logInfoTagged(TAG, "refreshMail cancel, account is null");
            return;
        }

        MailApi mailApi = getMailApi(mAccountName);
        if (mailApi == null) {
            CMailLogger.logErrorTagged(TAG, "refreshMail fail for mailApi is null");
            return;
        }

        // For conversation folders, both the current folder and mSentMailbox are synced in one
        // call with index-aligned id and type arrays. While mSentMailbox is still unknown, the
        // current folder is synced alone and startSyncSentFolderMails(false) is called separately.
        if (isFolderSessionableV2(mCurrentFolder)) {
            if (mSentMailbox == null) {
                CMailLogger.logErrorTagged(TAG,
                        "refreshMail mSentMailbox is null, refresh current folder mails");
                mailApi.startSyncNewMails(
                        new long[]{mCurrentFolder.getId()},
                        new int[]{mCurrentFolder.type});
                mailApi.startSyncSentFolderMails(false);
            } else {
                CMailLogger.logErrorTagged(TAG,
                        "refreshMail for multiple folder mails");
                mailApi.startSyncNewMails(
                        new long[]{mCurrentFolder.getId(), mSentMailbox.mId},
                        new int[]{mCurrentFolder.type, mSentMailbox.mType});
            }
        } else {
            CMailLogger.logErrorTagged(TAG, "refreshMail for current folder mails");
            mailApi.startSyncNewMails(
                    new long[]{mCurrentFolder.getId()},
                    new int[]{mCurrentFolder.type});
        }
    }

    @Override
    public void loadMoreHistoryMail(final Callback2<Singleton> callback) {
        // Every early exit reports success with Singleton.getInstance(), which is the same value
        // loadCallback uses to mean that more mail is available.
        if (mCurrentFolder == null || !mCurrentFolder.canSyncable()) {
            CMailLogger.logErrorTagged(TAG, "current folder can not load more, currentFolder: " + mCurrentFolder);
            if (callback != null) {
                callback.onSuccess(Singleton.getInstance());
            }
            return;
        }

        // Maps the Boolean result onto the caller's contract: true becomes
        // Singleton.getInstance(), while false or null becomes null. The caller is told before
        // mHasMoreMail changes, so a caller that reads hasMoreHistoryMail synchronously inside
        // onSuccess sees the previous value.
        final Callback2<Boolean> loadCallback = new Callback2<Boolean>() {
            @Override
            public void onException(AlimeiSdkException exception) {
                CMailLogger.logErrorTaggedThrowable(
                        TAG, "loadmore failed for exception", exception);
                if (callback != null) {
                    callback.onException(exception);
                }
            }

            @Override
            public void onSuccess(Boolean hasMore) {
                if (callback != null) {
                    callback.onSuccess(
                            hasMore != null && hasMore ? Singleton.getInstance() : null);
                }
                // A null result is stored as true, so a missing answer keeps further paging
                // possible.
                mHasMoreMail = hasMore == null ? true : hasMore;

                CMailLogger.logErrorTagged(TAG, "loadmore success, hasMore: " + mHasMoreMail);
            }
        };

        MailApi mailApi = getMailApi(mAccountName);
        if (mailApi == null) {
            CMailLogger.logErrorTagged(TAG, "loadMoreHistoryMail fail for mailApi is null");
            if (callback != null) {
                callback.onSuccess(Singleton.getInstance());
            }
            return;
        }

        // The folder-id, type and server-id arrays are index-aligned. The two-folder form pairs
        // the current folder with mSentMailbox and takes both oldest server ids from
        // getOldestSerId.
        if (isFolderSessionableV2(mCurrentFolder)) {
            if (mSentMailbox == null) {
                String oldestSerId = getCurFolderOldestSerId();
                mailApi.loadMultipleHistoryMails(
                        new long[] {mCurrentFolder.getId()},
                        new int[] {mCurrentFolder.type}, new String[]{oldestSerId},
                        loadCallback);
            } else {
                String[] oldestSerId = getOldestSerId();
                mailApi.loadMultipleHistoryMails(new long[] {mCurrentFolder.getId(), mSentMailbox.mId},
                        new int[] {mCurrentFolder.type, mSentMailbox.mType}, oldestSerId,
                        loadCallback);
            }
        } else {
            String oldestSerId = getCurFolderOldestSerId();
            mailApi.loadMultipleHistoryMails(
                    new long[]{mCurrentFolder.getId()},
                    new int[]{mCurrentFolder.type}, new String[]{oldestSerId},
                    loadCallback);
        }
    }

    @Override
    public void switchToFolder(AbsBaseModel folderModel) {
        // Delegates with forceRefresh false, so choosing the folder already shown only triggers a
        // refresh.
        switchToFolder(folderModel, false);
    }

    @Override
    public void switchToFolder(AbsBaseModel folderModel, boolean forceRefresh) {
        // Any input that is not a FolderModel is logged and ignored, and the current folder stays
        // selected.
        if (folderModel == null || !(folderModel instanceof FolderModel)) {
            CMailLogger.logErrorTagged(TAG, "switchToFolder fail, for folder: " + folderModel);
            return;
        }

        FolderModel folder = (FolderModel) folderModel;
        // For the same folder without force, the method only requests a sync and re-notifies
        // success for the existing list. It skips the loader run and keeps the paging state.
        if (mCurrentFolder != null
                && !forceRefresh
                && mCurrentFolder.getId() == folder.getId()) {
            refreshMail();
            notifyLoadSuccess();
            return;
        }

        CMailLogger.logInfoTagged(TAG, "switchToFolder start");
        // Paging state is reset for the new folder. refreshMail runs before executeLoad, so the
        // sync request for the new folder is issued before the local load starts.
        mCurrentFolder = (FolderModel) folderModel;
        mHasMoreMail = true;
        // 刷新当前文件夹的邮件列表，执行完加载操作
        refreshMail();
        executeLoad();
    }

    @Override
    public int getUnreadCount() {
        // Counts from the loader's local data for the current folder, or 0 when no folder is
        // selected.
        if (mCurrentFolder != null) {
            return mDefaultMailLoader.getLocalFolderUnreadCount(mCurrentFolder.getId());
        }
        return 0;
    }

    @Override
    public List<MailSnippetModel> getAttachmentList() {
        // Filters the all-folder map down to the current folder's mails that have attachments,
        // then sorts them with MailComparator. Unlike fillFolderMails, it applies no loadOldest
        // bound, no conversation grouping and no dividers. If the scan throws, the mails collected
        // so far are still returned.
        List<MailSnippetModel> attachmentList = new ArrayList<MailSnippetModel>();
        long folderId =  mCurrentFolder.getId();
        Map<Long,MailSnippetModel> folderMails=  mDefaultMailLoader.mAllMailMap;
        Collection<MailSnippetModel> modelCollection =  folderMails.values();
        try {
            for (MailSnippetModel item : modelCollection) {
                if (item != null && item.hasAttachment) {
                    // allMailMap包含所有文件夹的邮件，只取当前文件夹的
                    if (folderId == item.folderId) {
                        attachmentList.add(item);
                    }
                }
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "getAttachmentList error", t);
        }
        if (attachmentList.size() > 0) {
            Collections.sort(attachmentList, MailComparator.instance);
        }
        return attachmentList;
    }

    @Override
    public List<MailSnippetModel> getTagList(String tagId) {
        // An empty tag id returns null rather than an empty list.
        if (TextUtils.isEmpty(tagId)) {
            return null;
        }
        List<MailSnippetModel> tagList = new ArrayList<MailSnippetModel>();
        long folderId =  mCurrentFolder.getId();
        Map<Long,MailSnippetModel> folderMails=  mDefaultMailLoader.mAllMailMap;
        Collection<MailSnippetModel> modelCollection =  folderMails.values();
        try {
            for (MailSnippetModel item : modelCollection) {
                if (item != null) {
                    // allMailMap包含所有文件夹的邮件，只取当前文件夹的
                    if (folderId == item.folderId) {
                        List<String> tagModels = item.tags;
                        if(tagModels == null ||tagModels.isEmpty()){
                            continue;
                        }
                        // A mail is added once for each matching tag entry, so a mail whose tags
                        // list holds tagId twice appears twice in the result.
                        for(String tag:tagModels){
                            if(tag != null && tag.equals(tagId)){
                                tagList.add(item);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "getTagList error", t);
        }
        if (tagList.size() > 0) {
            Collections.sort(tagList, MailComparator.instance);
        }
        return tagList;
    }

    @Override
    public List<MailSnippetModel> getUnreadList() {
        // Collects the current folder's mails whose isRead is false from all cached mail and sorts
        // them. Like the other filters, it ignores the loadOldest bound and conversations.
        long folderId =  mCurrentFolder.getId();
        Map<Long,MailSnippetModel> allMails =  mDefaultMailLoader.mAllMailMap;
        List<MailSnippetModel> unRead = new ArrayList<MailSnippetModel>();
        Collection<MailSnippetModel> modelCollection =  allMails.values();
        try {
            for (MailSnippetModel item : modelCollection) {
                if (!item.isRead) {
                    // allMailMap包含所有文件夹的邮件，只取当前文件夹的
                    if (folderId == item.folderId) {
                        unRead.add(item);
                    }
                }
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            CMailLogger.logErrorTaggedThrowable(TAG, "getUnreadList error", t);
        }
        if (unRead.size() > 0) {
            Collections.sort(unRead, MailComparator.instance);
        }
        return unRead;
    }

    @Override
    public void changeAllReadStatus(boolean read,
                                    final Callback2<Singleton> callback) {
        // The id is computed before the folder check because obtainOldestSerId returns null for an
        // unset folder on its own. An empty id is only logged and is still passed to
        // changeMailAllReadStatus.
        String oldestSerId = obtainOldestSerId();
        if (TextUtils.isEmpty(oldestSerId)) {
            CMailLogger.logErrorTagged(TAG, "changeAllReadStatus obtain oldestSerId fail for it is null");
        }

        // This early exit, and the ones below for a missing account or API, report success with
        // Singleton.getInstance() even though nothing was changed.
        if (mCurrentFolder == null) {
            CMailLogger.logErrorTagged(TAG, "changeAllReadStatus fail, for currentFolder is null");
            if (callback != null) {
                callback.onSuccess(Singleton.getInstance());
            }
            return;
        }

        if (TextUtils.isEmpty(mAccountName)) {
            if (mDefaultMailLoader != null) {
                mAccountName = mDefaultMailLoader.mAccountName;
            }
        }

        if (TextUtils.isEmpty(mAccountName)) {
            CMailLogger.logErrorTagged(TAG, "changeAllReadStatus fail, for accountName is " + mAccountName);
            if (callback != null) {
                callback.onSuccess(Singleton.getInstance());
            }
            return;
        }

        MailApi mailApi = getMailApi(mAccountName);
        if (mailApi != null) {
            // Logs a failure and forwards both outcomes to the caller unchanged.
            Callback2<Singleton> innerCallback = new Callback2<Singleton>() {
                @Override
                public void onException(AlimeiSdkException exception) {
                    CMailLogger.logErrorTaggedThrowable(
                            TAG, "changeAllReadStatus fail", exception);
                    if (callback != null) {
                        callback.onException(exception);
                    }
                }

                @Override
                public void onSuccess(Singleton t) {
                    if (callback != null) {
                        callback.onSuccess(t);
                    }
                }
            };

            // Applies to the current folder's id, with the read flag and the oldest cached server
            // id computed above.
            mailApi.changeMailAllReadStatus(
                    mCurrentFolder.getId(), read, oldestSerId, innerCallback);
        } else {
            CMailLogger.logErrorTagged(TAG, "changeAllReadStatus fail, for mailApi is null");
            if (callback != null) {
                callback.onSuccess(Singleton.getInstance());
            }
        }
    }

    @Override
    public FolderModel getCurrentFolder() {
        // Null until switchToFolder accepts a FolderModel, and null again after onRelease.
        return mCurrentFolder;
    }

}
