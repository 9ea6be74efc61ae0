/*
 * Syncs one window of files for a project's FILE space. It looks up the space model and the first
 * folder of type 1 in that space. From these it builds a request carrying the space id, folder id
 * as scope, window size and stored sync key, then calls syncFiles. On a non-empty success it saves
 * the returned sync key and load-more id to the user or project space record, and it always hands
 * the result to FileDatasource. The event status posted after syncFiles returns depends on
 * throwable as it stands at that moment.
 */
package com.alibaba.alimei.big.task.sync;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.api.SpaceApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FileDatasource;
import com.alibaba.alimei.big.db.datasource.FolderDatasource;
import com.alibaba.alimei.big.db.datasource.SpaceDatasource;
import com.alibaba.alimei.big.model.FolderModel;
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
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.response.SyncFileResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcFileService;

public class SyncFileTask extends AbsTask {
    private AlimeiSdkException throwable = null;
    private String projectId;

    public SyncFileTask(String projectId) {
        this.projectId = projectId;
    }

    @Override
    protected boolean execute() {
        String currentAccount = FrameworkFacade.getAccountApi().getDefaultAccountName();
        final EventMessage eventMessage = new EventMessage("big_SyncFile", currentAccount, 0);
        final EventBus eventCenter = FrameworkFacade.getSyncPolicy();
        eventCenter.postEvent(eventMessage);

        final UserAccountModel mAccount = FrameworkFacade.getDataStore().getAccountByName(currentAccount);
        if (mAccount == null) {
            // Unlike the note tasks, a missing account still makes execute return true.
            Log.v("spacemodel", "spacemodel=null");
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEvent(eventMessage);
            SDKLogger.e("Sync contact for a not exist account: " + currentAccount);
            return true;
        }

        final FileDatasource fileDatasource = DatasourceCenter.getFileDatasource();
        final RpcFileService fileService = AlimeiResfulApi.getFileService(currentAccount, false);

        SpaceApi spaceApi = AlimeiBig.getSpaceApi(currentAccount);
        SpaceModel spaceModel = null;
        try {
            // Any lookup failure is only logged. spaceModel stays null, and the request goes out
            // with an empty space id and no sync key.
            spaceModel = spaceApi.queryProjectSpaceByBizType(projectId, "FILE", false);
            if (spaceModel != null) {
                Log.v("spacemodel", "spacemodel=" + spaceModel.syncKey + " id=" + spaceModel.id + " projectId=" + projectId);
            }
        } catch (AlimeiSdkException e) {
            SDKLogger.e("SyncFileTask getSpacemodel exception=" + e.toString());
            e.printStackTrace();
        }
        FolderDatasource folderDatasource = DatasourceCenter.getFolderDatasource();

        FolderModel folderModel = null;
        try {
            // Takes element 0 of the query result. Any exception, including an empty list, is
            // printed and leaves folderModel null, which makes the scope id "".
            folderModel = folderDatasource.queryFolderByBizType(1, spaceModel != null ? spaceModel.spaceId : "", FrameworkFacade.getAccountApi().getDefaultUserAccount().getId()).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        V2SyncReqeustData data = new V2SyncReqeustData();
        // Kept final so the callback writes the result under the same space id the request used.
        final String spaceId = spaceModel != null ? spaceModel.spaceId : "";
        data.setSpaceId(spaceId);
        data.setDataScope(21);
        data.setScopeId(folderModel != null ? folderModel.folderId : "");
        // Asks for at most 20 items per request.
        data.setWindowSize(20);

        // With no space found, the request carries no sync key.
        if (spaceModel != null) {
            data.setSyncKey(spaceModel.syncKey);
        }


        fileService.syncFiles(data, new RpcCallback<SyncFileResult>() {
            @Override
            public void onPostExecute(SyncFileResult data) {

            }

            @Override
            public void onSuccess(SyncFileResult data) {
                // Keys are stored only for a non-null, successful result with at least one item.
                // An empty page leaves the stored sync key and load-more id as they were.
                if (data != null && data.isSuccess() && data.getItems() != null && data.getItems().size() > 0) {
                    SpaceDatasource spaceDatasource = DatasourceCenter.getSpaceDatasource();
                    // An empty projectId updates the user's FILE space record; otherwise the
                    // record for this project is updated.
                    if (TextUtils.isEmpty(projectId)) {
                        spaceDatasource.updateUserSpaceSyncKey(mAccount.getId(), "FILE", data.getSyncKey(), false);
                        spaceDatasource.updateUserLoadMoreId(mAccount.getId(), "FILE", data.getLoadMoreId());
                    } else {
                        spaceDatasource.updateProjectSpaceSyncKey(mAccount.getId(), projectId, "FILE", data.getSyncKey(), false);
                        spaceDatasource.updateProjectLoadMoreId(mAccount.getId(), projectId, "FILE", data.getLoadMoreId());
                    }
                }
                // Runs for every success response, including null or empty ones, and passes the
                // data through unchanged.
                fileDatasource.handleSyncFileResult(mAccount.getId(), spaceId, data, false);
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                // The error is only recorded here; the event is posted by execute after syncFiles
                // returns.
                throwable = AlimeiSdkException.buildSdkException(serviceException);
                SDKLogger.d("sync file service error--->>", serviceException);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                throwable = AlimeiSdkException.buildSdkException(networkException);
                SDKLogger.d("sync file network error--->>", networkException);
            }
        });
        // This reads throwable right after syncFiles returns. If the callback has not run yet,
        // throwable is still null and status 1 is posted.
        if (throwable != null) {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEvent(eventMessage);
        } else {
            eventMessage.status = 1;
            eventCenter.postEvent(eventMessage);
        }
        // The method returns true on every path.
        return true;
    }
}
