/*
 * Keeps an in-memory cache of one account's search history, grouped by numeric type, for display.
 * executeLoad registers a change listener, then asks MailSearchApi for every entry and rebuilds
 * the cache in its success callback before notifying load success. Later
 * MailSearchHistoryGroupModel changes for the same account id are applied as deletes, then
 * changes, then adds, followed by notifyDataChanged. Per type, a list and a key map are kept in
 * step so each search key appears once; readers get sorted copies built from the lists.
 */
package com.alibaba.alimei.ui.library.search.displayer;

import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryGroupModel;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;

import app.account.api.AccountChangeListener;
import app.account.api.FrameworkFacade;
import app.account.api.Callback2;
import app.log4.Logger2;
import app.account4.MailFacade;
import app.search.SearchHistoryComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索历史数据的缓存类
 */
public class MailSearchHistoryDisplayer extends Displayer<MailSearchHistoryModel> {

    private static final String TAG = "MailSearchHistoryDisplayer";

    /**
     * 关键字的缓存
     */
    private SparseArray<List<MailSearchHistoryModel>> mHistoryArray;

    /**
     * Same entries as mHistoryArray, indexed by type then search key; used to find duplicates and
     * the entry to replace or delete.
     */
    private SparseArray<ArrayMap<String, MailSearchHistoryModel>> mHistoryArrayMap;

    /**
     * Created once by initHistoryObserver and dropped in onRelease.
     */
    private AccountChangeListener mHistoryContentObser = null;

    /**
     * 创建一个账户为accountName的displayer
     */
    protected MailSearchHistoryDisplayer(String accountName) {
        super(accountName);
        // Resolved once here; the listener compares its id with each change group's account id.
        mUserAccount = FrameworkFacade.getDataStore().getUserAccount(mAccountName);
        mHistoryArray = new SparseArray<List<MailSearchHistoryModel>>();
        mHistoryArrayMap = new SparseArray<ArrayMap<String, MailSearchHistoryModel>>();
    }

    @Override
    protected void onRelease() {

        if (mHistoryContentObser != null) {
            // Unregisters the listener so no change group reaches the cache after release; a later
            // executeLoad registers a new one.
            MailFacade.unregisterDataGroup(MailSearchHistoryGroupModel.class, mHistoryContentObser);
            mHistoryContentObser = null;
        }

        mHistoryArray.clear();
        mHistoryArrayMap.clear();
    }

    @Override
    public void executeLoad() {

        // The listener is set up before the first query is issued.
        initHistoryObserver();

        MailSearchApi mailSearchApi = AliMailSDK.getMailSearchApi(mAccountName);
        if (mailSearchApi != null) {
            mailSearchApi.queryAllSearchHistory(new Callback2<List<MailSearchHistoryModel>>() {
                @Override
                public void onSuccess(final List<MailSearchHistoryModel> datas) {
                    // A successful load replaces the whole cache: both structures are emptied
                    // before the fresh list is added.
                    mHistoryArray.clear();
                    mHistoryArrayMap.clear();
                    addHistoryList(datas);
                    notifyLoadSuccess();
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    // On failure the existing cache stays as it was and no load notification is
                    // sent.
                    Logger2.errorWithThrowable(TAG, exception);
                }
            });
        } else {
            Logger2.verbose(TAG, "queryAllSearchHistory fail for searchApi is null");
        }
    }

    @Override
    public List<MailSearchHistoryModel> getAllDatas() {

        List<MailSearchHistoryModel> modelList = new ArrayList<MailSearchHistoryModel>();
        if (mHistoryArray != null) {
            // Concatenates each type's list, skipping empty ones, into a new list; the result is
            // ordered only by SearchHistoryComparator, not by type.
            for (int i = 0, size = mHistoryArray.size(); i < size; i++) {
                List<MailSearchHistoryModel> typeModelList = mHistoryArray.valueAt(i);
                if (typeModelList != null && !typeModelList.isEmpty()) {
                    modelList.addAll(typeModelList);
                }
            }
            Collections.sort(modelList, SearchHistoryComparator.INSTANCE);
        }

        return modelList;
    }

    public List<MailSearchHistoryModel> getTypeDatas(int type) {

        // Returns a sorted copy of one type's entries, or an empty list when the type has none, so
        // callers never modify the cache.
        List<MailSearchHistoryModel> modelList = new ArrayList<MailSearchHistoryModel>();
        if (mHistoryArray != null) {
            List<MailSearchHistoryModel> historyModels = mHistoryArray.get(type);
            if (historyModels != null && !historyModels.isEmpty()) {
                modelList.addAll(historyModels);
                Collections.sort(modelList, SearchHistoryComparator.INSTANCE);
            }
        }
        return modelList;
    }

