/*
 * Keeps a sorted, displayable mail list for one current folder, filled from a shared
 * DefaultMailLoader and refreshed or paged through MailApi. switchToFolder sets the folder, picks
 * the sort comparator and calls executeLoad, which hands the loader this displayer's callback and
 * query. Each loader event rebuilds mListDatas through fillFolderMails and then notifies
 * listeners. Filtered views (unread, attachment, important, favorite, recently read) are built on
 * demand from the loader's mAllMailMap. The all-favorites folder uses tag-based server queries
 * instead of folder sync.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import logging.Logger2;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.comparator.MailComparator;
import com.alibaba.alimei.sdk.displayer.comparator.RecentlyMailComparator;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.CollectionUtils;

/**
 * {@link AbsMailTiledDisplayer} mail displayer base on  {@link DefaultMailLoader}
 */
public abstract class AbsMailTiledDisplayer extends AbsMailAdapterDisplayer {
    private static final String TAG = "MailTiledDisplayer";
    /**
     * Lets the loader ask for the first and last real mail on screen. Both scans skip null entries
     * and time divider rows, and return null when the list is empty or holds only dividers.
     */
    DefaultMailLoader.LoaderQuery mLoaderQuery = new DefaultMailLoader.LoaderQuery() {
        @Override
        public MailSnippetModel queryFirstUIModel() {

            if (mListDatas != null && mListDatas.size() > 0) {
                MailSnippetModel model = null;
                for (int i = 0; i < mListDatas.size(); i++) {
                    model = mListDatas.get(i);
                    if (null != model && !model.isTimeDivider) {
                        return model;
                    }
                }
            }
            return null;
        }

        @Override
        public MailSnippetModel queryLastUIModel() {
            if (mListDatas != null && mListDatas.size() > 0) {
                MailSnippetModel model = null;
                for (int i = mListDatas.size() - 1; i >= 0; i--) {
                    model = mListDatas.get(i);
                    if (null != model && !model.isTimeDivider) {
                        return model;
                    }
                }
            }
            return null;
        }
    };

    private FolderModel mCurrentFolder;
    private final DefaultMailLoader mDefaultMailLoader;
    /**
     * Set by the first finished load. Until then, switchToFolder leaves the server refresh to
     * onLoadFinished.
     */
    private boolean mHasLoadFinishedFirst = false;
    /**
     * Set only by a folder switch made after the first load. From then on, finished loads redraw
     * without refreshing again.
     */
    private boolean mHasExecuteRefreshedFirst = false;

    /**
     * Every handler rebuilds mListDatas before notifying, so listeners read a list that matches
     * the current folder and comparator.
     */
    private DefaultMailLoader.LoaderCallback mLoaderCallback = new DefaultMailLoader.LoaderCallback() {
        @Override
        public void onLoadFinished() {
            fillFolderMails();
            notifyLoadSuccess();
            mHasLoadFinishedFirst = true;
            // Every finished load triggers a refresh until a post-first-load folder switch has run
            // its own.
            if (!mHasExecuteRefreshedFirst) {
                refreshMail();
            }
        }

        @Override
        public void onPreloadFinished(List<MailSnippetModel> models) {
            fillFolderMails();
            notifyPreLoadSuccess();
        }

        @Override
        public void onRefreshPreloadFinished() {
            fillFolderMails();
            notifyPreLoadSuccess();
        }

        @Override
        public void onDataChanged(
                List<MailSnippetModel> added, List<MailSnippetModel> updated, List<MailSnippetModel> deleted) {
            // Null and empty lists count alike, so a change event that carries no mails causes no
            // rebuild and no notification.
            boolean needNotify = (added != null && added.size() > 0)
                    || (updated != null && updated.size() > 0)
                    || (deleted != null && deleted.size() > 0);

            if (needNotify) {
                fillFolderMails();
                notifyDataChanged();
            }
        }
    };

    /**
     * constructor
     *
     * @param defaultMailLoader defaultMailLoader
     */
    public AbsMailTiledDisplayer(DefaultMailLoader defaultMailLoader) {
        // The account name is taken from the loader, so the loader must be non-null.
        super(defaultMailLoader.mAccountName);
        mDefaultMailLoader = defaultMailLoader;
    }

    /**
     * Callers check the returned API for null before using it, either directly or in the method
     * that reached them.
     */
    protected abstract MailApi getMailApi(String accountName);

    /**
     * load data
     *
     */
    @Override
    public void executeLoad() {
        // Start is announced first; results come back only through mLoaderCallback.
        notifyLoadStarted();
        mDefaultMailLoader.executeLoading(mLoaderCallback, this.mLoaderQuery);
    }

