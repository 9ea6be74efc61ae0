/*
 * Keeps a folder tree for one account and exposes its top-level folders as the inherited list
 * data. executeLoad looks up the account and registers a change observer, then queries local
 * folders through the subclass's FolderApi. On a non-empty result, addFolders rebuilds mFolderMap
 * (serverId to folder) and mTopFolderList, fillData copies the top list into mListDatas and sorts
 * it, listeners are notified, and a folder sync may follow. Folder changes for the same account id
 * trigger a local reload, and handleDataChangedGroup applies delete, add and change deltas in that
 * order. GrayConfig.isFixLoadMailBug picks between two load paths, and onRelease clears the tree
 * and unregisters the observer.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.log3.CMailLogger;
import app.util4.CollectionUtils2;
import app.util6.FolderTypeConverter;
import app.util6.GrayConfig;
import app.util6.MailUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses only supply getFolderApi. The account fields, mListDatas, mComparator and the notify
 * methods used below come from Displayer.
 */
public abstract class AbsFolderDisplayer extends Displayer<FolderModel> {
    /**
     * Every method first checks this hook: when AndroidInstantRuntime.support accepts it for the
     * method's key, the call is handed to ipc$dispatch with the receiver and arguments boxed in an
     * Object array, and the body is skipped.
     */
    private static transient IpChange $ipChange;

    private static final String TAG = "AbsFolderDisplayer";
    /**
     * Read on every load to choose which of the two FolderApi query methods is called; it defaults
     * to true.
     */
    private boolean mIsIncludeVirtualFolders = true;
    /**
     * Created at most once by initFolderObserver, then unregistered and set back to null by
     * onRelease, so a later executeLoad registers a fresh listener.
     */
    private AccountChangeListener mFolderContentObserver = null;
    /**
     * Keyed by serverId. It holds every folder that passed the type filter in the last addFolders,
     * plus each one's direct childrens. The synchronized wrapper locks single get, put and remove
     * calls, not the multi-step updates below.
     */
    private Map<String, FolderModel> mFolderMap = Collections.synchronizedMap(new HashMap<String, FolderModel>());
    /**
     * Roots of the displayed tree. fillData copies exactly this list into mListDatas, so deeper
     * folders appear only inside a top folder's childrens.
     */
    private List<FolderModel> mTopFolderList = Collections.synchronizedList(new ArrayList<FolderModel>());

    /**
     * May return null; each caller in this class checks for null and then logs or skips.
     */
    public abstract FolderApi getFolderApi(String accountName);

    protected AbsFolderDisplayer(String accountName) {
        super(accountName);
    }

