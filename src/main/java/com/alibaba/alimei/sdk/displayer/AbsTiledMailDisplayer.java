/*
 * Shows the mails of one selected folder as a flat list for an adapter. It reads them from the
 * in-memory maps of a shared DefaultMailLoader and hands server work (sync, history paging, bulk
 * read status, the favorites query) to a MailApi that subclasses supply. Control starts in
 * switchToFolder, which stores the folder, picks a comparator and calls executeLoad. The loader
 * then calls back into mLoaderCallback, whose handlers rebuild mListDatas through fillFolderMails
 * and fillListDatas and then notify listeners, while the loader asks mLoaderQuery for the first
 * and last real mail rows. mCurrentFolder, mListDatas and the loader's maps are shared state read
 * by the list queries, and onRelease clears the folder and detaches the callback.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.comparator.MailComparator;
import com.alibaba.alimei.sdk.displayer.comparator.RecentlyMailComparator;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.account.api.Callback2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;
import app.log3.AlimeilLogger;

import app.account4.MailFacade;
import app.account4.SdkConfig;
import app.util6.DayUtils;

public abstract class AbsTiledMailDisplayer extends AbsAdapterMailDisplayer {

    private static final String TAG = "MailTiledDisplayer";

    /**
     * Folder being shown. It is null before the first switchToFolder and after onRelease, and
     * several operations return early when it is null, reporting success to their callback if one
     * was given.
     */
    private FolderModel mCurrentFolder;
    /**
     * Loader that owns the mail maps read by the list queries: mAllMailMap holds mails of every
     * folder, and mFolderMailMaps holds them grouped by folder id.
     */
    private final DefaultMailLoader mDefaultMailLoader;
    protected boolean mCommonMail;
    /**
     * Whether fillListDatas inserts day divider rows. It is set once in the constructor from the
     * session config's auto-sync-on-start flag and stays false when there is no session.
     */
    private boolean mShowDivider;

    /**
     * Lets the loader ask for the first and last mail rows on screen, skipping divider rows and
     * null entries. For the rows [divider, A, B, divider, C] the first is A and the last is C; an
     * empty or all-divider list yields null.
     */
    DefaultMailLoader.LoaderQuery mLoaderQuery = new DefaultMailLoader.LoaderQuery() {
        @Override
        public MailSnippetModel queryFirstUIModel() {
            if (mListDatas != null && mListDatas.size() > 0) {
                for (int i = 0; i < mListDatas.size(); i++) {
                    MailSnippetModel model = mListDatas.get(i);
                    if (model != null && !model.isTimeDivider) {
                        return model;
                    }
                }
            }
            return null;
        }

        @Override
        public MailSnippetModel queryLastUIModel() {
            if (mListDatas != null && mListDatas.size() > 0) {
                for (int i = mListDatas.size() - 1; i >= 0; i--) {
                    MailSnippetModel model = mListDatas.get(i);
                    if (model != null && !model.isTimeDivider) {
                        return model;
                    }
                }
            }
            return null;
        }
    };
    /**
     * Set once the loader has finished its first load. Together with the next flag, it makes
     * onLoadFinished start a server sync on each load completion until switchToFolder has done
     * that refresh itself.
     */
    private boolean mHasLoadFinishedFirst = false;
    private boolean mHasExecuteRefreshedFirst = false;

    /**
     * Receives loader events. Each handler rebuilds mListDatas from the loader's maps before
     * notifying, so listeners always read the updated list.
     */
    private DefaultMailLoader.LoaderCallback mLoaderCallback = new DefaultMailLoader.LoaderCallback() {

        @Override
        public void onLoadFinished() {
            fillFolderMails();
            notifyLoadSuccess();
            mHasLoadFinishedFirst = true;
            // Until a folder switch after the first load has set this flag, every load completion
            // also starts a server sync of the current folder.
            if (!mHasExecuteRefreshedFirst) {
                refreshMail();
            }
        }

        @Override
        public void onPreloadFinished(List<MailSnippetModel> datas) {
            fillFolderMails();
            notifyPreLoadSuccess();
        }

        @Override
        public void onDataChanged(List<MailSnippetModel> currentDatas, List<MailSnippetModel> addedDatas, List<MailSnippetModel> updateDatas) {
            // The change is applied only if at least one of the three lists is non-empty. When all
            // are null or empty, the shown list and the listeners are left untouched.
            boolean isRefresh = (currentDatas != null && currentDatas.size() > 0) ||
                    (addedDatas != null && addedDatas.size() > 0) ||
                    (updateDatas != null && updateDatas.size() > 0);
            if (isRefresh) {
                fillFolderMails();
                notifyDataChanged();
            }
        }
    };

    /**
     * Passes the loader's account name to the base class and keeps the loader for all later
     * queries. Dividers are enabled only when a session config exists and reports auto sync on
     * start.
     */
    public AbsTiledMailDisplayer(DefaultMailLoader defaultMailLoader) {
        super(defaultMailLoader.mAccountName);
        this.mDefaultMailLoader = defaultMailLoader;
        SdkConfig config = MailFacade.getSession();
        if (config != null) {
            mShowDivider = config.isAutoSyncOnStart();
        }
    }

    /**
     * Asks MailApi to mark every mail of the current folder read or unread, passing the server id
     * of the oldest loaded mail of that folder. When the folder, the account name or the MailApi
     * is missing, it logs and calls onSuccess with the singleton rather than onException.
     */
    @Override
    public void changeAllReadStatus(boolean read, Callback2<Callback2.Singleton> callback2) {
        String oldestMailServerId = obtainOldestSerId();
        // An empty id is only logged; the request still goes ahead with it.
        if (TextUtils.isEmpty(oldestMailServerId)) {
            CMailLogger.logErrorTagged(TAG, "changeAllReadStatus obtain oldestSerId fail for it is: "+oldestMailServerId);
        }
        FolderModel currentFolder = mCurrentFolder;
        if (currentFolder == null) {
            CMailLogger.logErrorTagged(TAG, "changeAllReadStatus fail, for currentFolder: "+currentFolder);
            if (callback2 != null) {
                callback2.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        // The account name is taken from the loader when it is empty, and the copy stays in
        // mAccountName for later calls.
        if (TextUtils.isEmpty(mAccountName) && mDefaultMailLoader != null) {
            mAccountName = mDefaultMailLoader.mAccountName;
        }
        if (TextUtils.isEmpty(mAccountName)) {
            CMailLogger.logErrorTagged(TAG, "changeAllReadStatus fail, for accountName: "+mAccountName);
            if (callback2 != null) {
                callback2.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        MailApi mailApi = getMailApi(mAccountName);
        if (mailApi != null) {
            mailApi.changeMailAllReadStatus(mCurrentFolder.getId(), read, oldestMailServerId, callback2);
        } else {
            CMailLogger.logErrorTagged(TAG, "changeAllReadStatus fail, for mailApi is null");
            if (callback2 != null) {
                callback2.onSuccess(Callback2.Singleton.getInstance());
            }
        }
    }

    /**
     * Reports the start before handing both the callback and the query to the loader; results
     * arrive later through mLoaderCallback.
     */
    @Override
    public void executeLoad() {
        notifyLoadStarted();
        mDefaultMailLoader.executeLoading(mLoaderCallback, mLoaderQuery);
    }

    /**
     * Scans the loaded mails of all folders and keeps those with attachments in the current
     * folder, sorted by the comparator chosen at the last folder switch. If iteration throws, the
     * error is logged and the mails collected so far are returned.
     */
    @Override
    public List<MailSnippetModel> getAttachmentList() {
        ArrayList<MailSnippetModel> temps = new ArrayList<MailSnippetModel>();
        long currentFolderId = mCurrentFolder.getId();
        Iterator<MailSnippetModel> datas = mDefaultMailLoader.mAllMailMap.values().iterator();
        try {
            while (datas.hasNext()) {
                MailSnippetModel data = datas.next();
                if (data.hasAttachment && (data.folderId == currentFolderId)) {
                    temps.add(data);
                }
            }
        } catch (Throwable tr) {
            tr.fillInStackTrace();
            AlimeilLogger.logErrorTaggedThrowable(TAG, "getAttachmentList error", tr);
        }
        if (temps.size() > 0) {
            Collections.sort(temps, mComparator);
        }
        return temps;
    }

    /**
     * Returns at once the favorites from the in-memory map, from every folder and unsorted. It
     * also asks MailApi for all local favorites in the background. If that answer is non-empty
     * while the all-favorites folder is still current, it replaces mListDatas and notifies. The
     * answer list is cleared only after fillListDatas has added its mails to mListDatas, so the
     * shown rows survive.
     */
    public List<MailSnippetModel> getFavoriteList() {
        Map<Long, MailSnippetModel> map = mDefaultMailLoader.mAllMailMap;
        List<MailSnippetModel> ret = new ArrayList<>();
        for (MailSnippetModel model : map.values()) {
            if (model.isFavorite) {
                ret.add(model);
            }
        }

        MailApi mailApi = getMailApi(mAccountName);
        if (mailApi != null) {
            mailApi.queryAllLocalFavoriteMails(new Callback2<List<MailSnippetModel>>() {
                @Override
                public void onException(AlimeiSdkException exception) {

                }

                @Override
                public void onSuccess(List<MailSnippetModel> mailSnippetModels) {
                    if (mCurrentFolder != null && mCurrentFolder.isAllFavoriteFolder() && mailSnippetModels != null && mailSnippetModels.size() > 0) {
                        fillListDatas(mailSnippetModels);
                        notifyDataChanged();
                        mailSnippetModels.clear();
                    }
                }
            });
        }

        return ret;
    }

    /**
     * Returns null for an empty tag id, but an empty list when nothing matches. A mail of the
     * current folder is added once for each of its tag entries equal to tagId, and the result is
     * sorted with mComparator.
     */
    @Override
    public List<MailSnippetModel> getTagList(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return null;
        }
        ArrayList<MailSnippetModel> temps = new ArrayList<MailSnippetModel>();
        long currentFolderId = mCurrentFolder.getId();
        Iterator<MailSnippetModel> datas = mDefaultMailLoader.mAllMailMap.values().iterator();
        try {
            while (datas.hasNext()) {
                MailSnippetModel data = datas.next();
                if (data == null) {
                    continue;
                }
                if (data.folderId == currentFolderId) {
                    List<String> tags = data.tags;
                    if (tags == null || tags.isEmpty()) {
                        continue;
                    }
                    for (String tag : tags) {
                        if (tag != null && tag.equals(tagId)) {
                            temps.add(data);
                        }
                    }
                }
            }
        } catch (Throwable tr) {
            tr.fillInStackTrace();
            AlimeilLogger.logErrorTaggedThrowable(TAG, "getTagList error", tr);
        }
        if (temps.size() > 0) {
            Collections.sort(temps, mComparator);
        }
        return temps;
    }

    /**
     * Collects the unread mails of the current folder from the all-mail map and sorts them.
     * Sorting runs inside the try, so on failure the error is logged and an unsorted or partial
     * list is returned.
     */
    @Override
    public List<MailSnippetModel> getUnreadList() {
        long currentFolderId = mCurrentFolder.getId();
        Map<Long, MailSnippetModel> map = mDefaultMailLoader.mAllMailMap;
        ArrayList<MailSnippetModel> ret = new ArrayList<MailSnippetModel>();
        try {
            for (MailSnippetModel model : map.values()) {
                if (!model.isRead) {
                    if (model.folderId == currentFolderId) {
                        ret.add(model);
                    }
                }
            }
            if (ret.size() > 0) {
                Collections.sort(ret, mComparator);
            }
        } catch (Throwable tr) {
            CMailLogger.logErrorThrowable(TAG, tr);
        }
        return ret;
    }

    /**
     * Outgoing, recent-read and all-favorites folders report no more history. Otherwise the answer
     * comes from the MailApi of the account on the loader's account model, not from mAccountName.
     */
    @Override
    public boolean hasMoreHistoryMail() {
        UserAccountModel accountModel = mDefaultMailLoader.mAccountModel;
        FolderModel folder = mCurrentFolder;
        if (accountModel == null || folder == null || folder.isOutgoingFolder() || folder.isRecentReadFolder() || folder.isAllFavoriteFolder()) {
            return false;
        }
        if (getMailApi(accountModel.accountName) != null) {
            return getMailApi(accountModel.accountName).hasMoreHistoryMails(folder.getId(), folder.type);
        } else {
            return false;
        }
    }

    /**
     * Requests older mails of a syncable folder, passing the oldest loaded server id. The wrapper
     * turns the API's Boolean into the caller's result: true becomes the singleton, while false or
     * null become onSuccess(null). Early exits report onSuccess with the singleton.
     */
    @Override
    public void loadMoreHistoryMail(final Callback2<Callback2.Singleton> callback) {
        FolderModel folder = mCurrentFolder;
        if (folder == null || !folder.canSyncable()) {
            CMailLogger.logErrorTagged(TAG, "loadMoreHistoryMail fail for currentFolder="+folder);
            if (callback != null) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        Callback2<Boolean> callback2 = new Callback2<Boolean>() {

            @Override
            public void onSuccess(Boolean aBoolean) {
                Callback2.Singleton ret = aBoolean != null && aBoolean.booleanValue() ? Callback2.Singleton.getInstance() : null;
                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                CMailLogger.logErrorTaggedThrowable(TAG, "loadMoreHistoryMail fail", exception);
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        };
        // The folder was checked as syncable above, so this is null only when no mail of the
        // folder is loaded or the scan fails.
        String lastSerId = getOldestSerId();
        MailApi mailApi = getMailApi(mAccountName);
        if (mailApi != null) {
            mailApi.loadHistoryMails(folder.getId(), folder.type, lastSerId, callback2);
        } else {
            CMailLogger.logErrorTagged(TAG, "loadMoreHistoryMail fail for mailApi is null, accountName: "+mAccountName);
            if (callback != null) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
        }
    }

    /**
     * The folder is cleared first, so fillFolderMails returns early for any callback that still
     * arrives; then the callback is detached and the loader released.
     */
    @Override
    protected void onRelease() {
        mCurrentFolder = null;
        mDefaultMailLoader.releaseCallback(mLoaderCallback);
        mDefaultMailLoader.releaseLoader();
    }

    /**
     * Starts a server sync of new mails for the current folder when it is syncable and an account
     * name can be resolved. It returns without waiting and reports nothing to the caller.
     */
    @Override
    public void refreshMail() {
        CMailLogger.logInfoTagged(TAG, "refreshMail start");
        FolderModel folderId = mCurrentFolder;
        if (folderId == null || !folderId.canSyncable()) {
            CMailLogger.logErrorTagged(TAG, "current folder can not refresh, currentFolder: "+mCurrentFolder);
            return;
        }
        folderId = mCurrentFolder;
        if (TextUtils.isEmpty(mAccountName) && mDefaultMailLoader != null) {
            mAccountName = mDefaultMailLoader.mAccountName;
        }
        if (TextUtils.isEmpty(mAccountName)) {
            CMailLogger.logInfoTagged(TAG, "refreshMail cancel, account is null");
            return;
        }
        MailApi mailApi = getMailApi(mAccountName);
        if (mailApi != null) {
            mailApi.startSyncNewMails(folderId.getId(), folderId.type);
        } else {
            CMailLogger.logErrorTagged(TAG, "refresh mail fail for mailApi is null");
        }
    }

    @Override
    public void switchToFolder(AbsBaseModel folderModel) {
        switchToFolder(folderModel, false);
    }

    /**
     * Input that is not a FolderModel is ignored. Reselecting the same folder id without force
     * only refreshes and reports load success again with the current list. Any other switch
     * replaces the folder, picks the comparator and starts a full load.
     */
    @Override
    public void switchToFolder(AbsBaseModel folderModel, boolean force) {
        if (folderModel == null || !(folderModel instanceof FolderModel)) {
            CMailLogger.logErrorTagged(TAG, "can not be switch to folder, for folder is: " + folderModel);
            return;
        }
        FolderModel folder = (FolderModel) folderModel;
        if (mCurrentFolder != null && !force && mCurrentFolder.getId() == folder.getId()) {
            refreshMail();
            notifyLoadSuccess();
            return;
        }
        mCurrentFolder = folder;
        // Before the first load completes, the refresh is left to onLoadFinished. After that it is
        // done here, and the flag stops onLoadFinished from refreshing again.
        if (mHasLoadFinishedFirst) {
            refreshMail();
            mHasExecuteRefreshedFirst = true;
        }
        // Folder type -2 sorts with RecentlyMailComparator and every other type with
        // MailComparator. mComparator only orders the attachment, tag and unread lists, because
        // fillListDatas always uses MailComparator.
        if (mCurrentFolder.type == -2) {
            mComparator = RecentlyMailComparator.instance;
        } else {
            mComparator = MailComparator.instance;
        }
        executeLoad();
    }

    /**
     * Mails are listed flat here, so no conversation list is built.
     */
    @Override
    public List<MailSnippetModel> getConversationMailList(String conversationId) {
        return null;
    }

    @Override
    public FolderModel getCurrentFolder() {
        return mCurrentFolder;
    }

    /**
     * 填充当前文件夹邮件
     */
    private void fillFolderMails() {
        FolderModel folder = mCurrentFolder;
        if (folder == null) {
            return;
        }

        try {
            // Only mails at least as new as the loader's oldest item time for this folder are
            // kept. With timestamps 100, 50 and 10 and an oldest time of 50, the list gets 100 and
            // 50.
            long oldestItemTime = mDefaultMailLoader.getFolderOldestItem(folder.getId());

            Long id = folder.getId();
            List<MailSnippetModel> list = new ArrayList<>();
            // The recent-read and all-favorites views are built from the all-mail map across
            // folders instead of a per-folder map.
            if (folder.isRecentReadFolder()) {
                list.addAll(getRecentReadList());
            } else if (folder.isAllFavoriteFolder()) {
                list.addAll(getFavoriteList());
            } else {
                //非最近已读，非全部星标文件夹
                Map<Long, MailSnippetModel> mailMaps = mDefaultMailLoader.mFolderMailMaps.get(id);
                if (mailMaps != null && !mailMaps.isEmpty()) {
                    Collection<MailSnippetModel> snippetModels = mailMaps.values();

                    for (MailSnippetModel model : snippetModels) {
                        if (model == null) {
                            continue;
                        }
                        if (model.timeStamp >= oldestItemTime) {
                            list.add(model);
                        }
                    }
                } else {
                    // With nothing cached for this folder, the shown list is emptied and a
                    // database load is requested. The notification the caller sends next then
                    // reports the empty list.
                    mListDatas.clear();
                    mDefaultMailLoader.loadFromDatabase(id);
                    return;
                }
            }

            fillListDatas(list);
        } catch (Exception ex) {
            CMailLogger.logErrorThrowable(TAG, ex);
        } catch (OutOfMemoryError oom) {
            CMailLogger.logErrorThrowable(TAG, oom);
        }
    }

    /**
     * 获取当前文件夹最旧邮件的服务端ID（仅限可同步文件夹）
     */
    private String getOldestSerId() {
        FolderModel folder = mCurrentFolder;
        if (folder == null || !folder.canSyncable()) {
            return null;
        }
        String serverId = null;
        try {
            Iterator<MailSnippetModel> datas = mDefaultMailLoader.mAllMailMap.values().iterator();
            long oldestTime = Long.MAX_VALUE;
            while (datas.hasNext()) {
                MailSnippetModel data = datas.next();
                // The strict comparison keeps the first mail met among equal timestamps. With
                // timestamps 30, 10, 10, the server id of the first mail with 10 wins, which
                // depends on the map's iteration order. No matching mail leaves null.
                if (data.folderId == folder.getId() && oldestTime > data.timeStamp) {
                    oldestTime = data.timeStamp;
                    serverId = data.serverId;
                }
            }
            return serverId;
        } catch (Throwable tr) {
            AlimeilLogger.logErrorThrowable("getOldestServerId exception", tr);
            return null;
        }
    }

    /**
     * 获取当前文件夹最旧邮件的服务端ID
     */
    private String obtainOldestSerId() {
        // Same scan as getOldestSerId but without the syncable check, so changeAllReadStatus can
        // use it for any folder; it also logs when no folder is set.
        FolderModel folder = mCurrentFolder;
        if (folder == null) {
            CMailLogger.logErrorTagged(TAG, "obtainOldestSerId fail for currentFolder is null");
            return null;
        }
        String serverId = null;
        try {
            Iterator<MailSnippetModel> datas = mDefaultMailLoader.mAllMailMap.values().iterator();
            long oldestTime = Long.MAX_VALUE;
            while (datas.hasNext()) {
                MailSnippetModel data = datas.next();
                if (data.folderId == folder.getId() && oldestTime > data.timeStamp) {
                    oldestTime = data.timeStamp;
                    serverId = data.serverId;
                }
            }
            return serverId;
        } catch (Throwable tr) {
            CMailLogger.logErrorThrowable("obtainOldestSerId exception", tr);
            return null;
        }
    }

    /**
     * Takes every mail from any folder with a positive last-read timestamp, in map order;
     * fillListDatas sorts them afterwards.
     */
    private List<MailSnippetModel> getRecentReadList() {
        Map<Long, MailSnippetModel> map = mDefaultMailLoader.mAllMailMap;
        List<MailSnippetModel> ret = new ArrayList<>();
        for (MailSnippetModel model : map.values()) {
            if (model.lastReadTimeStamp > 0) {
                ret.add(model);
            }
        }
        return ret;
    }

    /**
     * Supplies the MailApi for an account. It may be null, and each caller here logs in that case
     * instead of calling it.
     */
    protected abstract MailApi getMailApi(String accountName);

    /**
     * Sorts the given list in place with MailComparator, then rebuilds mListDatas. With dividers
     * on, a divider goes before the first mail and wherever DayUtils.dayNumber differs from the
     * previous mail. Mails on days 5, 5 and 4 give [divider, m1, m2, divider, m3]. Each divider
     * takes its timestamps from the mail that follows it.
     */
    private void fillListDatas(List<MailSnippetModel> list) {
        try {
            if (list != null && list.size() > 0) {
                Collections.sort(list, MailComparator.instance);
            }
            mListDatas.clear();

            if (mShowDivider) {
                int i = 0;
                MailSnippetModel preModel = null;
                if (list.size() > 0) {
                    for (MailSnippetModel model : list) {
                        Long timeStamp = DayUtils.dayNumber(model.timeStamp);
                        boolean isAddDivider = i == 0
                                || Long.valueOf(DayUtils.dayNumber(preModel
                                .timeStamp))
                                .longValue() != timeStamp
                                .longValue();
                        i++;
                        if (isAddDivider) {
                            mListDatas.add(MailSnippetModel.createTimeDivider(model.timeStamp,
                                    model.lastReadTimeStamp));
                        }
                        mListDatas.add(model);
                        preModel = model;
                    }
                }
            } else if (list != null && list.size() > 0) {
                mListDatas.addAll(list);
            }
        } catch (Throwable tr) {
            tr.fillInStackTrace();
            AlimeilLogger.logErrorTagged(TAG, "fillListDatas failed tr = " + tr);
        }
    }

    /**
     * 加载更多星标邮件
     */
    private void loadMoreHistoryStarMail(Callback2<Callback2.Singleton> callback) {
        // lastData is the last shown row, or null when the list is empty.
        int len = mListDatas.size();
        MailSnippetModel lastData = null;
        if (len >= 1) {
            lastData = mListDatas.get(len - 1);
        }
        Callback2<SearchMailResult> callback2 = new Callback2<SearchMailResult>() {
            @Override
            public void onSuccess(SearchMailResult mailSearchResult) {

            }

            @Override
            public void onException(AlimeiSdkException exception) {
                // Search failures are passed to the caller's callback when one is given.
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        };
    }


}
