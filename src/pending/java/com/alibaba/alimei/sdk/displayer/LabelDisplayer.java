/*
 * Keeps the label list for one account in step with the local store and the server. executeLoad
 * loads the account, registers a single observer for label changes, clears the release flag and
 * queries all labels locally. The query callback rebuilds mLabelMap and mTagList, copies and sorts
 * them into mListDatas, notifies success, then starts a server sync. When the observer sees a
 * change for the same account, it repeats the local query without a server sync. onRelease sets a
 * volatile flag that makes late callbacks drop their results, unregisters the observer and clears
 * the label map.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.AccountManager;
import com.alibaba.alimei.framework.DataChangeObserver;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.Displayer;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.log.Logger;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.LabelApi;
import com.alibaba.alimei.sdk.model.LabelGroupModel;
import com.alibaba.alimei.sdk.model.LabelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 标签数据控制类
 */
public class LabelDisplayer extends Displayer<LabelModel> {

    private static final String TAG = "LabelDisplayer ";
    /**
     * Volatile so a write from onRelease or checkRelease is seen by query callbacks on other
     * threads; true means results are dropped.
     */
    private volatile boolean mRelease = false;
    /**
     * Registered at most once by initFolderObserver and reset to null on release, so a later load
     * registers a fresh one.
     */
    private DataChangeObserver mFolderContentObserver = null;
    /**
     * Label id to model, used by getLabelModel; onRelease may null it, and executeLoad recreates
     * it.
     */
    private HashMap<String, LabelModel> mLabelMap = new HashMap<String, LabelModel>();
    /**
     * Labels in query order with duplicate ids removed; fillData copies them into mListDatas.
     */
    private List<LabelModel> mTagList = new ArrayList<LabelModel>();

    public LabelDisplayer(String accountKey) {
        super(accountKey);
    }

    @Override
    protected void executeLoad() {
        if (mUserAccount == null) {
            mUserAccount = AccountManager.getInstance().loadUserAccount(mAccountName);
            // Without an account nothing is registered or queried, and no load callback fires.
            if (mUserAccount == null) {
                return;
            }
        }

        initFolderObserver();
        // Must run before the query so its callback is not dropped as released.
        checkRelease();

        if (mLabelMap == null) {
            mLabelMap = new HashMap<String, LabelModel>();
        }

        // true asks the callback to follow the local result with a server sync.
        loadTagsFromLocal(true);
    }

    /**
     * Asks the label API to sync labels with the server; a null API does nothing.
     */
    private void loadFromServer(LabelApi tagApi) {
        if (tagApi == null) {
            return;
        }
        tagApi.startSyncBeeboxes(false);
    }

