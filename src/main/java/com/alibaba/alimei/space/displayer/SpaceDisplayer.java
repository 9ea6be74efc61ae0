/*
 * Keeps an in-memory cache of file entries for one account and serves sorted folder listings from
 * it. Entries are indexed twice under a normalized target: by item id in mItemMap, and by parent
 * path in mDataMap, so a folder's children are found under that folder's path. Data arrives from
 * local database queries in refresh, from server listings in loadFromServer, and from change
 * groups pushed to a content observer that refresh registers on first use. Both indexes must
 * change together, which the synchronized add, change and delete methods do. onRelease unregisters
 * the observer and empties both maps.
 */
package com.alibaba.alimei.space.displayer;

import android.text.TextUtils;

import app.log4.Logger2;

import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.displayer.comparator.FileComparator;
import com.alibaba.alimei.space.model.FileGroupModel;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.LoadFilesResultModel;
import com.alibaba.alimei.space.utils.SpaceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件显示器
 *
 *
 */

public class SpaceDisplayer extends Displayer<FileModel> {

    private static final String TAG = "SpaceDisplayer";
    /**
     * Created lazily by initFolderObserver and reset to null by onRelease.
     */
    private AlimeiContentObserver mSpaceContentObserver = null;

    /**
     * 数据源(根据不同path分类)
     */
    private Map<String, Map<String, List<FileModel>>> mDataMap;
    /**
     * 数据集(根据不同item id分类)
     */
    private Map<String, Map<Long, FileModel>> mItemMap;

    /**
     * Both outer maps are synchronized wrappers. The comparator is the shared static
     * FileComparator instance, so setSortComparator changes the sort order through that shared
     * object.
     */
    protected SpaceDisplayer(String accountName) {
        super(accountName);
        mComparator = FileComparator.instance;
        mDataMap = Collections.synchronizedMap(new HashMap<String, Map<String, List<FileModel>>>());
        mItemMap = Collections.synchronizedMap(new HashMap<String, Map<Long, FileModel>>());
    }