    @Override
    protected void onRelease() {
        // Clearing the folder makes later refreshes, fills and switches start from scratch. The
        // callback is detached before the loader itself is released.
        mCurrentFolder = null;
        mDefaultMailLoader.releaseCallback(mLoaderCallback);
        mDefaultMailLoader.releaseLoader();
    }

    /**
     * switch current folder of mail
     *
     * @param folder folder
     */
    @Override
    public void switchToFolder(FolderModel folder) {
        // Not forced, so reselecting the current folder only re-announces load success.
        switchToFolder(folder, false);
    }

    /**
     * switch current folder of mail
     *
     * @param folder folder
     * @param force reload even if the folder is already the current one
     */
    @Override
    public void switchToFolder(FolderModel folder, boolean force) {
        if (null == folder) {
            return;
        }

        // Folders match by id only. With force false, switching from folder id 5 to another
        // FolderModel with id 5 skips the reload and just notifies success.
        if (null != mCurrentFolder && !force && mCurrentFolder.getId() == folder.getId()) {
            notifyLoadSuccess();
            return;
        }

        mCurrentFolder = folder;

        // Before the first load finishes, the refresh is deferred to onLoadFinished. After it, the
        // refresh runs here, and the flag stops onLoadFinished from repeating it.
        if (mHasLoadFinishedFirst) {
            refreshMail();
            mHasExecuteRefreshedFirst = true;
        }

        // Type -2 sorts with RecentlyMailComparator and every other type with MailComparator. The
        // comparator is set before executeLoad, so the fill that follows uses it.
        if (mCurrentFolder.type == -2) {
            mComparator = RecentlyMailComparator.instance;
        } else {
            mComparator = MailComparator.instance;
        }

        executeLoad();
    }

    /**
     * refresh mails
     *
     */
    @Override
    public void refreshMail() {
        // Folders that cannot sync are never refreshed from the server.
        if (null == mCurrentFolder || !mCurrentFolder.canSyncable()) {
            return;
        }

        FolderModel toSyncFolder = mCurrentFolder;

        // Falls back to the loader's account name. Without any name there is no API to call.
        if (TextUtils.isEmpty(mAccountName) && null != mDefaultMailLoader) {
            mAccountName = mDefaultMailLoader.mAccountName;
        }

        if (TextUtils.isEmpty(mAccountName)) {
            return;
        }

        MailApi mailApi = getMailApi(mAccountName);
        if (mailApi == null) {
            return;
        }
        
        // The all-favorites folder has no folder sync, so it syncs by tag starting from the newest
        // shown mail.
        if (toSyncFolder.isAllFavoriteFolder()) {
            refreshStartMail();
        } else {
            mailApi.startSyncNewMails(toSyncFolder.getId(), toSyncFolder.type);
        }
    }

    /**
     * load more mail
     *
     */
    @Override
    public void loadMoreHistoryMail(ResultCallback<ResultCallback.OperationStatus> listener) {
        // With nothing to page, the listener gets success with a status object at once.
        if (null == mCurrentFolder || !mCurrentFolder.canSyncable()) {
            if (null != listener) {
                listener.onSuccess(ResultCallback.OperationStatus.obtain());
            }
            return;
        }

        final ResultCallback<ResultCallback.OperationStatus> finalListener = listener;
        // Adapts the Boolean result. Only a true result yields a status object; false or null is
        // passed on as onSuccess(null), so a non-null status marks the end of history.
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean hasNoMore) {
                ResultCallback.OperationStatus operationStatus = null;
                if (null != hasNoMore && hasNoMore) {
                    operationStatus = ResultCallback.OperationStatus.obtain();
                }

                if (null != finalListener) {
                    finalListener.onSuccess(operationStatus);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (null != finalListener) {
                    finalListener.onException(exception);
                }
            }
        };

