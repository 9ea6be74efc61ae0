/*
 * Serves one account's file-space operations by pairing a local store of file rows with calls to a
 * remote space service. Each public method wraps its work in an AccountCheckRunnable run through
 * executeInAnAsyncTask. The handler receives the resolved account and an ApiResult. It then either
 * answers from SpaceDatasource directly, or maps local ids and paths to server item ids and sends
 * a request through AlimeiResfulApi. The RpcCallback writes a result or an exception into that
 * ApiResult, which reaches the caller's ResultCallback. After a server change succeeds, local rows
 * are updated, deleted or refetched to match, and transfers are handed to UploadFileCommand and
 * DownloadFileCommand.
 */
package com.alibaba.alimei.space.api.impl;

import android.net.Uri;
import android.text.TextUtils;

import app.log4.Logger2;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.ResultCallback.OperationStatus;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceAccountInfo;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCopyOrMoveFileResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCreateDirResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceDirFilesResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceFileInfo;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceFileInfoResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpacePermissionResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceRenameResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceSearchFilesResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceShareToResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceSharedToFilesResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.command.DownloadFileCommand;
import com.alibaba.alimei.space.command.UploadFileCommand;
import com.alibaba.alimei.space.datasource.SpaceDatasource;
import com.alibaba.alimei.space.datasource.SpaceDatasourceCenter;
import com.alibaba.alimei.space.db.table.Space;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.LoadFilesResultModel;
import com.alibaba.alimei.space.model.RetModel;
import com.alibaba.alimei.space.model.SearchFileModel;
import com.alibaba.alimei.space.model.ShareToResultModel;
import com.alibaba.alimei.space.model.SharedToFileModel;
import com.alibaba.alimei.space.model.SpaceInfoModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.alimei.space.utils.SpaceUtils;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util4.NetworkUtils2;

/**
 * Keeps no state of its own beyond the account name held by AbsApiImpl. Every call fetches the
 * shared datasource again from SpaceDatasourceCenter. Only listFilesFromServerInner is
 * synchronized, so server directory listings through one instance run one at a time while all
 * other operations can overlap.
 */
public class SpaceApiImpl extends AbsApiImpl implements SpaceApi {

    /**
     * Log tag used by every Logger2 warn and info call in this class.
     */
    private static final String TAG = "SpaceApiImpl";

    /**
     * The account name kept by the superclass is what getAccountName() hands to every
     * AccountCheckRunnable below, so each operation on this instance acts for that single account.
     */
    public SpaceApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * Returns null for a null info; otherwise copies used size and capacity and stamps the given
     * account key. For example, usedSize 300 and capacity 1000 for account key 7 give a model with
     * mUsedSize 300, mCapacitySize 1000 and mAccountKey 7.
     */
    private static SpaceInfoModel buildSpaceInfoModel(long accountKey, SpaceAccountInfo info) {
        if (info == null) {
            return null;
        }
        SpaceInfoModel spaceInfoModel = new SpaceInfoModel();
        spaceInfoModel.mUsedSize = info.usedSize;
        spaceInfoModel.mCapacitySize = info.capacity;
        spaceInfoModel.mAccountKey = accountKey;
        return spaceInfoModel;
    }