    private void loadTagsFromLocal(final boolean needLoadFromServer) {
        final LabelApi tagApi = AlimeiSdk.getLabelApi(mAccountName);
        // No label API for this account means no query and no callbacks.
        if (tagApi == null) {
            return;
        }

        tagApi.queryAllLabels(new ResultCallback<List<LabelModel>>() {

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger.logException(TAG, exception);
            }

            @Override
            public void onSuccess(List<LabelModel> labelModels) {
                // Results arriving after onRelease are ignored so they cannot refill a released
                // displayer.
                if(mRelease) {
                    return;
                }
                // Both collections are cleared before refilling, so labels missing from the result
                // disappear from them.
                mLabelMap.clear();
                mTagList.clear();

                if (labelModels != null && !labelModels.isEmpty()) {
                    for (LabelModel labelModel : labelModels) {
                        // The first model for each label id wins; for [A(id1), B(id1), C(id2)] the
                        // map holds id1 to A and id2 to C, and the list is [A, C].
                        if (!mLabelMap.containsKey(labelModel.mLabelId)) {
                            mLabelMap.put(labelModel.mLabelId, labelModel);
                            mTagList.add(labelModel);
                        }
                    }
                    // An empty or null result skips fillData and notifyLoadSuccess, leaving
                    // mListDatas as it was.
                    fillData();
                    notifyLoadSuccess();
                }

                // The server sync runs whether or not any labels were found.
                if (needLoadFromServer) {
                    loadFromServer(tagApi);
                }
            }
        });
    }

    private void fillData() {
        if(!mListDatas.isEmpty()) {
            mListDatas.clear();
        }
        // Replaces the list contents with mTagList, then orders them with the inherited sorting
        // hook.
        mListDatas.addAll(mTagList);
        handleDataSorting(mListDatas);
    }

    @Override
    protected void onRelease() {
        mRelease = true;
        // Unregistering stops change notifications from starting queries after release.
        if (mFolderContentObserver != null) {
            AlimeiSdk
                    .unregisterDataListener(LabelGroupModel.class, mFolderContentObserver);
            mFolderContentObserver = null;
        }

        mUserAccount = null;
        // The map is nulled only when it held entries; an empty map stays allocated.
        if (mLabelMap != null && !mLabelMap.isEmpty()) {
            mLabelMap.clear();
            mLabelMap = null;
        }
    }

    private void handleDataChangedGroup(LabelGroupModel tagGroupModel) {
        if(tagGroupModel == null || tagGroupModel.isEmpty() || mLabelMap == null) {
            return;
        }

        boolean isDataSortNeed = false;
        try {
            List<LabelModel> addedLabels = tagGroupModel.getAddedLabels();
            if (!tagGroupModel.isEmpty(addedLabels)) {
                for (LabelModel tagModel : addedLabels) {
                    isDataSortNeed |= addSingleData(mListDatas, tagModel, false);
                    mLabelMap.put(tagModel.mLabelId, tagModel);
                }
            }

            List<LabelModel> changedLabels = tagGroupModel.getChangedLabels();
            if (!tagGroupModel.isEmpty(changedLabels)) {
                for (LabelModel tagModel : changedLabels) {
                    isDataSortNeed |= updateSingleData(mListDatas, tagModel, false);
                    mLabelMap.put(tagModel.mLabelId, tagModel);
                }
            }

            List<LabelModel> deletedLabels = tagGroupModel.getDeletedLabels();
            if (!tagGroupModel.isEmpty(deletedLabels)) {
                for (LabelModel tagModel : deletedLabels) {
                    isDataSortNeed |= updateSingleData(mListDatas, tagModel, false);
                    mLabelMap.put(tagModel.mLabelId, tagModel);
                }
            }

            if (isDataSortNeed) {
                handleDataSorting(mListDatas);
                notifyDataChanged();
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } catch (OutOfMemoryError e) {
            Logger.logException(TAG, e);
        }
    }

    protected void initFolderObserver() {
        if (mFolderContentObserver == null) {
            mFolderContentObserver = new DataChangeObserver() {
                @Override
                public void onChanged(Class<? extends DataGroupModel> clazz, DataGroupModel dataMode) {
                    if (dataMode instanceof LabelGroupModel) {
                        LabelGroupModel labelGroupModel = (LabelGroupModel) dataMode;
                        // Changes arriving after release, when the account has been cleared, are
                        // ignored.
                        if(mUserAccount == null) {
                            return;
                        }
                        // Only changes for this displayer's account trigger a reload, and passing
                        // false keeps that refresh local so it does not start another server sync.
                        if(mUserAccount.getId() == labelGroupModel.getAccountId()) {
                            /** 标签修改后，需要更新所有标签的内容 */
                            loadTagsFromLocal(false);
                        }
                    }
                }
            };
            // The null check above keeps repeated loads from registering duplicate observers.
            AlimeiSdk.registerContentObserver(LabelGroupModel.class, mFolderContentObserver);
        }
    }

    /**
     * XOR with true turns a true flag into false and leaves a false flag unchanged, so the method
     * only ever clears it.
     */
    private void checkRelease() {
        if (mRelease) {
            mRelease ^= true;
        }
    }

    public LabelModel getLabelModel(String labelId) {
        // Returns null for an empty id, for a released displayer whose map was nulled, and for an
        // unknown id, which is also logged.
        if (TextUtils.isEmpty(labelId) || mLabelMap == null) {
            return null;
        }
        LabelModel labelModel = mLabelMap.get(labelId);
        if (labelModel == null) {
            Logger.logError("getLabelModel fail for labelId = " + labelId);
            return null;
        }
        return labelModel;
    }

}