    /**
     * Indexes each file not yet known by id and appends it to the list for its parent path. Files
     * whose id is already cached are skipped rather than replaced, and entries at the root path
     * are never cached. For example, a file with id 7 and path p goes into itemMap under 7 and
     * into pathMap under getParentPath(p).
     */
    private synchronized void addFiles(String target, List<FileModel> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        // Normalizing here keeps the keys consistent with the lookups in getDataList, whatever
        // form of target the caller passes.
        target = SpaceUtils.getTarget(target);
        Map<Long, FileModel> itemMap = mItemMap.get(target);
        if (itemMap == null) {
            itemMap = Collections.synchronizedMap(new HashMap<Long, FileModel>());
            mItemMap.put(target, itemMap);
        }

        try {
            for (FileModel file : fileList) {
                Long itemId = file.getId();
                if (itemMap.containsKey(itemId) || SpaceUtils.isRootPath(file.mPath)) {
                    continue;
                }

                // The id entry is written before the parent path check, so a file with a null
                // parent path is known by id but appears in no folder list.
                itemMap.put(itemId, file);

                String parentPath = SpaceUtils.getParentPath(file.mPath);
                if (parentPath == null) {
                    Logger2.error(TAG, "error parent path = " + parentPath + ", origin path = " + file.mPath);
                    continue;
                }

                Map<String, List<FileModel>> pathMap = mDataMap.get(target);
                if (pathMap == null) {
                    pathMap = Collections.synchronizedMap(new HashMap<String, List<FileModel>>());
                    mDataMap.put(target, pathMap);
                }

                List<FileModel> list = pathMap.get(parentPath);
                if (list == null) {
                    list = Collections.synchronizedList(new ArrayList<FileModel>());
                    pathMap.put(parentPath, list);
                }
                list.add(file);
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            Logger2.error(TAG, "addFiles fail", t);
        }
    }

    /**
     * Replaces cached files by id and moves each one to the list for its new parent path. Unknown
     * ids and unknown targets are ignored, so this method never adds new entries.
     */
    private synchronized void changeFiles(String target, List<FileModel> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        target = SpaceUtils.getTarget(target);
        Map<Long, FileModel> itemMap = mItemMap.get(target);
        if (itemMap == null) {
            return;
        }

        try {
            for (FileModel file : fileList) {
                Long itemId = file.getId();
                if (!itemMap.containsKey(itemId)) {
                    continue;
                }

                // The old entry is still needed because its path locates the folder list that the
                // file must be taken out of.
                FileModel oldFile = removeMapItem(itemMap, itemId);
                // The id index is updated before the path checks below; if the old parent path or
                // folder list is missing, the new object is indexed by id but is not put back into
                // any folder list.
                itemMap.put(itemId, file);

                String parentPath = SpaceUtils.getParentPath(oldFile.mPath);
                if (parentPath == null) {
                    Logger2.error(TAG, "error parent path = " + parentPath + ", origin path = " + oldFile.mPath);
                    continue;
                }

                Map<String, List<FileModel>> pathMap = mDataMap.get(target);
                if (pathMap == null || pathMap.isEmpty()) {
                    continue;
                }

                List<FileModel> list = pathMap.get(parentPath);
                if (list == null) {
                    continue;
                }
                removeListItem(list, itemId);

                // An emptied folder list is removed so pathMap keeps no empty keys.
                if (list != null && list.isEmpty()) {
                    pathMap.remove(parentPath);
                }

                // The new parent path comes from the new file. A rename within the same folder
                // removes the entry and re-adds it to the same list; a move puts it in the new
                // folder's list.
                parentPath = SpaceUtils.getParentPath(file.mPath);
                list = pathMap.get(parentPath);
                if (list == null) {
                    list = Collections.synchronizedList(new ArrayList<FileModel>());
                    pathMap.put(parentPath, list);
                }
                list.add(file);
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            Logger2.error(TAG, "changeFiles fial", t);
        }
    }

    /**
     * Removes files by id from both indexes, skipping ids that are not cached and targets with no
     * id map.
     */
    private synchronized void deleteFiles(String target, List<FileModel> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        target = SpaceUtils.getTarget(target);
        Map<Long, FileModel> itemMap = mItemMap.get(target);
        if (itemMap == null) {
            return;
        }

        try {
            for (FileModel file : fileList) {
                Long itemId = file.getId();
                if (!itemMap.containsKey(itemId)) {
                    continue;
                }

                FileModel deleteFile = removeMapItem(itemMap, itemId);
                String parentPath = SpaceUtils.getParentPath(deleteFile.mPath);
                if (parentPath == null) {
                    Logger2.error(TAG, "error parent path = " + parentPath + ", origin path = " + deleteFile.mPath);
                    continue;
                }

                Map<String, List<FileModel>> pathMap = mDataMap.get(target);
                if (pathMap == null || pathMap.isEmpty()) {
                    continue;
                }

                List<FileModel> list = pathMap.get(parentPath);
                // removeListItem accepts a null list, so a missing folder list makes this step a
                // no-op.
                removeListItem(list, itemId);

                if (list != null && list.isEmpty()) {
                    pathMap.remove(parentPath);
                }
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            Logger2.error(TAG, "deleteFiles fail", t);
        }
    }

    /**
     * For each target in the group, applies deletes, then changes, then adds, and sends one
     * notification for the whole group. Because of this order, a file that is both deleted and
     * added in the same group ends up present.
     */
    private synchronized void handleDataChangedGroup(FileGroupModel fileGroupModel) {
        if (fileGroupModel == null || fileGroupModel.isEmpty()) {
            return;
        }

        for (String target : fileGroupModel.getKeys()) {
            // The group is queried with the normalized target, not with the raw key.
            String shareTarget = SpaceUtils.getTarget(target);
            deleteFiles(shareTarget, fileGroupModel.getDeletedFiles(shareTarget));
            changeFiles(shareTarget, fileGroupModel.getChangedFiles(shareTarget));
            addFiles(shareTarget, fileGroupModel.getAddedFiles(shareTarget));
        }

        notifyDataChanged();
    }

    /**
     * Fetches a folder listing from the server and caches it. A null or empty result reports false
     * to the listener; a non-empty one is added to the cache, observers are notified, and then the
     * listener gets true. Errors go both to the listener and to notifyLoadError. If no SpaceApi
     * exists for the account, nothing happens and the listener is never called.
     */
    private void loadFromServer(final String target, final String path, final ResultCallback<Boolean> listener) {
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(mAccountName);
        if (spaceApi != null) {
            spaceApi.listFilesFromServer(target, path, new ResultCallback<LoadFilesResultModel>() {
                @Override
                public void onSuccess(LoadFilesResultModel result) {
                    if (result == null || result.isEmpty()) {
                        if (listener != null) {
                            listener.onSuccess(false);
                        }
                        notifyDataChanged();
                        return;
                    }

                    addFiles(target, result.getFileModels());
                    notifyDataChanged();
                    if (listener != null) {
                        listener.onSuccess(true);
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    if (listener != null) {
                        listener.onException(exception);
                    }
                    notifyLoadError(exception);
                }
            });
        }
    }

    /**
     * Loads a folder from the local database and, when loadMore is set, from the server
     * afterwards. An empty path does nothing. The observer is registered first so that pushed
     * changes keep the cache current after the load.
     */
    private void refresh(final String target, final String path, final boolean loadMore) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final String spaceTarget = SpaceUtils.getTarget(target);
        initFolderObserver();
        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(mAccountName);
        if (spaceApi != null) {
            // The raw target goes to the local query, while the normalized spaceTarget is used for
            // caching and for the server call.
            spaceApi.queryLocalFiles(target, path, new ResultCallback<List<FileModel>>() {
                @Override
                public void onSuccess(List<FileModel> fileList) {
                    // Success is signalled only when local rows came back; the server fetch still
                    // runs on an empty local result.
                    if (fileList != null && !fileList.isEmpty()) {
                        addFiles(spaceTarget, fileList);
                        notifyLoadSuccess();
                    }

                    if (loadMore) {
                        loadFromServer(spaceTarget, path, null);
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    notifyLoadError(exception);
                }
            });
        }
    }

    /**
     * Removes the first entry whose id equals itemId and returns it. Returns null when the list is
     * null, empty, or has no such id.
     */
    private FileModel removeListItem(List<FileModel> list, long itemId) {
        FileModel deleteFile = null;
        if (list != null && !list.isEmpty()) {
            Iterator<FileModel> iter = list.iterator();
            while (iter.hasNext()) {
                FileModel file = iter.next();
                long id = file.getId();
                if (itemId == id) {
                    iter.remove();
                    deleteFile = file;
                    break;
                }
            }
        }
        return deleteFile;
    }

    /**
     * Removes the entry for itemId and returns its value, or null if the map is null, empty, or
     * lacks the key. It scans the entries and compares long values, with the same result as a
     * direct remove on Long keys.
     */
    private FileModel removeMapItem(Map<Long, FileModel> map, Long itemId) {
        FileModel deleteFile = null;
        if (map != null && !map.isEmpty()) {
            if (map.containsKey(itemId)) {
                Iterator<Map.Entry<Long, FileModel>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Long, FileModel> entry = iter.next();
                    if (itemId.longValue() == entry.getKey().longValue()) {
                        deleteFile = entry.getValue();
                        iter.remove();
                        break;
                    }
                }
            }
        }
        return deleteFile;
    }

    /**
     * path is the folder's own path, matched against the parent-path keys. Returns a sorted copy
     * so callers can change it without touching the cache. Returns null for an empty path, an
     * unknown target or path, or an error; an empty cached list is returned itself, not as a copy.
     */
    public List<FileModel> getDataList(String target, String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            target = SpaceUtils.getTarget(target);
            Map<String, List<FileModel>> pathMap = mDataMap.get(target);
            if (pathMap == null) {
                return null;
            }
            List<FileModel> fileList = pathMap.get(path);
            if (fileList == null || fileList.isEmpty()) {
                return fileList;
            }
            List<FileModel> dataList = new ArrayList<>(fileList.size());
            dataList.addAll(fileList);
            Collections.sort(dataList, mComparator);
            return dataList;
        } catch (Throwable t) {
            t.fillInStackTrace();
            Logger2.error(TAG, "getDataList fail", t);
        }
        return null;
    }

    /**
     * The outer check skips the lock once the observer exists; the inner check, under the lock,
     * prevents two threads from registering two observers.
     */
    protected void initFolderObserver() {
        if (mSpaceContentObserver == null) {
            synchronized (this) {
                if (mSpaceContentObserver == null) {
                    mSpaceContentObserver = new AlimeiContentObserver() {
                        @Override
                        public void onChanged(Class<? extends DataGroupModel> modelClass, DataGroupModel model) {
                            if (model instanceof FileGroupModel) {
                                FileGroupModel fileGroupModel = (FileGroupModel) model;
                                // The account is looked up on the first pushed change; while it
                                // stays unknown, changes are dropped. Only groups carrying this
                                // account's id are applied.
                                if (mUserAccount == null) {
                                    mUserAccount = AliSpaceSDK.getAccountApi().queryAccountByNameSync(mAccountName);
                                }

                                if(mUserAccount == null){
                                    return;
                                }

                                if (mUserAccount.getId() == fileGroupModel.getAccountId()) {
                                    handleDataChangedGroup(fileGroupModel);
                                }
                            }
                        }
                    };
                    AliSpaceSDK.registerContentObserver(FileGroupModel.class, mSpaceContentObserver);
                }
            }
        }
    }

    /**
     * Left empty; loading goes through switchPath, refresh and loadMore instead.
     */
    @Override
    public void executeLoad() {

    }

    /**
     * Server fetch only, with no local query; for an empty path the listener is never called.
     */
    public void loadMore(String target, String path, final ResultCallback<Boolean> listener) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        loadFromServer(SpaceUtils.getTarget(target), path, listener);
    }

    /**
     * Synchronized on the same monitor as handleDataChangedGroup, so clearing cannot interleave
     * with a group being applied. Unregistering first stops further pushed changes from reaching
     * the maps.
     */
    @Override
    protected synchronized void onRelease() {
        if (mSpaceContentObserver != null) {
            AliSpaceSDK.unregisterContentObserver(FileGroupModel.class, mSpaceContentObserver);
            mSpaceContentObserver = null;
        }
        mDataMap.clear();
        mItemMap.clear();
    }

    @Override
    public void setSortComparator(Comparator<FileModel> comparator) {
        // getDataList sorts on every call, so notifying success lets the next read return lists in
        // the new order.
        FileComparator.instance.setComparator(comparator);
        notifyLoadSuccess();
    }

    public void switchPath(String target, String path) {
        // loadMore defaults to true, so switching path reads local data first and then fetches
        // from the server.
        switchPath(target, path, true);
    }

    public void switchPath(String target, String path, boolean loadMore) {
        refresh(target, path, loadMore);
    }

    /**
     * Unlike switchPath, this skips the local query and the observer registration and goes
     * straight to the server.
     */
    public void refresh(String target, String path, final ResultCallback<Boolean> listener) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        loadFromServer(SpaceUtils.getTarget(target), path, listener);
    }
}