    /**
     * Queues a single upload: in the background task the account is resolved and createFileInner
     * records the file locally and starts its upload. The handler sets neither a result nor an
     * exception on apiResult, so nothing about the upload's own progress is reported through cb.
     */
    @Override
    public void createFile(
            final String target,
            final String parentPath,
            final String fileUri,
            ResultCallback<OperationStatus> cb
    ) {

        // The runnable is built with this instance's account name, and handleExecuteResult
        // receives the matching UserAccountModel used for ids and request routing.
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<OperationStatus> apiResult, UserAccountModel account) {
                SpaceApiImpl.this.createFileInner(
                        target,
                        parentPath,
                        fileUri,
                        account
                );
            }
        }, cb);
    }

    /**
     * A null or empty list returns at once, without scheduling work and without calling cb.
     * Otherwise all uris are handled one after another inside the same background task, each
     * getting its own local row and upload command, in list order.
     */
    @Override
    public void createFiles(final String target, final String parentPath, final List<String> fileUris, ResultCallback<OperationStatus> cb) {
        if (fileUris == null || fileUris.size() == 0) {
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<OperationStatus> apiResult, UserAccountModel account) {
                for (String fileUri : fileUris) {
                    SpaceApiImpl.this.createFileInner(
                            target,
                            parentPath,
                            fileUri,
                            account
                    );
                }

            }
        }, cb);
    }

    /**
     * Normalizes target and parent path the same way the other local lookups do, inserts the local
     * row first and only then starts the upload, because UploadFileCommand is given the new row's
     * mId to work on. A null row from insertFileSpace would make the mId read throw
     * NullPointerException.
     */
    private void createFileInner(
            String target,
            String parentPath,
            String fileUri,
            UserAccountModel account
    ) {
        target = SpaceUtils.getTarget(target);
        parentPath = SpaceUtils.getSpacePath(parentPath);
        Space space = SpaceDatasourceCenter.getSpaceDatasource().insertFileSpace(account.getId(), target, parentPath, fileUri, account.accountName);
        new UploadFileCommand(target, account.accountName, space.mId).executeCommand();
    }

    /**
     * Creating a directory needs the parent's server item id, looked up locally by normalized
     * target and path. Without it the call fails with SpaceNotFound and no request is sent. On
     * server success a matching local directory row is written under that parent, so local
     * listings show it without a refetch.
     */
    @Override
    public void createDir(final String target, final String parentPath, final String dirName, ResultCallback<Boolean> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, final UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                final String tempPath = SpaceUtils.getSpacePath(parentPath);
                final String parentItemId = SpaceDatasourceCenter.getSpaceDatasource()
                        .queryItemIdByPath(account.getId(), tempTarget, tempPath);
                if (TextUtils.isEmpty(parentItemId)) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }
                RpcCallback<SpaceCreateDirResult> rpcCallback = new RpcCallback<SpaceCreateDirResult>() {

                    @Override
                    public void onSuccess(SpaceCreateDirResult spaceCreateDirResult) {
                        // A null response body counts as failure, reported as false rather than an
                        // exception, and no local row is written.
                        if (spaceCreateDirResult == null) {
                            apiResult.result = false;
                            return;
                        }
                        // The new row's path is built from the raw parentPath, not the normalized
                        // tempPath: whatever SpaceUtils.getDirPath returns, plus dirName, plus
                        // File.separator, which is '/' on Android. If getDirPath gives '/docs/'
                        // and dirName is 'img', the stored path is '/docs/img/'.
                        String dirPath = SpaceUtils.getDirPath(parentPath) + dirName + File.separator;
                        String dirTarget = SpaceUtils.getTarget(target);
                        SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                        // The server-issued item id from the response links this local row to the
                        // new remote directory, and parentItemId ties it to the folder that was
                        // looked up; accountName fills two argument positions and nickName comes
                        // last.
                        spaceDatasource.createDir(
                                account.getId(),
                                dirTarget,
                                account.accountName,
                                parentItemId,
                                spaceCreateDirResult.getItemId(),
                                dirName,
                                dirPath,
                                account.accountName,
                                account.nickName
                        );
                        apiResult.result = true;
                    }

                    // Network and service failures become SDK exceptions on apiResult while result
                    // stays unset, so the caller sees an error rather than false.
                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    // Left empty: every outcome is recorded in onSuccess or the two exception
                    // callbacks.
                    @Override
                    public void onPostExecute(SpaceCreateDirResult spaceCreateDirResult) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // Requests use the HTTP form of the target from getHttpRequestTarget, while local
                // queries use getTarget; both are derived from the same caller-supplied target
                // string.
                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).createDir(httpRequestTarget, parentItemId, dirName, rpcCallback);
            }
        }, cb);
    }

    /**
     * Purely local: asks the datasource to create the root row when it is absent and reports its
     * boolean answer. Unlike most methods here, target and rootPath are passed as given, without
     * SpaceUtils normalization.
     */
    @Override
    public void createRootDirIfNotExisits(final String target, final String rootPath, ResultCallback<Boolean> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel account) {
                apiResult.result = SpaceDatasourceCenter.getSpaceDatasource().createRootDirIfNeed(account.getId(), target, rootPath);
            }
        }, cb);
    }

    /**
     * Clears this account's local space data and reports true only when the datasource's logout
     * returns a positive count. An account with nothing stored therefore yields false even though
     * nothing failed.
     */
    @Override
    public void logout(ResultCallback<Boolean> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel account) {
                apiResult.result = SpaceDatasourceCenter.getSpaceDatasource().logout(account.getId()) > 0;
            }
        }, cb);
    }

    /**
     * Looks up the server item id of local row id. A row without one fails with SpaceNotFound
     * before any request. On success the local row is rewritten under the item id the server
     * returns, which need not equal the old one, together with newName.
     */
    @Override
    public void rename(final String target, final long id, final String newName, ResultCallback<Boolean> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                final String oldItemId = spaceDatasource.queryItemIdById(id);
                if (TextUtils.isEmpty(oldItemId)) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }
                RpcCallback<SpaceRenameResult> rpcCallback = new RpcCallback<SpaceRenameResult>() {

                    @Override
                    public void onSuccess(SpaceRenameResult spaceRenameResult) {
                        // A null response is logged and reported as false; the local row keeps its
                        // old name and item id.
                        if (spaceRenameResult == null) {
                            Logger2.warn(TAG, "SpaceRenameResult is null");
                            apiResult.result = false;
                        } else {
                            String itemId = spaceRenameResult.getItemId();
                            // updateSpaceByItemId finds the row by oldItemId within this account
                            // and normalized target, swaps in the returned item id and new name,
                            // and its boolean becomes the result.
                            apiResult.result = spaceDatasource.updateSpaceByItemId(
                                    account.getId(),
                                    tempTarget,
                                    oldItemId,
                                    itemId,
                                    newName
                            );
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceRenameResult spaceRenameResult) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).rename(httpRequestTarget, oldItemId, newName, rpcCallback);

            }
        }, cb);
    }

    /**
     * Same flow as rename by id, but the old item id is found by path. The path is passed to the
     * lookup as given, without SpaceUtils.getSpacePath, so callers must supply it in the stored
     * form.
     */
    @Override
    public void rename(final String target, final String path, final String newName, ResultCallback<Boolean> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, final UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                final String oldItemId = spaceDatasource.queryItemIdByPath(account.getId(), tempTarget, path);
                if (TextUtils.isEmpty(oldItemId)) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }
                RpcCallback<SpaceRenameResult> rpcCallback = new RpcCallback<SpaceRenameResult>() {

                    @Override
                    public void onSuccess(SpaceRenameResult spaceRenameResult) {
                        if (spaceRenameResult == null) {
                            Logger2.warn(TAG, "SpaceRenameResult is null");
                            apiResult.result = false;
                        } else {
                            String itemId = spaceRenameResult.getItemId();
                            apiResult.result = spaceDatasource.updateSpaceByItemId(
                                    account.getId(),
                                    tempTarget,
                                    oldItemId,
                                    itemId,
                                    newName
                            );
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceRenameResult spaceRenameResult) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).rename(httpRequestTarget, oldItemId, newName, rpcCallback);
            }
        }, cb);
    }

    /**
     * Null or empty ids are answered immediately through cb with an empty list, without a
     * background task. Otherwise each id gets its own RetModel filled by deleteFileByIdInner. The
     * list keeps input order with one entry per id, duplicates included, and per-item failures sit
     * inside the RetModels rather than on apiResult.exception.
     */
    @Override
    public void deleteFileByIds(final String target, final List<Long> ids, ResultCallback<List<RetModel>> cb) {
        if (ids == null || ids.isEmpty()) {
            if (cb != null) {
                cb.onSuccess(new ArrayList<RetModel>(0));
            }
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<List<RetModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<List<RetModel>> apiResult, UserAccountModel account) {
                List<RetModel> fileIdList = new ArrayList<RetModel>(ids.size());
                for (Long id : ids) {
                    RetModel mRetModel = new RetModel(id);
                    SpaceApiImpl.this.deleteFileByIdInner(target, id, account, mRetModel);
                    fileIdList.add(mRetModel);
                }
                apiResult.result = fileIdList;
            }
        }, cb);
    }

    /**
     * Single-id form of deleteFileByIds; the RetModel carrying success or the exception is the
     * result.
     */
    @Override
    public void deleteFileById(final String target, final long id, ResultCallback<RetModel> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<RetModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<RetModel> apiResult, UserAccountModel account) {
                RetModel mRetModel = new RetModel(id);
                SpaceApiImpl.this.deleteFileByIdInner(target, id, account, mRetModel);
                apiResult.result = mRetModel;
            }
        }, cb);
    }

    /**
     * Chooses between a local-only delete and a server delete. A row with no server item id is
     * handled entirely on the device. A row with an item id goes to deleteFileByItemIdInner. The
     * outcome is written into retModel rather than returned.
     */
    private void deleteFileByIdInner(String target, long id, UserAccountModel account, RetModel retModel) {
        final String tempTarget = SpaceUtils.getTarget(target);
        final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
        String oldItemId = spaceDatasource.queryItemIdById(id);
        if (TextUtils.isEmpty(oldItemId)) {
            // Only positive ids are touched; for id 0 or below nothing is deleted, yet success is
            // still reported. stopUploadFileInner looks the row up by id, so it must run before
            // deleteSpaceById or it would find no row and cancel nothing.
            if (id > 0) {
                SpaceApiImpl.this.stopUploadFileInner(account.getId(), account.accountName, id);
                // 本地存在的space
                spaceDatasource.deleteSpaceById(account.getId(), tempTarget, id);
            }
            retModel.setSuccess(true);
            return;
        }
        deleteFileByItemIdInner(target, oldItemId, account, retModel);
    }

    /**
     * Deletes on the server by item id and removes the local row only after the server confirms.
     * An empty itemId counts as success with no request sent.
     */
    private void deleteFileByItemIdInner(String target, String itemId, UserAccountModel account, RetModel retModel) {
        final String tempTarget = SpaceUtils.getTarget(target);
        final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
        if (TextUtils.isEmpty(itemId)) {
            retModel.setSuccess(true);
            return;
        }
        RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {

            @Override
            public void onPostExecute(Boolean result) {

            }

            @Override
            public void onSuccess(Boolean result) {
                boolean isLocalDeleted = false;
                // Boolean.TRUE == result compares references, so it holds when the service passes
                // the shared Boolean.TRUE instance, which autoboxing of true produces. A null or
                // false result leaves success false with no exception set.
                if (Boolean.TRUE == result) {
                    isLocalDeleted = spaceDatasource.deleteSpaceByItemId(account.getId(), tempTarget, itemId);
                }
                retModel.setSuccess(isLocalDeleted);
            }

            @Override
            public void onServiceException(ServiceException e) {
                // the server no longer has the item, so only the local copy is removed
                if (251658250 == e.getResultCode()) {
                    boolean isLocalDeleted = spaceDatasource.deleteSpaceByItemId(account.getId(), tempTarget, itemId);
                    retModel.setSuccess(isLocalDeleted);
                } else {
                    retModel.setException(AlimeiSdkException.buildSdkException(e));
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // On a network failure the local row is kept and the exception recorded on the
                // RetModel.
                retModel.setException(AlimeiSdkException.buildSdkException(e));
            }
        };

        String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
        AlimeiResfulApi.getSpaceService(account.accountName, false).deleteFile(httpRequestTarget, itemId, rpcCallback);
    }

    /**
     * Resolves the normalized path to a local row and then deletes it locally or on the server.
     * Compared with deleteFileByIdInner, no upload is stopped, and a missing row is reported as a
     * failure rather than as success.
     */
    @Override
    public void deleteFileByPath(final String target, final String path, ResultCallback<RetModel> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<RetModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<RetModel> apiResult, final UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                final String tempPath = SpaceUtils.getSpacePath(path);
                SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                Space space = spaceDatasource.querySpaceByPath(account.getId(), tempTarget, tempPath);
                // With no row, the result is a RetModel with id -1, success false and an exception
                // built from a ServiceException with code 2 and an empty message.
                // apiResult.exception itself stays unset, so the failure travels inside the
                // result.
                if (space == null) {
                    RetModel retModel = new RetModel(-1L);
                    retModel.setSuccess(false);
                    retModel.setException(AlimeiSdkException.buildSdkException(
                            new ServiceException(2, "")));
                    apiResult.result = retModel;
                    return;
                }
                final RetModel retModel = new RetModel(space.mId);
                final String itemId = space.mItemId;
                // A row without an item id exists only on the device and is removed without a
                // request.
                if (TextUtils.isEmpty(itemId)) {
                    // 本地存在的space
                    spaceDatasource.deleteSpaceById(account.getId(), tempTarget, space.mId);
                    retModel.setSuccess(true);
                    apiResult.result = retModel;
                    return;
                }
                // The RetModel is placed on apiResult before the request. The callback holds the
                // same final object and fills in success or the exception on what the caller
                // receives.
                apiResult.result = retModel;

                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean result) {
                        boolean isLocalDeleted = false;
                        if (Boolean.TRUE == result) {
                            isLocalDeleted = spaceDatasource.deleteSpaceByItemId(account.getId(), tempTarget, itemId);
                        }
                        retModel.setSuccess(isLocalDeleted);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        retModel.setException(AlimeiSdkException.buildSdkException(e));
                    }

                    @Override
                    public void onPostExecute(Boolean result) {
                    }

                    // Every service error is recorded here; there is no result code that falls
                    // back to a local-only delete as in deleteFileByItemIdInner.
                    @Override
                    public void onServiceException(ServiceException e) {
                        retModel.setException(AlimeiSdkException.buildSdkException(e));
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).deleteFile(httpRequestTarget, itemId, rpcCallback);
            }
        }, cb);
    }

    /**
     * A null or empty list is answered at once with an empty list. A FileModel with a positive
     * local id takes the id path, which may remove a purely local row and stop its upload. Any
     * other FileModel is deleted by its mItemId. Result order matches input order.
     */
    @Override
    public void deleteFiles(final String target, final List<FileModel> fileModels, ResultCallback<List<RetModel>> cb) {
        if (fileModels == null || fileModels.isEmpty()) {
            if (cb != null) {
                cb.onSuccess(new ArrayList<RetModel>(0));
            }
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<List<RetModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<List<RetModel>> apiResult, UserAccountModel account) {
                List<RetModel> fileIdList = new ArrayList<RetModel>(fileModels.size());
                RetModel retModel;
                for (FileModel fileModel : fileModels) {
                    if (fileModel.getId() > 0) {
                        retModel = new RetModel(fileModel.getId());
                        SpaceApiImpl.this.deleteFileByIdInner(target, fileModel.getId(), account, retModel);
                    } else {
                        retModel = new RetModel(fileModel.mItemId);
                        SpaceApiImpl.this.deleteFileByItemIdInner(target, fileModel.mItemId, account, retModel);
                    }
                    fileIdList.add(retModel);
                }
                apiResult.result = fileIdList;
            }
        }, cb);
    }

    /**
     * Reads the model for local id straight from the datasource; target is not used.
     */
    @Override
    public void queryFileModel(final String target, final long id, ResultCallback<FileModel> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<FileModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<FileModel> apiResult, UserAccountModel account) {
                apiResult.result = SpaceDatasourceCenter.getSpaceDatasource().queryFileModel(id);
            }
        }, cb);
    }

    /**
     * Copies several paths into one target directory on the server. Source paths are normalized
     * and mapped to item ids, while the target path is looked up as given. Either lookup failing
     * gives SpaceNotFound with no request sent. The single boolean result is true only if the
     * server reports no failed item ids.
     */
    @Override
    public void copyFileByPath(final String target, final List<String> srcPathList, final String targetPath, ResultCallback<Boolean> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();

                final ArrayList<String> tempPathList = new ArrayList<String>(srcPathList.size());
                for (String srcPath : srcPathList) {
                    tempPathList.add(SpaceUtils.getSpacePath(srcPath));
                }
                // Only a null or empty list is rejected below; whatever ids the datasource returns
                // are sent as they are.
                final List<String> srcItemList = spaceDatasource.queryItemIdsByPaths(account.getId(), tempTarget, tempPathList);
                final String targetItemId = spaceDatasource.queryItemIdByPath(account.getId(), tempTarget, targetPath);
                if (srcItemList == null || srcItemList.isEmpty()) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                if (TextUtils.isEmpty(targetItemId)) {
                    Logger2.warn(TAG, "targetItemId not found");
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                RpcCallback<SpaceCopyOrMoveFileResult> rpcCallback = new RpcCallback<SpaceCopyOrMoveFileResult>() {

                    @Override
                    public void onSuccess(SpaceCopyOrMoveFileResult spaceCopyOrMoveFileResult) {
                        if (spaceCopyOrMoveFileResult != null) {
                            // 服务端处理失败的情况
                            List<String> failedItemIds = spaceCopyOrMoveFileResult.getFailedItemIdList();
                            if (failedItemIds != null && !failedItemIds.isEmpty()) {
                                Logger2.info(TAG, "copy file failedItemIds is not empty, failedItemIds: " + failedItemIds);
                                apiResult.result = false;
                            } else {
                                apiResult.result = true;
                            }
                        } else {
                            apiResult.result = false;
                        }
                        // After any success callback, including a null body, the target directory
                        // is refetched from the server with no callback so the copies appear
                        // locally. This does not run on network or service exceptions.
                        SpaceApiImpl.this.listFilesFromServer(target, targetPath, null);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceCopyOrMoveFileResult spaceCopyOrMoveFileResult) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                // account.masterAccount is sent as the second argument and true as the third; the
                // move methods send false in that position.
                String dirPath = account.masterAccount;
                AlimeiResfulApi.getSpaceService(account.accountName, false).copyOrMoveFile(
                        httpRequestTarget,
                        dirPath,
                        true,
                        srcItemList,
                        targetItemId,
                        rpcCallback
                );
            }
        }, cb);
    }

    /**
     * Copies by local id with one result per id. queryItemIdsByIds fills outputIdMap with local id
     * to item id pairs, which later translate server failures back to local ids. An unknown target
     * path does not fail: the raw targetPath is sent as the target item id instead.
     */
    @Override
    public void copyFileById(final String target, final List<Long> fileIds, final String targetPath, ResultCallback<List<RetModel>> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<RetModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<List<RetModel>> apiResult, final UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                final HashMap<Long, String> outputIdMap = new HashMap<Long, String>(fileIds.size());
                final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                final List<String> itemIdList = spaceDatasource.queryItemIdsByIds(account.getId(), tempTarget, fileIds, outputIdMap);
                String targetItemId = spaceDatasource.queryItemIdByPath(account.getId(), tempTarget, targetPath);
                if (itemIdList == null || itemIdList.isEmpty()) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                if (TextUtils.isEmpty(targetItemId)) {
                    targetItemId = targetPath;
                    Logger2.warn(TAG, "targetItemId not found");
                }

                RpcCallback<SpaceCopyOrMoveFileResult> rpcCallback = new RpcCallback<SpaceCopyOrMoveFileResult>() {

                    @Override
                    public void onSuccess(SpaceCopyOrMoveFileResult spaceCopyOrMoveFileResult) {
                        if (spaceCopyOrMoveFileResult != null) {
                            // Reverses outputIdMap into item id to local id, skipping empty item
                            // ids, so failure entries keyed by item id can be matched to the
                            // caller's ids.
                            HashMap<String, Long> itemIdMap = new HashMap<String, Long>(outputIdMap.size());
                            for (Map.Entry<Long, String> entry : outputIdMap.entrySet()) {
                                Long localId = entry.getKey();
                                String itemId = entry.getValue();
                                if (!TextUtils.isEmpty(itemId)) {
                                    itemIdMap.put(itemId, localId);
                                }
                            }

                            HashMap<Long, RetModel> failedItemModelMap = new HashMap<Long, RetModel>(fileIds.size());
                            List<SpaceCopyOrMoveFileResult.FailedItemMap> failedItemId2ErrorCodeList = spaceCopyOrMoveFileResult.getFailedItemId2ErrorCodeList();
                            if (failedItemId2ErrorCodeList != null && !failedItemId2ErrorCodeList.isEmpty()) {
                                // Each failure entry becomes a failed RetModel whose exception
                                // wraps a ServiceException with the reported code. codeStr must be
                                // a decimal integer string, or Integer.valueOf throws
                                // NumberFormatException.
                                for (SpaceCopyOrMoveFileResult.FailedItemMap failedItemId2ErrorCode : failedItemId2ErrorCodeList) {
                                    String itemId = failedItemId2ErrorCode.getKey();
                                    String codeStr = failedItemId2ErrorCode.getVal();
                                    Long localId = itemIdMap.get(itemId);
                                    RetModel retModel = new RetModel(localId);
                                    retModel.setSuccess(false);
                                    retModel.setException(
                                            AlimeiSdkException.buildSdkException(new ServiceException(Integer.valueOf(codeStr), ""))
                                    );
                                    failedItemModelMap.put(localId, retModel);
                                }
                            }
                            // Builds one RetModel per requested id in request order: failed ids
                            // reuse their failure entry, and every other id is marked successful,
                            // including any the server never reported on. For ids [5, 9] with item
                            // ids {5: a, 9: b} and failure (b, 7), the list is [5 success, 9
                            // failed with code 7].
                            List<RetModel> retModelList = new ArrayList<RetModel>(fileIds.size());
                            for (Long fileId : fileIds) {
                                if (failedItemModelMap.containsKey(fileId)) {
                                    retModelList.add(failedItemModelMap.get(fileId));
                                } else {
                                    RetModel retModel = new RetModel(fileId);
                                    retModel.setSuccess(true);
                                    retModelList.add(retModel);
                                }

                            }
                            apiResult.result = retModelList;
                        } else {
                            // A null response gives a null result, not an exception, and the
                            // target refetch still follows.
                            apiResult.result = null;
                        }
                        SpaceApiImpl.this.listFilesFromServer(target, targetPath, null);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceCopyOrMoveFileResult spaceCopyOrMoveFileResult) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                String dirPath = account.masterAccount;
                AlimeiResfulApi.getSpaceService(account.accountName, false).copyOrMoveFile(
                        httpRequestTarget,
                        dirPath,
                        true,
                        itemIdList,
                        targetItemId,
                        rpcCallback
                );
            }
        }, cb);
    }

    /**
     * A null or empty source list fails with DentryParamError. Sources already in the target are
     * filtered out first, and if none are left the call reports true without a request. A missing
     * target item id falls back to the raw targetPath, as in copyFileById.
     */
    @Override
    public void moveFileByPath(final String target, final List<String> srcPathList, final String targetPath, ResultCallback<Boolean> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, final UserAccountModel account) {
                if (srcPathList == null || srcPathList.isEmpty()) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.DentryParamError);
                    return;
                }
                final String tempTarget = SpaceUtils.getTarget(target);
                ArrayList<String> tempPathList = new ArrayList<String>(srcPathList.size());
                for (String srcPath : srcPathList) {
                    tempPathList.add(SpaceUtils.getSpacePath(srcPath));
                }
                final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                final List<String> itemIdList = spaceDatasource.queryItemIdsByPaths(account.getId(), tempTarget, tempPathList);
                String targetItemId = spaceDatasource.queryItemIdByPath(account.getId(), tempTarget, targetPath);
                if (itemIdList == null || itemIdList.isEmpty()) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                if (TextUtils.isEmpty(targetItemId)) {
                    Logger2.warn(TAG, "targetItemId not found");
                    targetItemId = targetPath;
                }

                // queryItemIdsNotInTarget drops the items the datasource already places under
                // targetItemId; only the remainder is sent and later relocated locally.
                final List<String> realItemIdList = spaceDatasource.queryItemIdsNotInTarget(account.getId(), tempTarget, itemIdList, targetItemId);
                if (realItemIdList == null || realItemIdList.isEmpty()) {
                    apiResult.result = true;
                    return;
                }

                RpcCallback<SpaceCopyOrMoveFileResult> rpcCallback = new RpcCallback<SpaceCopyOrMoveFileResult>() {

                    @Override
                    public void onSuccess(SpaceCopyOrMoveFileResult spaceCopyOrMoveFileResult) {
                        if (spaceCopyOrMoveFileResult != null) {
                            List<String> failedItemIds = spaceCopyOrMoveFileResult.getFailedItemIdList();
                            // Local rows are moved to targetPath only for items the server
                            // accepted. Failed ids are removed from realItemIdList first, which
                            // mutates the list the datasource returned, so that list must be
                            // modifiable.
                            if (failedItemIds == null || failedItemIds.isEmpty()) {
                                Logger2.info(TAG, "move file failedItemIds is null");
                                apiResult.result = spaceDatasource.handleMoveToPath(account.getId(), tempTarget, realItemIdList, targetPath);
                            } else {
                                Logger2.info(TAG, "move file failedItemIds is not empty, failedItemIds: " + failedItemIds);
                                for (String failedItemId : failedItemIds) {
                                    realItemIdList.remove(failedItemId);
                                }
                                apiResult.result = spaceDatasource.handleMoveToPath(account.getId(), tempTarget, realItemIdList, targetPath);
                            }
                        } else {
                            // A null response reports false with no local change. Unlike the copy
                            // methods and moveFileById, no server refetch follows here; local rows
                            // are moved by handleMoveToPath alone.
                            apiResult.result = false;
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceCopyOrMoveFileResult spaceCopyOrMoveFileResult) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                String dirPath = account.masterAccount;
                AlimeiResfulApi.getSpaceService(account.accountName, false).copyOrMoveFile(
                        httpRequestTarget,
                        dirPath,
                        false,
                        realItemIdList,
                        targetItemId,
                        rpcCallback
                );
            }
        }, cb);
    }

    /**
     * Moves by local id with one result per id. Empty input fails with DentryParamError, and
     * missing sources or a missing target item id fail with SpaceNotFound. When every source is
     * already in the target, each requested id is reported as successful without a request.
     */
    @Override
    public void moveFileById(
            final String target,
            final List<Long> fileIds,
            final String targetPath,
            ResultCallback<List<RetModel>> cb
    ) {

        executeInAnAsyncTask(new AccountCheckRunnable<List<RetModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<List<RetModel>> apiResult, final UserAccountModel account) {
                if (fileIds == null || fileIds.isEmpty()) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.DentryParamError);
                    return;
                }

                final String tempTarget = SpaceUtils.getTarget(target);
                SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                HashMap<Long, String> outputIdMap = new HashMap<Long, String>(fileIds.size());
                final List<String> itemIdList = spaceDatasource.queryItemIdsByIds(
                        account.getId(),
                        tempTarget,
                        fileIds,
                        outputIdMap
                );

                final String targetItemId = spaceDatasource.queryItemIdByPath(
                        account.getId(),
                        tempTarget,
                        targetPath
                );

                if (itemIdList == null || itemIdList.isEmpty()) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                if (TextUtils.isEmpty(targetItemId)) {
                    Logger2.warn(TAG, "targetItemId not found");
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNotFound);
                    return;
                }

                final List<String> realItemIdList = spaceDatasource.queryItemIdsNotInTarget(account.getId(), tempTarget, itemIdList, targetItemId);
                if (realItemIdList == null || realItemIdList.isEmpty()) {
                    List<RetModel> retModelList = new ArrayList<RetModel>(fileIds.size());
                    for (Long fileId : fileIds) {
                        RetModel retModel = new RetModel(fileId);
                        retModel.setSuccess(true);
                        retModelList.add(retModel);
                    }
                    apiResult.result = retModelList;
                    return;
                }
                RpcCallback<SpaceCopyOrMoveFileResult> rpcCallback = new RpcCallback<SpaceCopyOrMoveFileResult>() {

                    @Override
                    public void onSuccess(SpaceCopyOrMoveFileResult spaceCopyOrMoveFileResult) {
                        if (spaceCopyOrMoveFileResult != null) {
                            // Same reverse mapping as in copyFileById, turning server item ids
                            // back into the caller's local ids.
                            HashMap<String, Long> itemIdMap = new HashMap<String, Long>(outputIdMap.size());
                            for (Map.Entry<Long, String> entry : outputIdMap.entrySet()) {
                                Long localId = entry.getKey();
                                String itemId = entry.getValue();
                                if (!TextUtils.isEmpty(itemId)) {
                                    itemIdMap.put(itemId, localId);
                                }
                            }

                            HashMap<Long, RetModel> failedItemModelMap = new HashMap<Long, RetModel>(fileIds.size());
                            List<SpaceCopyOrMoveFileResult.FailedItemMap> failedItemId2ErrorCodeList = spaceCopyOrMoveFileResult.getFailedItemId2ErrorCodeList();
                            if (failedItemId2ErrorCodeList != null && !failedItemId2ErrorCodeList.isEmpty()) {
                                for (SpaceCopyOrMoveFileResult.FailedItemMap failedItemId2ErrorCode : failedItemId2ErrorCodeList) {
                                    String itemId = failedItemId2ErrorCode.getKey();
                                    String codeStr = failedItemId2ErrorCode.getVal();
                                    Long localId = itemIdMap.get(itemId);
                                    RetModel retModel = new RetModel(localId);
                                    retModel.setSuccess(false);
                                    retModel.setException(
                                            AlimeiSdkException.buildSdkException(new ServiceException(Integer.valueOf(codeStr), ""))
                                    );
                                    failedItemModelMap.put(localId, retModel);
                                    // Failed item ids are also dropped from realItemIdList, so
                                    // handleMoveToPath below relocates only the items the server
                                    // moved.
                                    realItemIdList.remove(itemId);
                                }
                            }

                            List<RetModel> retModelList = new ArrayList<RetModel>(fileIds.size());
                            for (Long fileId : fileIds) {
                                if (failedItemModelMap.containsKey(fileId)) {
                                    retModelList.add(failedItemModelMap.get(fileId));
                                } else {
                                    RetModel retModel = new RetModel(fileId);
                                    retModel.setSuccess(true);
                                    retModelList.add(retModel);
                                }

                            }
                            // handleMoveToPath's return value is ignored; the per-id list is the
                            // result, and a refetch of targetPath follows so local rows match the
                            // server.
                            spaceDatasource.handleMoveToPath(account.getId(), tempTarget, realItemIdList, targetPath);
                            apiResult.result = retModelList;
                        } else {
                            // A null response gives a null result, yet the target directory is
                            // still refetched.
                            apiResult.result = null;
                        }
                        SpaceApiImpl.this.listFilesFromServer(target, targetPath, null);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceCopyOrMoveFileResult spaceCopyOrMoveFileResult) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                String dirPath = account.masterAccount;
                AlimeiResfulApi.getSpaceService(account.accountName, false).copyOrMoveFile(
                        httpRequestTarget,
                        dirPath,
                        false,
                        realItemIdList,
                        targetItemId,
                        rpcCallback
                );
            }
        }, cb);
    }

    /**
     * Fetches one page of a directory from the server; the work is done by
     * listFilesFromServerInner. Copy and move also call this with a null callback to refresh a
     * target folder.
     */
    @Override
    public void listFilesFromServer(
            final String target,
            final String path,
            ResultCallback<LoadFilesResultModel> cb
    ) {

        executeInAnAsyncTask(new AccountCheckRunnable<LoadFilesResultModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<LoadFilesResultModel> apiResult, UserAccountModel account) {
                SpaceApiImpl.this.listFilesFromServerInner(account, target, path, apiResult);
            }
        }, cb);
    }

    /**
     * Synchronized on this instance, so overlapping refreshes run one at a time and each sees the
     * child count the previous one left. The path is used as given and must be stored locally or
     * be the root. A file path or unknown path only logs a warning and leaves apiResult untouched.
     */
    private synchronized void listFilesFromServerInner(
            final UserAccountModel account,
            final String target,
            final String path,
            final ApiResult<LoadFilesResultModel> apiResult
    ) {
        final String tempTarget = SpaceUtils.getTarget(target);
        final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
        Space space = spaceDatasource.querySpaceByPath(account.getId(), tempTarget, path);
        boolean isRootPath = SpaceUtils.isRootPath(path);
        if (isRootPath || space != null) {
            if (space != null && space.isFile()) {
                Logger2.warn(TAG, "File can not list files for path: " + path);
                return;
            }
            final String rootItemId = SpaceUtils.getRootItemId(path);
            // For a stored folder its own item id is listed; when no row exists, only the root
            // path reaches here and the item id is derived from the path by
            // SpaceUtils.getRootItemId.
            final String itemId = space != null ? space.mItemId : isRootPath ? rootItemId : space.mItemId;
            // The row's mVersion, or null when there is no row, is sent with the request alongside
            // the item id.
            final String currentItemId = space == null ? null : space.mVersion;
            // The paging offset is the number of children already stored under itemId, so each
            // call asks for the next 20 after what is cached. With 40 cached children the request
            // is offset 40, limit 20.
            final int offset = spaceDatasource.queryChildCountByItemId(account.getId(), tempTarget, itemId);

            RpcCallback<SpaceDirFilesResult> rpcCallback = new RpcCallback<SpaceDirFilesResult>() {

                @Override
                public void onPostExecute(SpaceDirFilesResult result) {
                }

                @Override
                public void onSuccess(SpaceDirFilesResult spaceDirFilesResult) {
                    // A null body leaves apiResult without a result or exception.
                    if (spaceDirFilesResult == null) {
                        return;
                    }
                    LoadFilesResultModel loadFileResultModel = spaceDatasource.handleListDirFilesResult(account.getId(), tempTarget, itemId, isRootPath, spaceDirFilesResult);
                    // With the request limit of 20, a return size of 20 sets hasMore to true and a
                    // return size of 7 sets it to false.
                    int size = spaceDirFilesResult.getReturnSize();
                    if (loadFileResultModel != null) {
                        // a full page means more entries may follow
                        loadFileResultModel.setHasMore(size >= 20);
                    }
                    // When dirChanged is set the method calls itself again, recomputing version
                    // and offset from local rows. The model just built is dropped and the result
                    // comes from the repeated call. This continues for as long as the server keeps
                    // reporting a change.
                    if (spaceDirFilesResult.dirChanged) {
                        SpaceApiImpl.this.listFilesFromServerInner(account, target, path, apiResult);
                    } else {
                        apiResult.result = loadFileResultModel;
                    }
                }

                @Override
                public void onServiceException(ServiceException e) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(e);
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    apiResult.exception = AlimeiSdkException.buildSdkException(e);
                }


            };

            String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
            AlimeiResfulApi.getSpaceService(account.accountName, false).listDirFiles(httpRequestTarget, currentItemId, itemId, offset, 20, rpcCallback);
        } else {
            Logger2.warn(TAG, "Can not find fileModel for path: " + path);
        }
    }

    /**
     * Answers only from local storage: returns the stored children of the normalized path without
     * contacting the server, the same query queryLocalFiles makes.
     */
    @Override
    public void listFiles(final String target, final String path, ResultCallback<List<FileModel>> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<FileModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<List<FileModel>> apiResult, UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                final String tempPath = SpaceUtils.getSpacePath(path);
                apiResult.result = SpaceDatasourceCenter.getSpaceDatasource().queryLocalFiles(account.getId(), tempTarget, tempPath);
            }
        }, cb);
    }

    /**
     * Pages through items shared to this account on the server. Items are converted with
     * buildFileModel but not stored locally. Service code 1144 is reported as
     * SDKError.SpaceNOPermission, and other codes as the service exception itself.
     */
    @Override
    public void listSharedToFiles(String target, int offset, int limit, ResultCallback<SharedToFileModel> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<SharedToFileModel>(getAccountName()){

            @Override
            public void handleExecuteResult(final ApiResult<SharedToFileModel> apiResult, final UserAccountModel account) {
                RpcCallback<SpaceSharedToFilesResult> rpcCallback = new RpcCallback<SpaceSharedToFilesResult>(){

                    @Override
                    public void onSuccess(SpaceSharedToFilesResult result) {
                        // A null body leaves apiResult unset; an empty item list still yields a
                        // model carrying the total count.
                        if (result != null) {
                            SharedToFileModel sharedToFileModel = new SharedToFileModel();
                            // The server total is narrowed with an int cast before it is stored on
                            // the model.
                            sharedToFileModel.setTotalCount((int) result.getTotalItemCnt());
                            List<SpaceFileInfo> itemInfos = result.getItemInfos();
                            String tempTarget = SpaceUtils.getTarget(target);
                            if (itemInfos != null && itemInfos.size() > 0) {
                                for (SpaceFileInfo spaceFileInfo : itemInfos) {
                                    sharedToFileModel.add(buildFileModel(spaceFileInfo, tempTarget, account.getId()));
                                }
                            }
                            apiResult.result = sharedToFileModel;
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        if(1144 == e.getResultCode()){
                            apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNOPermission);
                        }else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceSharedToFilesResult result) {
                    }
                };
                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).listSharedToFiles(httpRequestTarget, offset, limit, rpcCallback);
            }
        }, cb);
    }

    /**
     * Local query of the stored children under the normalized path; no server request.
     */
    @Override
    public void queryLocalFiles(final String target, final String path, ResultCallback<List<FileModel>> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<FileModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<List<FileModel>> apiResult, UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                final String tempPath = SpaceUtils.getSpacePath(path);
                apiResult.result = SpaceDatasourceCenter.getSpaceDatasource().queryLocalFiles(account.getId(), tempTarget, tempPath);
            }
        }, cb);
    }

    /**
     * Restarts the upload of local row id. Its status is set to 2 before an UploadFileCommand runs
     * for it, and the row's own mTarget is used rather than a caller target. A missing row is
     * still reported as success.
     */
    @Override
    public void startUploadFile(final long id, ResultCallback<OperationStatus> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<OperationStatus> apiResult, UserAccountModel account) {
                SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                Space space = spaceDatasource.querySpaceById(id);
                if (space == null) {
                    apiResult.result = OperationStatus.success();
                    return;
                }
                final String target = space.mTarget;
                spaceDatasource.updateStatus(account.getId(), target, space.mId, 2);
                new UploadFileCommand(target, account.accountName, space.mId).executeCommand();
                apiResult.result = OperationStatus.success();
            }
        }, cb);
    }

    /**
     * Delegates to stopUploadFileInner and ignores its boolean; the handler sets no result whether
     * or not the row existed.
     */
    @Override
    public void stopUploadFile(final long id, ResultCallback<OperationStatus> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<OperationStatus> apiResult, UserAccountModel account) {
                SpaceApiImpl.this.stopUploadFileInner(account.getId(), account.accountName, id);
            }
        }, cb);
    }

    /**
     * Marks row id with status 3 and cancels its UploadFileCommand. The command is built from the
     * same target, account name and row id that createFileInner and startUploadFile use. Returns
     * false only when no row exists.
     */
    private boolean stopUploadFileInner(long accountId, String accountName, long id) {
        SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
        Space space = spaceDatasource.querySpaceById(id);
        if (space == null) {
            return false;
        }
        spaceDatasource.updateStatus(accountId, space.mTarget, space.mId, 3);
        new UploadFileCommand(space.mTarget, accountName, space.mId).cancelCommand();
        return true;
    }

    /**
     * Starts a DownloadFileCommand keyed by account name, the row's target and its server item id.
     * No status is written here, unlike startUploadFile, and a missing row counts as success.
     */
    @Override
    public void startDownloadFile(final long id, ResultCallback<OperationStatus> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<OperationStatus> apiResult, UserAccountModel account) {
                SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                Space space = spaceDatasource.querySpaceById(id);
                if (space == null) {
                    apiResult.result = OperationStatus.success();
                    return;
                }
                final String fromAccountName = account.accountName;
                new DownloadFileCommand(fromAccountName, space.mTarget, space.mItemId).executeCommand();
                apiResult.result = OperationStatus.success();
            }
        }, cb);
    }

    /**
     * Sets status 8 on the row and cancels the matching DownloadFileCommand. The status update
     * uses the row's own mAccountKey, while the command is built with the current account's name.
     */
    @Override
    public void stopDownloadFile(final long id, ResultCallback<OperationStatus> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<OperationStatus> apiResult, UserAccountModel account) {
                SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                Space space = spaceDatasource.querySpaceById(id);
                if (space == null) {
                    apiResult.result = OperationStatus.success();
                    return;
                }
                spaceDatasource.updateStatus(space.mAccountKey, space.mTarget, space.mId, 8);
                new DownloadFileCommand(account.accountName, space.mTarget, space.mItemId).cancelCommand();
                apiResult.result = OperationStatus.success();
            }
        }, cb);
    }

    /**
     * Answers whether a complete copy of the item exists on the device by comparing a file's
     * length with the stored size. A row not found by target and item id gives false.
     */
    @Override
    public void hasFileDownload(final String target, final String itemId, ResultCallback<Boolean> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel account) {
                SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                String tempTarget = SpaceUtils.getTarget(target);
                Space space = spaceDatasource.querySpaceByItemId(account.getId(), tempTarget, itemId);
                if (space == null) {
                    apiResult.result = Boolean.FALSE;
                    return;
                }
                // origin 1: the file lives at its local content uri
                if (1 == space.mOrigin) {
                    String localUri = space.mContentUri;
                    if (TextUtils.isEmpty(localUri)) {
                        apiResult.result = Boolean.FALSE;
                        return;
                    }
                    File file = null;
                    final long originSize = space.mSize;
                    file = new File(Uri.parse(localUri).getPath());
                    apiResult.result = file.isFile() && file.exists() && file.length() == originSize;
                } else {
                    // Every other origin, including the 2 and 3 written by saveSearchFile and
                    // saveSharedToFile, is looked up under the download directory as the row id
                    // folder plus the row's name. For row 12 named 'r.pdf' with mSize 500, the
                    // file 12/r.pdf there must exist with 500 bytes.
                    final long originSize = space.mSize;
                    final File destFile = new File(SpaceUtils.getDownloadDir(AliSpaceSDK.getAppContext(), account.getId()), String.valueOf(space.mId));
                    final File path = new File(destFile, space.mName);
                    apiResult.result = path.exists() && originSize == path.length();
                }
            }
        }, cb);
    }

    /**
     * Server-side search by key with offset and limit. Items are converted with buildFileModel and
     * not stored. Error mapping matches listSharedToFiles, with code 1144 turned into
     * SpaceNOPermission.
     */
    @Override
    public void search(final String target, final String key, final int offset, final int limit, ResultCallback<SearchFileModel> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<SearchFileModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<SearchFileModel> apiResult, final UserAccountModel account) {
                RpcCallback<SpaceSearchFilesResult> rpcCallback = new RpcCallback<SpaceSearchFilesResult>() {

                    @Override
                    public void onSuccess(SpaceSearchFilesResult result) {
                        if (result != null) {
                            SearchFileModel searchFileModel = new SearchFileModel();
                            searchFileModel.setTotalCount((int) result.getTotal());
                            List<SpaceFileInfo> itemInfos = result.getItemInfos();
                            String tempTarget = SpaceUtils.getTarget(target);
                            if (itemInfos != null && itemInfos.size() > 0) {
                                for (SpaceFileInfo spaceFileInfo : itemInfos) {
                                    searchFileModel.add(buildFileModel(spaceFileInfo, tempTarget, account.getId()));
                                }
                            }
                            apiResult.result = searchFileModel;
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        if(1144 == e.getResultCode()){
                            apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.SpaceNOPermission);
                        }else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceSearchFilesResult result) {
                    }
                };
                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).searchFiles(httpRequestTarget, key, offset, limit, rpcCallback);
            }
        }, cb);
    }

    /**
     * Turns a server item into an unsaved FileModel, copying name, size, summary, ownership, item
     * id and share list. Directory paths get a trailing '/', so 'docs' becomes 'docs/', and the
     * change is also written back into spaceFileInfo. cTime and uTime must be non-null; their
     * seconds pass through SpaceUtils.getMillisSecond.
     */
    private static FileModel buildFileModel(SpaceFileInfo spaceFileInfo, String tempTarget, long accountKey) {
        FileModel fileModel = new FileModel();
        // 0: directory, 1: file
        if (spaceFileInfo.isDir()) {
            fileModel.mType = 0;
        } else {
            fileModel.mType = 1;
        }
        fileModel.mName = spaceFileInfo.name;
        fileModel.mSize = spaceFileInfo.size;
        fileModel.mSummary = spaceFileInfo.summary;
        if (spaceFileInfo.isDir() && !spaceFileInfo.path.endsWith("/")) {
            spaceFileInfo.path += "/";
        }
        fileModel.mPath = spaceFileInfo.path;
        fileModel.mOwner = spaceFileInfo.owner;
        fileModel.mCreator = spaceFileInfo.creator;
        fileModel.mItemId = spaceFileInfo.itemId;
        fileModel.mCreateTime = SpaceUtils.getMillisSecond(spaceFileInfo.cTime.getSecond());
        fileModel.mModifyTime = SpaceUtils.getMillisSecond(spaceFileInfo.uTime.getSecond());
        fileModel.mShareList = spaceFileInfo.shareList;
        return fileModel;
    }

    /**
     * Null or empty contacts are answered at once with a null result. The caller's list loses the
     * current account's own name before sending, so it must be modifiable, the change is visible
     * to the caller, and only the first occurrence is removed. The result lists one entry per pair
     * in the response's errorInfoMap.
     */
    @Override
    public void shareFile(final String target, final String itemId, final List<String> contactList, ResultCallback<List<ShareToResultModel>> cb) {
        if (contactList == null || contactList.isEmpty()) {
            if (cb != null) {
                cb.onSuccess(null);
            }
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<ShareToResultModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<List<ShareToResultModel>> apiResult, final UserAccountModel account) {
                if (contactList.contains(account.accountName)) {
                    contactList.remove(account.accountName);
                }
                RpcCallback<SpaceShareToResult> rpcCallback = new RpcCallback<SpaceShareToResult>() {

                    @Override
                    public void onSuccess(SpaceShareToResult result) {
                        if (result != null) {
                            // A null body, null map or null key list all give a null result; an
                            // empty key list gives an empty list.
                            SpaceShareToResult.ErroInfoMap erroInfoMap = result.errorInfoMap;
                            if (erroInfoMap != null) {
                                List<SpaceShareToResult.Item> keyValList = erroInfoMap.keyValList;
                                if (keyValList == null) {
                                    apiResult.result = null;
                                    return;
                                }
                                List<ShareToResultModel> shareToResultModels = new ArrayList<ShareToResultModel>(keyValList.size());
                                for (SpaceShareToResult.Item item : keyValList) {
                                    shareToResultModels.add(new ShareToResultModel(item.key, item.val));
                                }
                                apiResult.result = shareToResultModels;
                                return;
                            }
                        }
                        apiResult.result = null;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceShareToResult result) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).shareSpaceToContact(httpRequestTarget, itemId, contactList, rpcCallback);
            }
        }, cb);
    }

    /**
     * Mirror of shareFile for removing shares, with the same result parsing but no early return on
     * an empty list and no removal of the account's own name.
     */
    @Override
    public void cancelShareFile(String target, final String itemId, final List<String> contactList, ResultCallback<List<ShareToResultModel>> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ShareToResultModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<List<ShareToResultModel>> apiResult, final UserAccountModel account) {
                RpcCallback<SpaceShareToResult> rpcCallback = new RpcCallback<SpaceShareToResult>() {

                    @Override
                    public void onSuccess(SpaceShareToResult result) {
                        if (result != null) {
                            SpaceShareToResult.ErroInfoMap erroInfoMap = result.errorInfoMap;
                            if (erroInfoMap != null) {
                                List<SpaceShareToResult.Item> keyValList = erroInfoMap.keyValList;
                                if (keyValList == null) {
                                    apiResult.result = null;
                                    return;
                                }
                                List<ShareToResultModel> shareToResultModels = new ArrayList<ShareToResultModel>(keyValList.size());
                                for (SpaceShareToResult.Item item : keyValList) {
                                    shareToResultModels.add(new ShareToResultModel(item.key, item.val));
                                }
                                apiResult.result = shareToResultModels;
                                return;
                            }
                        }
                        apiResult.result = null;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceShareToResult result) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).cancelShareFile(httpRequestTarget, itemId, contactList, rpcCallback);
            }
        }, cb);
    }

    /**
     * Fetches the account's permission for the target. A null body still yields a default
     * SpacePermissionModel; only a non-null body is parsed into it.
     */
    @Override
    public void obtainPermission(String target, ResultCallback<SpacePermissionModel> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<SpacePermissionModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<SpacePermissionModel> apiResult, final UserAccountModel account) {
                RpcCallback<SpacePermissionResult> rpcCallback = new RpcCallback<SpacePermissionResult>(){

                    @Override
                    public void onSuccess(SpacePermissionResult result) {
                        SpacePermissionModel spacePermissionModel = new SpacePermissionModel();
                        if (result != null) {
                            spacePermissionModel.parse(result.permission);
                        }
                        apiResult.result = spacePermissionModel;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpacePermissionResult result) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).obtainSpacePermission(httpRequestTarget, rpcCallback);
            }
        }, cb);
    }

    /**
     * Asks the server for a preview url of itemId on behalf of userId. A null body gives a null
     * string, and errors become exceptions.
     */
    @Override
    public void obtainPreviewUrl(String target, String itemId, String userId, ResultCallback<String> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<String> apiResult, final UserAccountModel account) {
                RpcCallback<PreviewDocUrlResult> rpcCallback = new RpcCallback<PreviewDocUrlResult>(){

                    @Override
                    public void onSuccess(PreviewDocUrlResult result) {
                        if (result == null) {
                            apiResult.result = null;
                        } else {
                            apiResult.result = result.getPreviewUrl();
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(PreviewDocUrlResult result) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).obtainPreviewUrl(httpRequestTarget, itemId, userId, rpcCallback);
            }
        }, cb);
    }

    /**
     * Stores a search result locally with origin 2 and returns what saveFileWithOrigin gives back.
     * Because its origin is not 1, hasFileDownload later looks for its copy in the download
     * directory.
     */
    @Override
    public void saveSearchFile(final String target, final FileModel fileModel, ResultCallback<Long> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<Long> apiResult, UserAccountModel account) {
                SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                String tempTarget = SpaceUtils.getTarget(target);
                apiResult.result = spaceDatasource.saveFileWithOrigin(account.getId(), tempTarget, fileModel, 2);
            }
        }, cb);
    }

    /**
     * Same as saveSearchFile but records origin 3.
     */
    @Override
    public void saveSharedToFile(final String target, final FileModel fileModel, ResultCallback<Long> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<Long> apiResult, UserAccountModel account) {
                SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                String tempTarget = SpaceUtils.getTarget(target);
                apiResult.result = spaceDatasource.saveFileWithOrigin(account.getId(), tempTarget, fileModel, 3);
            }
        }, cb);
    }

    /**
     * Online, fetches quota from the server and stores it through updateSpaceInfo, whose model
     * becomes the result. On a service or network failure the cached model is returned together
     * with the exception, so callers get stale data and an error at once. Offline, the cached
     * model is returned with no exception and no request.
     */
    @Override
    public void getSpaceInfo(final String target, ResultCallback<SpaceInfoModel> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<SpaceInfoModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<SpaceInfoModel> apiResult,
                                               final UserAccountModel account) {
                // Network availability is checked once before the request; a connection lost
                // afterwards surfaces through onNetworkException instead.
                boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(AliSpaceSDK.getAppContext());
                final String tempTarget = SpaceUtils.getTarget(target);
                if (isNetworkAvailable) {
                    RpcCallback<SpaceAccountInfo> rpcCallback = new RpcCallback<SpaceAccountInfo>() {

                        @Override
                        public void onPostExecute(SpaceAccountInfo spaceAccountInfo) {
                        }

                        @Override
                        public void onSuccess(SpaceAccountInfo spaceAccountInfo) {
                            SpaceInfoModel mSpaceInfoModel = SpaceDatasourceCenter.getSpaceDatasource()
                                    .updateSpaceInfo(account.getId(), tempTarget, spaceAccountInfo);
                            apiResult.result = mSpaceInfoModel;
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            SpaceInfoModel mSpaceInfoModel = SpaceDatasourceCenter.getSpaceDatasource()
                                    .querySpaceInfo(account.getId(), tempTarget);
                            apiResult.result = mSpaceInfoModel;
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            SpaceInfoModel mSpaceInfoModel = SpaceDatasourceCenter.getSpaceDatasource()
                                    .querySpaceInfo(account.getId(), tempTarget);
                            apiResult.result = mSpaceInfoModel;
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                    AlimeiResfulApi.getSpaceService(account.accountName, false).getAccountInfo(httpRequestTarget, rpcCallback);
                } else {
                    SpaceInfoModel mSpaceInfoModel = SpaceDatasourceCenter.getSpaceDatasource()
                            .querySpaceInfo(account.getId(), tempTarget);
                    apiResult.result = mSpaceInfoModel;
                }
            }
        }, cb);
    }

    /**
     * Refreshes one item's details from the server by normalized path. An unknown path only logs a
     * warning, leaving apiResult empty. On success the datasource's updateSpaceInfo variant taking
     * item info stores the item, and the FileModel it returns is the result.
     */
    @Override
    public void obtainFileInfo(final String target, final String path, final ResultCallback<FileModel> cb) {
        executeInAnAsyncTask(new AccountCheckRunnable<FileModel>(getAccountName()){

            @Override
            public void handleExecuteResult(final ApiResult<FileModel> apiResult, final UserAccountModel account) {
                final String tempTarget = SpaceUtils.getTarget(target);
                String tempPath = SpaceUtils.getSpacePath(path);
                final SpaceDatasource spaceDatasource = SpaceDatasourceCenter.getSpaceDatasource();
                final String itemId = spaceDatasource.queryItemIdByPath(account.getId(), tempTarget, tempPath);
                if (TextUtils.isEmpty(itemId)) {
                    Logger2.warn(TAG, "obtainFileInfo can not find itemId for path: " + tempPath);
                    return;
                }
                RpcCallback<SpaceFileInfoResult> rpcCallback = new RpcCallback<SpaceFileInfoResult>(){

                    @Override
                    public void onSuccess(SpaceFileInfoResult result) {
                        // A null body leaves apiResult without a result or exception.
                        if (result == null) {
                            return;
                        }
                        FileModel fileModel = spaceDatasource.updateSpaceInfo(account.getId(), tempTarget, result.getItemInfo());
                        apiResult.result = fileModel;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SpaceFileInfoResult result) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                String httpRequestTarget = SpaceUtils.getHttpRequestTarget(target);
                AlimeiResfulApi.getSpaceService(account.accountName, false).getFileInfo(httpRequestTarget, itemId, rpcCallback);
            }
        }, cb);
    }
}