    protected void initHistoryObserver() {
        // Guarded so repeated executeLoad calls register one listener only.
        if (mHistoryContentObser == null) {
            mHistoryContentObser = new AccountChangeListener() {
                @Override
                public void onChanged(Class<? extends DataGroupModel> clazz, DataGroupModel dataModel) {
                    if (dataModel instanceof MailSearchHistoryGroupModel) {
                        MailSearchHistoryGroupModel historyGroup = (MailSearchHistoryGroupModel) dataModel;
                        // Without a resolved account no change can be matched, so all groups are
                        // ignored.
                        if (mUserAccount == null) {
                            return;
                        }

                        // Groups for other accounts are skipped.
                        if (mUserAccount.getId() != historyGroup.getAccountId()) {
                            return;
                        }
                        handleDataChangedGroup(historyGroup);
                    }
                }
            };
            MailFacade.registerDataGroup(MailSearchHistoryGroupModel.class, mHistoryContentObser);
        }
    }

    private synchronized void handleDataChangedGroup(MailSearchHistoryGroupModel historyGroup) {

        // Empty or null groups do nothing and send no change notification. Deletes run before adds
        // so a key deleted and re-added in one group ends up present.
        if (historyGroup != null && !historyGroup.isEmpty()) {
            //删除分组中的历史记录
            deleteHistoryList(historyGroup.getDeletedList());
            //修改分组中的历史记录
            changeHistoryList(historyGroup.getChangedList());
            //添加分组中的历史记录
            addHistoryList(historyGroup.getAddedList());
            notifyDataChanged();
        }
    }

    /**
     * 添加分组中的历史记录
     */
    private synchronized void addHistoryList(List<MailSearchHistoryModel> addedList) {

        if (addedList != null && !addedList.isEmpty()) {
            for (MailSearchHistoryModel historyModel : addedList) {
                if (historyModel == null) {
                    continue;
                }
                int type = historyModel.type;
                String searchKey = historyModel.searchKey;
                // Example: adding type 1 key a, type 1 key a again, then type 2 key b creates
                // lists for types 1 and 2; the second a is skipped, leaving one entry in each.
                List<MailSearchHistoryModel> typeModelList = mHistoryArray.get(type);
                ArrayMap<String, MailSearchHistoryModel> typeModelMap = mHistoryArrayMap.get(type);
                // The list and map for a type are created together here and cleared together
                // elsewhere, so a missing list means the map is missing too.
                if (typeModelList == null) {
                    typeModelList = new ArrayList<MailSearchHistoryModel>();
                    mHistoryArray.put(type, typeModelList);
                    typeModelMap = new ArrayMap<String, MailSearchHistoryModel>();
                    mHistoryArrayMap.put(type, typeModelMap);
                }
                // An existing key wins: later duplicates are ignored rather than replacing it;
                // replacement is what changeHistoryList does.
                if (!typeModelMap.containsKey(searchKey)) {
                    typeModelList.add(historyModel);
                    typeModelMap.put(searchKey, historyModel);
                }
            }
        }
    }

    /**
     * 修改分组中的历史记录
     */
    private synchronized void changeHistoryList(List<MailSearchHistoryModel> changedList) {

        if (changedList != null && !changedList.isEmpty()) {
            for (MailSearchHistoryModel historyModel : changedList) {
                if (historyModel == null) {
                    continue;
                }
                int type = historyModel.type;
                String searchKey = historyModel.searchKey;
                ArrayMap<String, MailSearchHistoryModel> typeModelMap = mHistoryArrayMap.get(type);
                // A change for a type with no cached entries is skipped instead of being added.
                if (typeModelMap == null) {
                    continue;
                }
                // If the key was absent, oldModel is null and nothing is removed from the list, so
                // the change acts as an insert for a known type.
                MailSearchHistoryModel oldModel = typeModelMap.remove(searchKey);
                List<MailSearchHistoryModel> typeModelList = mHistoryArray.get(type);
                if (typeModelList != null) {
                    typeModelList.remove(oldModel);
                }
                typeModelMap.put(searchKey, historyModel);
                // The new model is appended; position does not matter because readers sort.
                typeModelList.add(historyModel);
            }
        }
    }

    /**
     * 删除分组中的历史记录
     */
    private synchronized void deleteHistoryList(List<MailSearchHistoryModel> deletedList) {

        if (deletedList != null && !deletedList.isEmpty()) {
            for (MailSearchHistoryModel historyModel : deletedList) {
                if (historyModel == null) {
                    continue;
                }
                int type = historyModel.type;
                String searchKey = historyModel.searchKey;
                ArrayMap<String, MailSearchHistoryModel> typeModelMap = mHistoryArrayMap.get(type);
                // Deletes for a type with no cache are ignored.
                if (typeModelMap == null) {
                    continue;
                }
                // Removes the key's model from both structures; an emptied type list stays in
                // mHistoryArray and readers skip it.
                MailSearchHistoryModel oldModel = typeModelMap.remove(searchKey);
                List<MailSearchHistoryModel> typeModelList = mHistoryArray.get(type);
                if (typeModelList != null) {
                    typeModelList.remove(oldModel);
                }
            }
        }
    }
}