    /**
     * Affects only later loads; it does not trigger a reload itself.
     */
    public void ennableIncludeVirtualFolders(boolean isInclude) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1826702673")) {
            ipChange.ipc$dispatch("1826702673", new Object[]{this, Boolean.valueOf(isInclude)});
            return;
        }
        this.mIsIncludeVirtualFolders = isInclude;
    }

    /**
     * Calling it again does nothing while an observer is registered, so repeated executeLoad calls
     * do not stack listeners.
     */
    protected void initFolderObserver() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-651950222")) {
            ipChange.ipc$dispatch("-651950222", new Object[]{this});
        } else if (this.mFolderContentObserver == null) {
            this.mFolderContentObserver = new AccountChangeListener() {
                private static transient IpChange $ipChange;

                @Override
                public void onChanged(Class<? extends DataGroupModel> changeType, DataGroupModel changedModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "736525692")) {
                        ipChange.ipc$dispatch("736525692", new Object[]{this, changeType, changedModel});
                    } else if (changedModel instanceof FolderGroupModel) {
                        FolderGroupModel groupModel = (FolderGroupModel) changedModel;
                        // Reload only when the change belongs to the current account
                        if (AbsFolderDisplayer.this.mUserAccount != null && AbsFolderDisplayer.this.mUserAccount.getId() == groupModel.getAccountId()) {
                            // Passes false so a change-driven reload reads local data only and
                            // does not start another folder sync.
                            AbsFolderDisplayer.this.loadFoldersFromLocal(false);
                        }
                    }
                }
            };
            // onRelease must unregister this same instance under the same FolderGroupModel class
            // key.
            MailFacade.registerDataGroup(FolderGroupModel.class, this.mFolderContentObserver);
        }
    }

    @Override
    public void executeLoad() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2000582231")) {
            ipChange.ipc$dispatch("-2000582231", new Object[]{this});
            return;
        }
        // The account is resolved before the observer exists because the observer compares
        // mUserAccount's id. If the lookup fails, mUserAccount stays null and every folder change
        // is ignored.
        if (this.mUserAccount == null && FrameworkFacade.getDataStore() != null) {
            this.mUserAccount = FrameworkFacade.getDataStore().getAccountByName(this.mAccountName);
        }
        // The observer is registered before the query, so changes that arrive while loading still
        // trigger a reload.
        initFolderObserver();
        notifyLoadStarted();
        // True asks the callback to start a folder sync once the local result has arrived.
        loadFoldersFromLocal(true);
    }

    /**
     * Starts the sync and returns. Nothing is notified here, and no result comes back through this
     * method.
     */
    protected void loadFromServer() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2100349203")) {
            ipChange.ipc$dispatch("2100349203", new Object[]{this});
            return;
        }
        FolderApi folderApi = getFolderApi(this.mAccountName);
        if (folderApi != null) {
            folderApi.startSyncFolder(false);
        }
    }

    /**
     * The flag is read on each call, so flipping it changes the path at the next load.
     */
    private void loadFoldersFromLocal(boolean isSyncFromServer) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-539612432")) {
            ipChange.ipc$dispatch("-539612432", new Object[]{this, Boolean.valueOf(isSyncFromServer)});
        } else if (GrayConfig.isFixLoadMailBug()) {
            newLoadFoldersFromLocal(isSyncFromServer);
        } else {
            oldLoadFoldersFromLocal(isSyncFromServer);
        }
    }

    /**
     * Synchronized on the displayer. It clears the map and top list before querying, so until the
     * callback runs the tree is empty, while mListDatas still holds the previous top folders.
     */
    private synchronized void oldLoadFoldersFromLocal(final boolean isSyncFromServer) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-554104007")) {
            ipChange.ipc$dispatch("-554104007", new Object[]{this, Boolean.valueOf(isSyncFromServer)});
            return;
        }
        this.mFolderMap.clear();
        this.mTopFolderList.clear();
        Callback2<List<FolderModel>> call = new Callback2<List<FolderModel>>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(List<FolderModel> t) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1756126942")) {
                    ipChange.ipc$dispatch("1756126942", new Object[]{this, t});
                    return;
                }
                Log.e(AbsFolderDisplayer.TAG, "folderList: " + t);
                // On a null or empty result nothing is filled or notified, and the map and list
                // stay empty after the clear above. The sync below still starts when requested.
                if (t != null && t.size() > 0) {
                    // Inside the anonymous class, this is the callback object, so the block locks
                    // the callback, not the displayer.
                    synchronized (this) {
                        AbsFolderDisplayer.this.addFolders(t);
                        AbsFolderDisplayer.this.fillData();
                    }
                    AbsFolderDisplayer.this.notifyLoadSuccess();
                }
                // The sync starts after any successful query, whatever its size. The exception
                // path below never starts one.
                if (isSyncFromServer) {
                    AbsFolderDisplayer.this.loadFromServer();
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-168385332")) {
                    ipChange.ipc$dispatch("-168385332", new Object[]{this, exception});
                } else {
                    AbsFolderDisplayer.this.notifyLoadError(exception);
                }
            }
        };
        FolderApi folderApi = getFolderApi(this.mAccountName);
        // With virtual folders included, the first query method is called with true; otherwise
        // queryVisibleFolders is called with false. When folderApi is null, the failure is only
        // logged, so a listener that got notifyLoadStarted receives neither success nor error.
        if (this.mIsIncludeVirtualFolders && folderApi != null) {
            folderApi.queryVisibleFoldersForDingTalk(true, call);
        } else if (folderApi != null) {
            folderApi.queryVisibleFolders(false, call);
        } else {
            CMailLogger.logErrorTagged(TAG, "loadFoldersFromLocal fail for folderApi is null");
        }
    }

    /**
     * Not synchronized and clears nothing up front: the previous tree stays in place until
     * addFolders rebuilds it from the new result.
     */
    private void newLoadFoldersFromLocal(final boolean isSyncFromServer) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1749838770")) {
            ipChange.ipc$dispatch("1749838770", new Object[]{this, Boolean.valueOf(isSyncFromServer)});
            return;
        }
        // If list data already exists, success is reported at once, so the cached list can be
        // shown while the query runs.
        if (!CollectionUtils2.isCollectionEmpty(getAllDatas())) {
            notifyLoadSuccess();
        }
        // Captured so the callback can log how long the query took.
        final long start = System.currentTimeMillis();
        Callback2<List<FolderModel>> call = new Callback2<List<FolderModel>>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(List<FolderModel> t) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "2106926879")) {
                    ipChange.ipc$dispatch("2106926879", new Object[]{this, t});
                    return;
                }
                long time = System.currentTimeMillis();
                StringBuilder sb = new StringBuilder();
                sb.append("load folder time: ");
                sb.append(time - start);
                sb.append("ms, folder size: ");
                sb.append(t != null ? t.size() : 0);
                CMailLogger.logInfoTagged("AbsFolderDisplayer", sb.toString());
                // An empty or null result leaves the previous tree and list untouched, because
                // this path never cleared them.
                if (!CollectionUtils2.isCollectionEmpty(t)) {
                    AbsFolderDisplayer.this.addFolders(t);
                    AbsFolderDisplayer.this.fillData();
                    AbsFolderDisplayer.this.notifyLoadSuccess();
                }
                if (isSyncFromServer) {
                    AbsFolderDisplayer.this.loadFromServer();
                }
                // This second timing measures only the rebuild, the notify and the sync start
                // inside this callback.
                CMailLogger.logInfoTagged("AbsFolderDisplayer", "load folder time: " + (System.currentTimeMillis() - time) + "ms");
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "940429867")) {
                    ipChange.ipc$dispatch("940429867", new Object[]{this, exception});
                } else {
                    AbsFolderDisplayer.this.notifyLoadError(exception);
                }
            }
        };
        FolderApi folderApi = getFolderApi(this.mAccountName);
        if (this.mIsIncludeVirtualFolders && folderApi != null) {
            folderApi.queryVisibleFoldersForDingTalk(true, call);
        } else if (folderApi != null) {
            folderApi.queryVisibleFolders(false, call);
        } else {
            CMailLogger.logErrorTagged(TAG, "loadFoldersFromLocal fail for folderApi is null");
        }
    }

    /**
     * Deletes, then adds, then changes are applied, and each step reports whether it did work.
     * Example: a group with one deleted folder and no others gets true from deleteFolders, then
     * fillData and notifyDataChanged run once. changedGroup must be non-null, since it is
     * dereferenced at once.
     */
    protected void handleDataChangedGroup(FolderGroupModel changedGroup) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2046254762")) {
            ipChange.ipc$dispatch("2046254762", new Object[]{this, changedGroup});
        } else if (!changedGroup.isEmpty()) {
            boolean isNeedRefresh = false;
            List<FolderModel> deleteFolders = changedGroup.getDeletedFolders();
            if (!changedGroup.isEmpty(deleteFolders)) {
                // false | x equals x; the OR keeps the same accumulation pattern as the steps
                // below.
                isNeedRefresh = false | deleteFolders(deleteFolders);
            }
            List<FolderModel> addFolders = changedGroup.getAddedFolders();
            if (!changedGroup.isEmpty(addFolders)) {
                // addFolders rebuilds the map and top list from this list alone, so the folders
                // left by the delete step are passed in together with the added ones.
                List<FolderModel> mergedFolders = new ArrayList<>(this.mFolderMap.values());
                mergedFolders.addAll(addFolders);
                // mFolderMap.values also contains the direct-child entries. During the rebuild,
                // non-top ones are re-attached under their top ancestor, and the serverId check
                // there keeps them from being added twice to the same childrens list.
                isNeedRefresh |= addFolders(mergedFolders);
            }
            List<FolderModel> changedFolders = changedGroup.getChangedFolders();
            if (!changedGroup.isEmpty(changedFolders)) {
                // Changes run after the rebuild, so they are matched against the map the add step
                // produced.
                isNeedRefresh |= changedFolders(changedFolders);
            }
            // The list is refilled and listeners are told only when at least one step reported
            // work.
            if (isNeedRefresh) {
                fillData();
                notifyDataChanged();
            }
        }
    }

    /**
     * Sorts in place with the inherited mComparator. A null comparator or list leaves the order as
     * it is. Any Throwable from sorting is logged and swallowed, so the load still completes.
     */
    @Override
    @Deprecated
    protected void handleDataSorting(List<FolderModel> datas) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1679016253")) {
            ipChange.ipc$dispatch("-1679016253", new Object[]{this, datas});
            return;
        }
        try {
            if (!(this.mComparator == null || datas == null)) {
                Collections.sort(datas, this.mComparator);
            }
        } catch (Throwable t) {
            CMailLogger.logErrorTaggedThrowable(TAG, "handleDataSorting error", t);
        }
    }

    /**
     * Replaces the displayed list with the current top folders, then sorts it. mListDatas must be
     * non-null: the null check guards only the clear, and the addAll below dereferences it anyway.
     */
    private void fillData() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1384905945")) {
            ipChange.ipc$dispatch("1384905945", new Object[]{this});
            return;
        }
        if (!(this.mListDatas == null || this.mListDatas.isEmpty())) {
            this.mListDatas.clear();
        }
        this.mListDatas.addAll(this.mTopFolderList);
        handleDataSorting(this.mListDatas);
    }

    /**
     * Both variants have the same body. oldAddFolders is additionally synchronized on the
     * displayer.
     */
    private boolean addFolders(List<FolderModel> foldersArray) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1024753641") ? ((Boolean) ipChange.ipc$dispatch("-1024753641", new Object[]{this, foldersArray})).booleanValue() : GrayConfig.isFixLoadMailBug() ? newAddFolders(foldersArray) : oldAddFolders(foldersArray);
    }

    private synchronized boolean oldAddFolders(List<FolderModel> foldersArray) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1557764754")) {
            return ((Boolean) ipChange.ipc$dispatch("-1557764754", new Object[]{this, foldersArray})).booleanValue();
        }
        // The tree is cleared first, so null or empty input leaves the displayer with no folders
        // and returns false.
        this.mFolderMap.clear();
        this.mTopFolderList.clear();
        if (foldersArray == null || foldersArray.isEmpty()) {
            return false;
        }
        ArrayList<FolderModel> folderList = new ArrayList<>(foldersArray.size());
        for (FolderModel folder : foldersArray) {
            // Folders whose type fails MailUtils.isWithinLimit are dropped. Their childrens are
            // never indexed, because only listed folders' children are put in the map.
            if (MailUtils.isWithinLimit(folder.type)) {
                folderList.add(folder);
            }
        }
        Iterator<FolderModel> folderIterator = folderList.iterator();
        while (folderIterator.hasNext()) {
            FolderModel mappedFolder = folderIterator.next();
            // Only two levels are indexed: each listed folder and its direct childrens. A deeper
            // folder is found only if it is also in the input list. A later put with the same
            // serverId replaces the earlier entry.
            this.mFolderMap.put(mappedFolder.serverId, mappedFolder);
            List<FolderModel> childrenFolders = mappedFolder.childrens;
            if (childrenFolders != null && !childrenFolders.isEmpty()) {
                Iterator<FolderModel> childIterator = childrenFolders.iterator();
                while (childIterator.hasNext()) {
                    FolderModel childrenFolder = childIterator.next();
                    this.mFolderMap.put(childrenFolder.serverId, childrenFolder);
                }
            }
        }
        // A second pass is needed because isTopFolder and the parent walk both look up parents in
        // the fully built map.
        Iterator<FolderModel> treeIterator = folderList.iterator();
        while (treeIterator.hasNext()) {
            FolderModel treeFolder = treeIterator.next();
            if (isTopFolder(treeFolder)) {
                this.mTopFolderList.add(treeFolder);
            } else {
                // Walk up the parent chain until a top folder is reached
                FolderModel parentFolder = this.mFolderMap.get(treeFolder.parentServerId);
                // Example: C has parent B, B has parent A, and A's parentServerId is "0". get(B)
                // is not top, then get(A) is top, so C is attached directly to A.childrens. If any
                // link is missing from the map, parentFolder ends as null and the folder is placed
                // nowhere.
                while (parentFolder != null && !isTopFolder(parentFolder)) {
                    parentFolder = this.mFolderMap.get(parentFolder.parentServerId);
                }
                if (parentFolder != null) {
                    List<FolderModel> parentChildren = parentFolder.childrens;
                    if (parentChildren == null) {
                        parentChildren = new ArrayList<>();
                        parentFolder.childrens = parentChildren;
                        parentChildren.add(treeFolder);
                    } else {
                        // Linear search by serverId, so a folder already listed as a direct child
                        // of that top folder is not added a second time.
                        Iterator<FolderModel> siblingIterator = parentChildren.iterator();
                        while (true) {
                            if (!siblingIterator.hasNext()) {
                                parentChildren.add(treeFolder);
                                break;
                            } else if (TextUtils.equals(siblingIterator.next().serverId, treeFolder.serverId)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Returns true for any non-empty input, even when the type filter removed every folder.
        return true;
    }

    /**
     * Same steps as oldAddFolders: clear, filter by type, index two levels by serverId, then
     * attach each non-top folder to its top ancestor. It takes no lock on the displayer.
     */
    private boolean newAddFolders(List<FolderModel> foldersArray) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1788254059")) {
            return ((Boolean) ipChange.ipc$dispatch("-1788254059", new Object[]{this, foldersArray})).booleanValue();
        }
        this.mFolderMap.clear();
        this.mTopFolderList.clear();
        if (foldersArray == null || foldersArray.isEmpty()) {
            return false;
        }
        ArrayList<FolderModel> folderList = new ArrayList<>(foldersArray.size());
        for (FolderModel folder : foldersArray) {
            if (MailUtils.isWithinLimit(folder.type)) {
                folderList.add(folder);
            }
        }
        Iterator<FolderModel> folderIterator = folderList.iterator();
        while (folderIterator.hasNext()) {
            FolderModel mappedFolder = folderIterator.next();
            this.mFolderMap.put(mappedFolder.serverId, mappedFolder);
            List<FolderModel> childrenFolders = mappedFolder.childrens;
            if (childrenFolders != null && !childrenFolders.isEmpty()) {
                Iterator<FolderModel> childIterator = childrenFolders.iterator();
                while (childIterator.hasNext()) {
                    FolderModel childrenFolder = childIterator.next();
                    this.mFolderMap.put(childrenFolder.serverId, childrenFolder);
                }
            }
        }
        Iterator<FolderModel> treeIterator = folderList.iterator();
        while (treeIterator.hasNext()) {
            FolderModel treeFolder = treeIterator.next();
            if (isTopFolder(treeFolder)) {
                this.mTopFolderList.add(treeFolder);
            } else {
                // Walk up the parent chain until a top folder is reached
                FolderModel parentFolder = this.mFolderMap.get(treeFolder.parentServerId);
                while (parentFolder != null && !isTopFolder(parentFolder)) {
                    parentFolder = this.mFolderMap.get(parentFolder.parentServerId);
                }
                if (parentFolder != null) {
                    List<FolderModel> parentChildren = parentFolder.childrens;
                    if (parentChildren == null) {
                        parentChildren = new ArrayList<>();
                        parentFolder.childrens = parentChildren;
                        parentChildren.add(treeFolder);
                    } else {
                        Iterator<FolderModel> siblingIterator = parentChildren.iterator();
                        while (true) {
                            if (!siblingIterator.hasNext()) {
                                parentChildren.add(treeFolder);
                                break;
                            } else if (TextUtils.equals(siblingIterator.next().serverId, treeFolder.serverId)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Works in two passes. The first replaces each known folder's map entry and detaches the old
     * object from the top list, or from a top folder's childrens. The second re-inserts each
     * changed folder still in the map by its new parentServerId, bringing its descendants with it.
     */
    private boolean changedFolders(List<FolderModel> changed) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1176090602")) {
            return ((Boolean) ipChange.ipc$dispatch("1176090602", new Object[]{this, changed})).booleanValue();
        } else if (changed == null || changed.isEmpty()) {
            return false;
        } else {
            for (FolderModel folder : changed) {
                if (MailUtils.isWithinLimit(folder.type)) {
                    // Folders not in the map are skipped here and reported by the log in the
                    // second pass.
                    FolderModel orginFolder = this.mFolderMap.remove(folder.serverId);
                    if (orginFolder != null) {
                        // The new object takes over the old childrens, so the subtree survives the
                        // replacement and can be re-attached in the second pass.
                        folder.childrens = orginFolder.childrens;
                        this.mFolderMap.put(folder.serverId, folder);
                        FolderModel matchTopFolder = null;
                        // The search stops at the first top folder that either is the old folder
                        // or holds it as a direct entry in its childrens.
                        Iterator<FolderModel> topIterator = this.mTopFolderList.iterator();
                        while (true) {
                            if (topIterator.hasNext()) {
                                FolderModel topFolder = topIterator.next();
                                if (TextUtils.equals(topFolder.serverId, orginFolder.serverId)) {
                                    matchTopFolder = topFolder;
                                    break;
                                }
                                List<FolderModel> childs = topFolder.childrens;
                                if (childs != null && !childs.isEmpty()) {
                                    FolderModel matchChild = null;
                                    Iterator<FolderModel> childIterator = childs.iterator();
                                    while (true) {
                                        if (!childIterator.hasNext()) {
                                            break;
                                        }
                                        FolderModel childF = childIterator.next();
                                        if (TextUtils.equals(childF.serverId, orginFolder.serverId)) {
                                            matchChild = childF;
                                            break;
                                        }
                                    }
                                    if (matchChild != null) {
                                        // Detach the old entry together with all of its descendants
                                        childs.remove(matchChild);
                                        // Because nested folders were flattened onto the top
                                        // folder's childrens, the old entry's descendants are
                                        // removed from that same list too. The second pass adds
                                        // them back with the new object.
                                        List<FolderModel> childrenFolerAllChildren = getChildrenFolder(matchChild);
                                        if (childrenFolerAllChildren == null || childrenFolerAllChildren.isEmpty()) {
                                            break;
                                        }
                                        childs.removeAll(childrenFolerAllChildren);
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        // The top list is changed only after its iterator is done, which avoids a
                        // ConcurrentModificationException.
                        if (matchTopFolder != null) {
                            this.mTopFolderList.remove(matchTopFolder);
                        }
                    }
                }
            }
            Iterator<FolderModel> changedIterator = changed.iterator();
            while (changedIterator.hasNext()) {
                FolderModel changedFolder = changedIterator.next();
                if (this.mFolderMap.containsKey(changedFolder.serverId) && MailUtils.isWithinLimit(changedFolder.type)) {
                    // isTopFolder sees the new parentServerId, so a folder whose parent changed to
                    // "0" moves into the top list, and one moved under another folder is attached
                    // to that folder's top ancestor.
                    if (isTopFolder(changedFolder)) {
                        this.mTopFolderList.add(changedFolder);
                    } else {
                        FolderModel parentFolder = this.mFolderMap.get(changedFolder.parentServerId);
                        while (parentFolder != null && !isTopFolder(parentFolder)) {
                            parentFolder = this.mFolderMap.get(parentFolder.parentServerId);
                        }
                        if (parentFolder != null) {
                            List<FolderModel> childrens = parentFolder.childrens;
                            // Uses the childrens carried over in the first pass, flattened
                            // depth-first, so the whole subtree lands under the same top ancestor.
                            List<FolderModel> childrenFolderAllChildren = getChildrenFolder(changedFolder);
                            ArrayList<FolderModel> folderList = new ArrayList<>();
                            folderList.add(changedFolder);
                            if (childrens == null) {
                                childrens = new ArrayList<>();
                                parentFolder.childrens = childrens;
                            }
                            if (childrenFolderAllChildren != null && !childrenFolderAllChildren.isEmpty()) {
                                folderList.addAll(childrenFolderAllChildren);
                            }
                            // Each pending folder is added only if no entry with the same serverId
                            // is already in the target childrens list.
                            Iterator<FolderModel> pendingIterator = folderList.iterator();
                            while (pendingIterator.hasNext()) {
                                FolderModel childrenFolder = pendingIterator.next();
                                Iterator<FolderModel> existingIterator = childrens.iterator();
                                while (true) {
                                    if (!existingIterator.hasNext()) {
                                        childrens.add(childrenFolder);
                                        break;
                                    } else if (TextUtils.equals(existingIterator.next().serverId, childrenFolder.serverId)) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    CMailLogger.logErrorTagged(TAG, "folder can not exist, continue, folder: " + changedFolder);
                }
            }
            // Returns true for any non-empty input, even when no folder matched.
            return true;
        }
    }

    /**
     * For each deleted folder that passes the type filter and is in the map, it removes the map
     * entry and the folder's own place in the top list or in a top folder's direct childrens.
     * Entries for its children are not touched here.
     */
    private boolean deleteFolders(List<FolderModel> deleted) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1371091679")) {
            return ((Boolean) ipChange.ipc$dispatch("1371091679", new Object[]{this, deleted})).booleanValue();
        } else if (deleted == null || deleted.isEmpty()) {
            return false;
        } else {
            // Written to standard output, not to CMailLogger.
            System.out.println("delete folder " + deleted);
            for (FolderModel folder : deleted) {
                if (MailUtils.isWithinLimit(folder.type)) {
                    FolderModel orginFolder = this.mFolderMap.remove(folder.serverId);
                    if (orginFolder != null) {
                        FolderModel folderTmp = null;
                        Iterator<FolderModel> topIterator = this.mTopFolderList.iterator();
                        while (true) {
                            if (topIterator.hasNext()) {
                                FolderModel topFolder = topIterator.next();
                                if (TextUtils.equals(topFolder.serverId, orginFolder.serverId)) {
                                    folderTmp = topFolder;
                                    break;
                                }
                                List<FolderModel> childs = topFolder.childrens;
                                if (childs != null && !childs.isEmpty()) {
                                    FolderModel matchChild = null;
                                    Iterator<FolderModel> childIterator = childs.iterator();
                                    while (true) {
                                        if (!childIterator.hasNext()) {
                                            break;
                                        }
                                        FolderModel childTmp = childIterator.next();
                                        if (TextUtils.equals(childTmp.serverId, orginFolder.serverId)) {
                                            matchChild = childTmp;
                                            break;
                                        }
                                    }
                                    if (matchChild != null) {
                                        childs.remove(matchChild);
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        // As in changedFolders, the top entry is removed only after iteration
                        // ends, so the open iterator is never invalidated.
                        if (folderTmp != null) {
                            this.mTopFolderList.remove(folderTmp);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * A folder is top when it has no parent id or the id "0", when it is a system folder, or when
     * its mapped parent is a system folder. Example: a user folder whose parent is a system folder
     * counts as top. The last rule depends on what the map holds when the method is called.
     */
    private boolean isTopFolder(FolderModel folder) {
        IpChange ipChange = $ipChange;
        boolean z = false;
        if (AndroidInstantRuntime.support(ipChange, "-2056812007")) {
            return ((Boolean) ipChange.ipc$dispatch("-2056812007", new Object[]{this, folder})).booleanValue();
        } else if (folder == null) {
            return false;
        } else {
            // A folder without a parent (or with parent "0") is a root folder
            if (folder.parentServerId == null || TextUtils.equals("0", folder.parentServerId)) {
                z = true;
            }
            if (z) {
                return z;
            }
            if (folder.isSystemFolder()) {
                return true;
            }
            if (this.mFolderMap != null) {
                FolderModel parentFolder = this.mFolderMap.get(folder.parentServerId);
                if (parentFolder != null) {
                    return parentFolder.isSystemFolder();
                }
            }
            return false;
        }
    }

    /**
     * Flattens every descendant depth-first, each folder before its own children. Example:
     * A.childrens [B, C] with B.childrens [D] gives [B, D, C]. It returns null rather than an
     * empty list when there are no children, and it skips null entries.
     */
    private static List<FolderModel> getChildrenFolder(FolderModel folder) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-527798276")) {
            return (List) ipChange.ipc$dispatch("-527798276", new Object[]{folder});
        } else if (folder == null) {
            return null;
        } else {
            List<FolderModel> childs = folder.childrens;
            if (childs == null || childs.isEmpty()) {
                return null;
            }
            List<FolderModel> results = new ArrayList<>();
            for (FolderModel tmp : childs) {
                if (tmp != null) {
                    results.add(tmp);
                    List<FolderModel> tmpChilds = getChildrenFolder(tmp);
                    if (tmpChilds != null && !tmpChilds.isEmpty()) {
                        results.addAll(tmpChilds);
                    }
                }
            }
            return results;
        }
    }

    /**
     * Candidates come from mListDatas, which holds only top folders, so folders nested in
     * childrens are never offered. The folder whose id equals mailFolderId, and any type
     * FolderTypeConverter says is not movable, are excluded.
     */
    public List<FolderModel> queryMailMovableFolders(long mailFolderId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1685207633")) {
            return (List) ipChange.ipc$dispatch("1685207633", new Object[]{this, Long.valueOf(mailFolderId)});
        }
        List<FolderModel> folders = new ArrayList<>();
        for (FolderModel folder : this.mListDatas) {
            if (!(folder.getId() == mailFolderId || !FolderTypeConverter.isMovableFolderType(folder.type))) {
                folders.add(folder);
            }
        }
        return folders;
    }

    @Override
    public void onRelease() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1053465372")) {
            ipChange.ipc$dispatch("1053465372", new Object[]{this});
            return;
        }
        // mListDatas is left as it is. Only the tree is cleared, and unregistering stops later
        // change-driven reloads.
        this.mFolderMap.clear();
        this.mTopFolderList.clear();
        if (this.mFolderContentObserver != null) {
            MailFacade.unregisterDataGroup(FolderGroupModel.class, this.mFolderContentObserver);
            this.mFolderContentObserver = null;
        }
    }
}