        // The server id of the oldest cached mail in this folder anchors the next page.
        String serverId = getOldestSerId();
        FolderModel toLoadFolder = mCurrentFolder;
        MailApi mailApi = getMailApi(mAccountName);
        if (null != mailApi) {
            if (toLoadFolder.isAllFavoriteFolder()) {
                // Favorites page by tag and time rather than by folder, and use the caller's
                // listener instead of the adapted callback.
                loadMoreHistoryStarMail(listener);
            } else {
                mailApi.loadHistoryMails(
                        toLoadFolder.getId(), toLoadFolder.type, serverId, callback);
            }
        } else if (null != listener) {
            listener.onSuccess(ResultCallback.OperationStatus.obtain());
        }
    }

    /**
     * query whether have more mail
     *
     */
    @Override
    public boolean hasMoreHistoryMail() {
        // The account comes from the loader, not from mAccountName.
        UserAccountModel account = mDefaultMailLoader.mAccountModel;
        FolderModel folder = mCurrentFolder;
        if (null == account || null == folder) {
            return false;
        }

        // Outgoing, recently read and all-favorites folders never report more history.
        if (folder.isOutgoingFolder() || folder.isRecentReadFolder() || folder.isAllFavoriteFolder()) {
            return false;
        }

        MailApi mailApi = getMailApi(account.accountName);
        if (null == mailApi) {
            return false;
        }

        return mailApi.hasMoreHistoryMails(folder.getId(), folder.type);
    }

    /**
     * get current folder
     *
     */
    @Override
    public FolderModel getCurrentFolder() {
        return mCurrentFolder;
    }

    /**
     * get the unread mail list
     *
     */
    @Override
    public List<MailSnippetModel> getUnreadList() {
        // Scans every cached mail, not only the shown list, and keeps the unread ones in the
        // current folder, sorted by the current comparator. Requires a current folder.
        long folderId = mCurrentFolder.getId();
        Map<Long, MailSnippetModel> allMailMap = mDefaultMailLoader.mAllMailMap;
        List<MailSnippetModel> unreadList = new ArrayList<MailSnippetModel>();

        // An exception while iterating is logged, and the mails collected up to that point are
        // still returned.
        try {
            Iterator<MailSnippetModel> iterator = allMailMap.values().iterator();
            MailSnippetModel m = null;
            while (iterator.hasNext()) {
                m = iterator.next();
                if (!m.isRead && m.folderId == folderId) {
                    unreadList.add(m);
                }
            }


        } catch (Throwable e) {
            Logger2.logError(TAG, "getUnreadList error", e);
        }

        if (!unreadList.isEmpty()) {
            Collections.sort(unreadList, mComparator);
        }
        return unreadList;
    }

    /**
     * get the attachment mail list
     *
     **/
    @Override
    public List<MailSnippetModel> getAttachmentList() {
        // Same scan as getUnreadList, keeping mails of the current folder that have attachments.
        List<MailSnippetModel> attachmentList = new ArrayList<MailSnippetModel>();
        long folderId = mCurrentFolder.getId();

        Iterator<MailSnippetModel> iterator = mDefaultMailLoader.mAllMailMap.values().iterator();
        try {
            MailSnippetModel m;
            while (iterator.hasNext()) {
                m = iterator.next();
                if (m.hasAttachment && m.folderId == folderId) {
                    attachmentList.add(m);
                }
            }
        } catch (Throwable e) {
            // The trace is refreshed before logging, so the logged stack points here.
            e.fillInStackTrace();

            Logger2.logError(TAG, "getAttachmentList error", e);
        }

        if (!attachmentList.isEmpty()) {
            Collections.sort(attachmentList, mComparator);
        }
        return attachmentList;
    }

    /**
     * Returns favorites from the cached map across all folders, unsorted, right away. It also
     * queries local favorites through the API; when those arrive, they replace the shown list.
     */
    public List<MailSnippetModel> getFavoriteList() {
        Map<Long, MailSnippetModel> map = mDefaultMailLoader.mAllMailMap;
        final List<MailSnippetModel> list = new ArrayList<MailSnippetModel>();
        Iterator<MailSnippetModel> iterator = map.values().iterator();
        MailSnippetModel m;
        while (iterator.hasNext()) {
            m = iterator.next();
            if (m.isFavorite) {
                list.add(m);
            }
        }

        MailApi mailApi = getMailApi(mAccountName);
        if (null != mailApi) {
            mailApi.queryAllLocalFavoriteMails(new ResultCallback<List<MailSnippetModel>>() {
                @Override
                public void onSuccess(List<MailSnippetModel> mailModelList) {
                    // Results that are empty, or that arrive after the user has left the
                    // all-favorites folder, are dropped so they cannot overwrite another folder's
                    // list.
                    if (mCurrentFolder != null
                            && mCurrentFolder.isAllFavoriteFolder()
                            && mailModelList != null
                            && mailModelList.size() > 0) {
                        fillListDatas(mailModelList);
                        notifyDataChanged();

                        // The received list is cleared only after fillListDatas has copied its
                        // elements into mListDatas.
                        mailModelList.clear();
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                }
            });
        }

        return list;
    }

    /**
     * get the important mail list
     *
     **/
    @Override
    public List<MailSnippetModel> getImportantList() {
        // Keeps cached mails of the current folder whose tags contain "11". Mails with null or
        // empty tags are skipped before contains is called.
        List<MailSnippetModel> importantList = new ArrayList<MailSnippetModel>();
        long folderId = mCurrentFolder.getId();

        Iterator<MailSnippetModel> iterator
                = mDefaultMailLoader.mAllMailMap.values().iterator();
        try {
            MailSnippetModel m;
            while (iterator.hasNext()) {
                m = iterator.next();
                if (!CollectionUtils.isEmpty(m.tags)
                        && m.tags.contains("11")
                        && m.folderId == folderId) {
                    importantList.add(m);
                }
            }

        } catch (Throwable e) {
            e.fillInStackTrace();

            Logger2.logError(TAG, "getAttachmentList error", e);
        }

        if (!importantList.isEmpty()) {
            Collections.sort(importantList, mComparator);
        }
        return importantList;
    }

    /**
     * mark all mails as read and unread
     *
     **/
    @Override
    public void changeAllReadStatus(boolean isRead, ResultCallback<ResultCallback.OperationStatus> listener) {
        // The oldest cached mail of the folder bounds the change. With no such mail the id is null
        // and the listener simply gets success.
        String serverId = obtainOldestSerId();

        if (TextUtils.isEmpty(serverId)){
            if (null != listener) {
                listener.onSuccess(ResultCallback.OperationStatus.obtain());
            }
            return;
        }

        if (null == mCurrentFolder) {
            if (null != listener) {
                listener.onSuccess(ResultCallback.OperationStatus.obtain());
            }
            return;
        }

        if (TextUtils.isEmpty(mAccountName) && null != mDefaultMailLoader){
            mAccountName = mDefaultMailLoader.mAccountName;
        }

        if (TextUtils.isEmpty(mAccountName)){
            if (null != listener){
                listener.onSuccess(ResultCallback.OperationStatus.obtain());
            }
            return;
        }

        MailApi mailApi = getMailApi(mAccountName);
        if (null != mailApi){
            // The caller's listener is passed straight to the API.
            mailApi.changeMailAllReadStatus(mCurrentFolder.getId(), isRead, serverId, listener);
        } else {
            if (null != listener) {
                listener.onSuccess(ResultCallback.OperationStatus.obtain());
            }
        }
    }

    /**
     * Rebuilds mListDatas for the current folder from the loader's caches. Any failure is logged
     * and leaves the previous list untouched.
     */
    private void fillFolderMails() {
        if (null == mCurrentFolder) {
            return;
        }

        try {
            // Only mails at or after the folder's oldest loaded time are shown. With reserveTime
            // 1000, mails at 900 and 1200 leave only the 1200 one.
            long reserveTime = mDefaultMailLoader.getFolderOldestItem(mCurrentFolder.getId());
            Long folderId = mCurrentFolder.getId();
            List<MailSnippetModel> mailList = new ArrayList<MailSnippetModel>();

            if (!mCurrentFolder.isRecentReadFolder() && !mCurrentFolder.isAllFavoriteFolder()) {
                Map<Long, MailSnippetModel> folderMails = mDefaultMailLoader.mTiledMailMaps.get(folderId);
                // With no cached mails, the list is emptied and the loader is asked to read the
                // folder from the database. The list is filled by a later loader event.
                if (null == folderMails || folderMails.isEmpty()) {
                    mListDatas.clear();
                    mDefaultMailLoader.loadFromDatabase(folderId);
                    return;
                }
                for (Map.Entry<Long, MailSnippetModel> e : folderMails.entrySet()) {
                    MailSnippetModel m = e.getValue();
                    if (null != m && m.timeStamp >= reserveTime) {
                        mailList.add(m);
                    }
                }
            } else if (mCurrentFolder.isRecentReadFolder()) {
                mailList.addAll(getRecentReadList());
            } else if (mCurrentFolder.isAllFavoriteFolder()) {
                mailList.addAll(getFavoriteList());
            }

            // Every branch ends here, so all folder kinds are sorted the same way.
            fillListDatas(mailList);

        } catch (Exception e) {
            Logger2.logException(TAG, e);
        } catch (OutOfMemoryError e) {
            Logger2.logException(TAG, e);
        }
    }

    /**
     * Takes any cached mail with a positive last-read time, from all folders, unsorted;
     * fillListDatas sorts it.
     */
    private List<MailSnippetModel> getRecentReadList() {
        Map<Long, MailSnippetModel> allMailMap = mDefaultMailLoader.mAllMailMap;
        List<MailSnippetModel> list = new ArrayList<MailSnippetModel>();
        for (MailSnippetModel m : allMailMap.values()) {
            if (m.lastReadTimeStamp > 0L) {
                list.add(m);
            }
        }
        return list;
    }

    @Override
    public List<MailSnippetModel> getConversationMailList(String conversationId) {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    /**
     * Sorts the given list in place, then replaces the contents of mListDatas. A sort failure
     * happens before the clear, so the old contents stay.
     */
    private void fillListDatas(List<MailSnippetModel> mailList) {
        try {
            if (null != mailList && mailList.size() > 0) {
                Collections.sort(mailList, mComparator);
            }
            mListDatas.clear();
            mListDatas.addAll(mailList);
        } catch (Throwable tr) {
            tr.fillInStackTrace();
            Logger2.log(TAG, "fillListDatas failed tr = " + tr);
        }
    }

    /**
     * Returns the server id of the folder's oldest cached mail, found by a linear minimum scan.
     * The strict comparison keeps the first of equal times, so timestamps 300, 100, 100 give the
     * first 100's id. Returns null for a missing or unsyncable folder, an empty folder, or a
     * failed scan.
     */
    private String getOldestSerId() {
        if (null == mCurrentFolder || !mCurrentFolder.canSyncable()) {
            return null;
        }
        String serverId = null;
        MailSnippetModel screen;
        try {
            Iterator<MailSnippetModel> iterator = mDefaultMailLoader.mAllMailMap.values().iterator();
            long time = Long.MAX_VALUE;

            while (iterator.hasNext()) {
                screen = iterator.next();
                if (screen.folderId == mCurrentFolder.getId()) {
                    if (time > screen.timeStamp) {
                        time = screen.timeStamp;
                        serverId = screen.serverId;
                    }
                }
            }
        } catch (Throwable tr) {
            Logger2.logException("getOldestServerId exception", tr);
            return null;
        }

        return serverId;
    }

    /**
     * start stays -1. end is one second before the last shown row's time, so a last time of 50000
     * gives 49000; an empty list leaves end at -1.
     */
    private void loadMoreHistoryStarMail(ResultCallback<ResultCallback.OperationStatus> listener) {
        long start = -1;
        long end = -1;
        int size = mListDatas.size();
        MailSnippetModel firstScreen;

        if (size < 1) {
            start = -1;
            end = -1;
        } else {
            // find the last mail
            firstScreen = mListDatas.get(size - 1);
            if (null != firstScreen) {
                // get one second pervious mail
                end = firstScreen.timeStamp - 1000;
            }
        }

        // Success needs no handling here; only exceptions are forwarded to the listener.
        ResultCallback<SearchMailResult> callback = new ResultCallback<SearchMailResult>() {
            @Override
            public void onSuccess(SearchMailResult models) {
                // nothing to do
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (null != listener) {
                    listener.onException(exception);
                }
            }
        };

        // query data from start to end
        getMailApi(mAccountName).queryMailByTagFromServer("1", start, end, callback);
    }

    /**
     * start is the time of the first shown mail, skipping a leading time divider when a second row
     * exists; end stays -1. An empty list sends -1 for both.
     */
    private void refreshStartMail() {
        int size = mListDatas.size();
        MailSnippetModel firstScreen;
        long start = -1;
        long end = -1;
        if (size > 0) {
            firstScreen = mListDatas.get(0);
            if (firstScreen != null && firstScreen.isTimeDivider && size >= 2) {
                firstScreen = mListDatas.get(1);
            }

            if (null != firstScreen) {
                // get the first pervious mail
                start = firstScreen.timeStamp;
            }
        }

        getMailApi(mAccountName).startSyncMailByTagFromServer("1", start, end);
    }

    /**
     * Same minimum scan as getOldestSerId, but it does not require the folder to be syncable.
     */
    private String obtainOldestSerId() {
        if (null == mCurrentFolder) {
            return null;
        }
        String serverId = null;
        MailSnippetModel screen;
        try {
            Iterator<MailSnippetModel> iterator = mDefaultMailLoader.mAllMailMap.values().iterator();
            long time = Long.MAX_VALUE;

            while (iterator.hasNext()) {
                screen = iterator.next();
                if (screen.folderId == mCurrentFolder.getId() && time > screen.timeStamp) {
                    time = screen.timeStamp;
                    serverId = screen.serverId;
                }
            }

        } catch (Throwable tr) {
            Logger2.logException("obtainOldestSerId exception", tr);
            return null;
        }

        return serverId;
    }
}
