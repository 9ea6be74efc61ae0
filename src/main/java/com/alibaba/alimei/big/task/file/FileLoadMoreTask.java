/*
 * Loads the next page of a space's file folder for the default account and reports progress and
 * outcome on the event bus under "big_FileLoadMore". execute first posts a start event with status
 * 0. It then resolves the account, the FILE space for projectId and that space's folder, and
 * builds a sync request whose load-more cursor is the space's stored loadMoreId or, when that is
 * absent, the oldestItemId passed in. The RPC callback fills mResultModel on success or throwable
 * on failure. After the call returns, execute posts status 2 with the exception or status 1 with
 * mResultModel, and the server's new cursor is written back to the space record.
 */
package com.alibaba.alimei.big.task.file;

import android.text.TextUtils;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.api.SpaceApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FileDatasource;
import com.alibaba.alimei.big.db.datasource.FolderDatasource;
import com.alibaba.alimei.big.db.datasource.SpaceDatasource;
import com.alibaba.alimei.big.model.FileLoadMoreModel;
import com.alibaba.alimei.big.model.FileModel;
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

import java.util.List;

public class FileLoadMoreTask extends AbsTask {

    //异常记录
    private AlimeiSdkException throwable = null;

    //loadMore的文件封装体
    private FileLoadMoreModel mResultModel;

    /**
     * Project whose FILE space is paged; when null or empty, the returned cursor is saved to the
     * user-level record instead of a project record.
     */
    private String projectId = null;

    //当前请求id
    private String oldestItemId = null;

    /**
     * oldestItemId is only the fallback cursor, used when the stored space has no loadMoreId;
     * mResultModel is created here so onSuccess always has a target to fill.
     */
    public FileLoadMoreTask(String projectId, String oldestItemId) {
        this.projectId = projectId;
        this.oldestItemId = oldestItemId;
        mResultModel = new FileLoadMoreModel();
    }

    @Override
    protected boolean execute() {
        final String accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        // One message object is reused for every post of this run: status 0 at start, then 1 or 2
        // once the sync has finished.
        EventMessage eventMessage = new EventMessage("big_FileLoadMore", accountName, 0);

        EventBus eventCenter = FrameworkFacade.getSyncPolicy();
        eventCenter.postEvent(eventMessage);

        final UserAccountModel mAccount = FrameworkFacade.getDataStore().getAccountByName(accountName);
        // With no stored account the same message is posted again carrying AccountNotLogin, its
        // status still 0, and the task returns true without any network call.
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEvent(eventMessage);
            SDKLogger.e("load more file for a not exist account: " + accountName);
            return true;
        }


        final FileDatasource fileDatasource = DatasourceCenter.getFileDatasource();

        RpcFileService fileService = AlimeiResfulApi.getFileService(accountName, false);

        SpaceApi spaceApi = AlimeiBig.getSpaceApi(accountName);

        SpaceModel space = null;
        // A failed space lookup is only logged; space stays null and every later use falls back to
        // an empty spaceId and the constructor's oldestItemId.
        try {
            space = spaceApi.queryProjectSpaceByBizType(projectId, "FILE", false);
        } catch (AlimeiSdkException e) {
            e.printStackTrace();
            SDKLogger.d("FileLoadMoreTask getSpace exception = " + e.toString());
        }

        FolderModel folder = null;
        //获取文件folder
        FolderDatasource folderDatasource = DatasourceCenter.getFolderDatasource();
        try {
            // get(0) takes the first matching folder; an empty result or any other exception lands
            // in the catch and leaves folder null, so scopeId is sent as an empty string.
            folder = folderDatasource.queryFolderByBizType(1, space != null ? space.spaceId : "", FrameworkFacade.getAccountApi().getDefaultUserAccount().getId()).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogger.d("FileLoadMoreTask getFolderModel exception = " + e.toString());
        }

        final String spaceId = space != null ? space.spaceId : "";

        V2SyncReqeustData request = new V2SyncReqeustData();
        request.setSpaceId(spaceId);
        request.setDataScope(21);
        request.setScopeId(folder != null ? folder.folderId : "");
        request.setWindowSize(20);
        // The stored cursor wins: with space.loadMoreId "abc" and oldestItemId "xyz" the request
        // carries "abc", and "xyz" is sent only when space or its loadMoreId is null.
        request.setLoadMoreId((space != null && space.loadMoreId != null) ? space.loadMoreId : oldestItemId);

        // The outcome is read as soon as syncFiles returns, so the callback must have set
        // throwable or mResultModel by then for the final event to reflect it.
        fileService.syncFiles(request, new RpcCallback<SyncFileResult>() {
            @Override
            public void onPostExecute(SyncFileResult syncFileResult) {

            }

            @Override
            public void onSuccess(SyncFileResult syncFileResult) {
                if (syncFileResult != null) {
                    mResultModel.setSuccess(syncFileResult.isSuccess());
                    mResultModel.setMore(syncFileResult.isMore());
                    mResultModel.setOldestItemId(syncFileResult.getLoadMoreId());

                    SpaceDatasource spaceDatasource = DatasourceCenter.getSpaceDatasource();
                    // Only a non-empty cursor is persisted, so an empty one keeps the previous
                    // value; a non-empty projectId routes it to the project record, otherwise to
                    // the user record.
                    if (!TextUtils.isEmpty(syncFileResult.getLoadMoreId())) {
                        if (!TextUtils.isEmpty(projectId)) {
                            spaceDatasource.updateProjectLoadMoreId(mAccount.getId(), projectId, "FILE", syncFileResult.getLoadMoreId());
                        } else {
                            spaceDatasource.updateUserLoadMoreId(mAccount.getId(), "FILE", syncFileResult.getLoadMoreId());
                        }
                    }
                }
                // Runs even when syncFileResult is null, passing that null to
                // handleSyncFileResult; whatever list comes back becomes the page's file list.
                List<FileModel> list = fileDatasource.handleSyncFileResult(mAccount.getId(), spaceId, syncFileResult, true);
                mResultModel.setFileModels(list);
            }

            @Override
            public void onServiceException(ServiceException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("loadMore file service error--->>", e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("loadMore file network error--->>", e);
            }
        });

        // Without a recorded exception the event reports status 1 with mResultModel, which keeps
        // its initial values if onSuccess never ran.
        if (throwable != null) {  //网络请求异常
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEvent(eventMessage);
        } else {
            eventMessage.status = 1;
            eventMessage.data = mResultModel;
            eventCenter.postEvent(eventMessage);

        }
        return true;
    }

}
