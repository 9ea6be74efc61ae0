/*
 * Pulls the folder list of one space page by page. The space is chosen by bizType and by whether
 * projectId is empty. The first request uses the space's stored folderSyncKey. Each successful
 * page is handed to FolderDatasource. If the server reports more, the space is read again and the
 * next request uses its current folderSyncKey. Paging stops when that key is empty, is "0", or
 * equals the key just used.
 */
package com.alibaba.alimei.big.task.sync;

import android.text.TextUtils;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.api.SpaceApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FolderDatasource;
import com.alibaba.alimei.big.model.SpaceModel;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.SDKError;
import app.event.EventBus;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.response.SyncFoldersResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcV2SyncService;

/**
 * Sync the folders of a space
 */
public class SyncFolderTask extends AbsTask {
    private String bizType;

    private String projectId;

    private AlimeiSdkException throwable = null;

    public SyncFolderTask(String bizType, String projectId) {
        this.bizType = bizType;
        this.projectId = projectId;
    }

    /**
     * Built inside execute and passed by executeSyncFolder, so it must be assigned before the
     * first request.
     */
    private RpcCallback<SyncFoldersResult> callback;

    /**
     * The key that the next syncFolders call sends; executeSyncFolder reads it at call time.
     */
    private String currentSyncKey;

    /**
     * The key of the request whose response is being handled; it is compared with the fresh key to
     * detect a page that made no progress.
     */
    private String lastSyncKey;

    @Override
    protected boolean execute() {
        String currentAccount = FrameworkFacade.getAccountApi().getDefaultAccountName();
        final EventMessage eventMessage = new EventMessage("big_SyncV2Folder", currentAccount, 0);
        final EventBus eventCenter = FrameworkFacade.getSyncPolicy();
        eventCenter.postEvent(eventMessage);

        final UserAccountModel mAccount = FrameworkFacade.getDataStore().getAccountByName(currentAccount);
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEvent(eventMessage);
            SDKLogger.e("Sync contact for a not exist account: " + currentAccount);
            // A missing account posts an AccountNotLogin exception and still returns true.
            return true;
        }
        final FolderDatasource folderDatasource = DatasourceCenter.getFolderDatasource();
        final RpcV2SyncService rpcV2SyncService = AlimeiResfulApi.getV2SyncService(currentAccount, false);

        final SpaceModel spaceModel = getSpaceModel(currentAccount);
        // On a fresh task no callback has run yet, so throwable is null. The status-2 event
        // therefore carries no exception.
        if (spaceModel == null) {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEvent(eventMessage);
        } else {
            // Both keys start equal, set to the stored key or to "" when it is null or empty.
            currentSyncKey = lastSyncKey = TextUtils.isEmpty(spaceModel.folderSyncKey) ? "" : spaceModel.folderSyncKey;
            final String spaceId = spaceModel.spaceId;
            callback = new RpcCallback<SyncFoldersResult>() {
                @Override
                public void onPostExecute(SyncFoldersResult data) {
                }

                @Override
                public void onSuccess(SyncFoldersResult data) {
                    // Records which key produced this response before currentSyncKey can be
                    // replaced below.
                    lastSyncKey = currentSyncKey;

                    //更新文件夹内容
                    folderDatasource.handleSyncFolderResult(mAccount.accountName, projectId, spaceId, bizType, data);

                    if (data.isMore()) {
                        SpaceModel newSpaceModel = getSpaceModel(mAccount.accountName);

                        // Returning here skips the status-1 event for this page.
                        if (null == newSpaceModel) {
                            return;
                        }

                        currentSyncKey = newSpaceModel.folderSyncKey;
                        // This guards against looping. For example, if "k1" was sent and the space
                        // still holds "k1" after handling, the keys are equal and paging stops
                        // with no success event. A null or "0" key also stops it.
                        if (TextUtils.isEmpty(currentSyncKey) || "0".equals(currentSyncKey)
                                || lastSyncKey.equalsIgnoreCase(currentSyncKey)) {
                            return;
                        }

                        // The next page is requested first, and then this page's status-1 event is
                        // still posted, so one event is posted per continued page.
                        executeSyncFolder(rpcV2SyncService, spaceId);
                    }
                    eventMessage.status = 1;
                    eventCenter.postEvent(eventMessage);
                }

                @Override
                public void onServiceException(ServiceException serviceException) {
                    throwable = AlimeiSdkException.buildSdkException(serviceException);
                    SDKLogger.d("sync folder v2 service error--->>", serviceException);
                    eventMessage.status = 2;
                    eventMessage.exception = throwable;
                    eventCenter.postEvent(eventMessage);

                }

                @Override
                public void onNetworkException(NetworkException networkException) {
                    throwable = AlimeiSdkException.buildSdkException(networkException);
                    SDKLogger.d("sync folder v2 network error--->>", networkException);
                    eventMessage.status = 2;
                    eventMessage.exception = throwable;
                    eventCenter.postEvent(eventMessage);

                }
            };

            executeSyncFolder(rpcV2SyncService, spaceId);
        }
        return true;
    }


    /**
     * Returns null when the space is not found or the lookup throws. It picks the user or project
     * space by whether projectId is empty; a user space not stored yet is fetched from the server
     * (the notes screen's first folder sync runs before any space sync).
     */
    private SpaceModel getSpaceModel(String accountName) {
        SpaceApi spaceApi = AlimeiBig.getSpaceApi(accountName);
        SpaceModel model = null;

        try {
            if (TextUtils.isEmpty(projectId)) {
                model = spaceApi.queryUserSpaceByBizType(bizType, true);
            } else {
                model = spaceApi.queryProjectSpaceByBizType(projectId, bizType, false);
            }
        } catch (AlimeiSdkException e) {
            e.printStackTrace();
        }
        return model;
    }

    private void executeSyncFolder(RpcV2SyncService rpcV2SyncService, String spaceId) {
        // Reads currentSyncKey when called, so changing the field before calling selects the next
        // page.
        rpcV2SyncService.syncFolders(currentSyncKey, spaceId, 0, 50, callback);
    }

}
