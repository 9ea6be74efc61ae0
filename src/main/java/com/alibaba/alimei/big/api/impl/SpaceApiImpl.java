/*
 * Looks up spaces for an account, either the user's own or those of one project, each selected by
 * a business type. Each lookup reads SpaceDatasource first and, when allowed, falls back to a
 * server sync through the V2 sync service, storing the reply and its new sync key before querying
 * locally again. The callback-style methods run the same private lookups inside an
 * AccountCheckRunnable, while the throwing overloads call them directly on the caller's thread.
 * The remaining methods check whether any spaces are stored, list them, overwrite stored sync
 * keys, or start sync commands in the background.
 */
package com.alibaba.alimei.big.api.impl;

import com.alibaba.alimei.big.api.SpaceApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.SpaceDatasource;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.big.task.cmmd.SyncProjectSpaceCommand;
import com.alibaba.alimei.big.task.cmmd.SyncUserSpaceCommand;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.ResultCallback.OperationStatus;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;

import java.util.List;

public class SpaceApiImpl extends AbsApiImpl implements SpaceApi {

    public SpaceApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * Async form of the project-space lookup; a thrown AlimeiSdkException is moved onto
     * apiResult.exception instead of escaping the task.
     */
    @Override
    public void queryProjectSpaceByBizType(final String projectId, final String bizType,
                                           final boolean fromServerIfNotExist,
                                           ResultCallback<SpaceModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SpaceModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                try {
                    apiResult.result = innerqueryProjectSpaceByBizType(projectId, bizType, fromServerIfNotExist);
                } catch (AlimeiSdkException sdkException) {
                    apiResult.exception = sdkException;
                }
            }
        }, callback);
    }

    @Override
    public void queryUserSpaceByBizType(final String bizType, final boolean fromServerIfNotExist, ResultCallback<SpaceModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SpaceModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                try {
                    apiResult.result = innerqueryUserSpaceByBizType(bizType, fromServerIfNotExist);
                } catch (AlimeiSdkException sdkException) {
                    apiResult.exception = sdkException;
                }
            }
        }, callback);
    }

    /**
     * Synchronous form: runs the lookup on the calling thread, including any server sync, and lets
     * AlimeiSdkException propagate.
     */
    @Override
    public SpaceModel queryProjectSpaceByBizType(String projectId, String bizType,
                                                 boolean fromServerIfNotExist)
            throws AlimeiSdkException {
        return innerqueryProjectSpaceByBizType(projectId, bizType, fromServerIfNotExist);
    }

    /**
     * Resolves the account itself because the synchronous overload has no AccountCheckRunnable; an
     * unknown account name yields null, not an exception.
     */
    private SpaceModel innerqueryProjectSpaceByBizType(final String projectId, final String bizType,
                                                       final boolean fromServerIfNotExist)
            throws AlimeiSdkException {
        UserAccountModel userAccount = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        if (userAccount == null) {
            return null;
        }

        SpaceModel localSpace = null;
        final long accountId = userAccount.getId();
        final SpaceDatasource spaceDs = DatasourceCenter.getSpaceDatasource();
        localSpace = spaceDs.queryProjectSpace(accountId, projectId, bizType);
        // Example: a cached space is returned at once; with none cached and fromServerIfNotExist
        // false the result is null; only a miss with fromServerIfNotExist true reaches the server.
        if (localSpace != null || !fromServerIfNotExist) {
            return localSpace;
        }

        // Not cached locally: sync the project's spaces from the server, then query again
        final String syncKey = spaceDs.getSyncProjectSpaceSyncKey(accountId, projectId);
        // A local holder that the RpcCallback writes into and the code after the sync call reads.
        final ApiResult apiResult = new ApiResult();
        RpcCallback<SyncSpaceResult> rpc = new RpcCallback<SyncSpaceResult>() {
            @Override
            public void onSuccess(SyncSpaceResult result) {
                // Order matters: the reply is stored and its sync key saved before the re-query,
                // so the re-query sees the new rows and the next sync starts from the returned
                // key.
                spaceDs.handleProjectSpaceSyncResult(accountId, projectId, result);
                spaceDs.insertOrUpdateSyncProjectSpaceSyncKey(accountId, projectId, result.getSyncKey());
                SpaceModel space = spaceDs.queryProjectSpace(accountId, projectId, bizType);
                apiResult.result = space;
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
            }

            @Override
            public void onPostExecute(SyncSpaceResult result) {
            }
        };

        // Sends the stored sync key, a fixed 50 and the project id; apiResult is read as soon as
        // this returns, so the method relies on rpc having run by then.
        AlimeiResfulApi.getV2SyncService(userAccount.accountName, false)
                .synProjectSpaces(syncKey, 50, projectId, rpc);
        // Server and network failures are rethrown; on success the result can still be null when
        // the synced data holds no space of this bizType.
        AlimeiSdkException exception = apiResult.exception;
        if (exception != null) {
            throw exception;
        }
        return (SpaceModel) apiResult.result;
    }

    @Override
    public SpaceModel queryUserSpaceByBizType(String bizType, boolean fromServerIfNotExist)
            throws AlimeiSdkException {
        return innerqueryUserSpaceByBizType(bizType, fromServerIfNotExist);
    }

    /**
     * Same flow as the project variant but for the account's own spaces, using the user-level sync
     * key and store methods.
     */
    private SpaceModel innerqueryUserSpaceByBizType(final String bizType, final boolean fromServerIfNotExist)
            throws AlimeiSdkException {
        UserAccountModel userAccount = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        if (userAccount == null) {
            return null;
        }

        final long accountId = userAccount.getId();
        final SpaceDatasource spaceDs = DatasourceCenter.getSpaceDatasource();
        SpaceModel localSpace = spaceDs.queryUserSpace(accountId, bizType);
        if (localSpace != null || !fromServerIfNotExist) {
            return localSpace;
        }

        // Not cached locally: sync the user's spaces from the server, then query again
        final ApiResult apiResult = new ApiResult();
        // The user-space sync key depends only on the account id, not on bizType, so one sync
        // covers every business type.
        final String syncKey = spaceDs.getUserSpaceSyncKey(accountId);
        RpcCallback<SyncSpaceResult> rpc = new RpcCallback<SyncSpaceResult>() {
            @Override
            public void onSuccess(SyncSpaceResult result) {
                spaceDs.handleUserSpaceSyncResult(accountId, result);
                spaceDs.insertOrUpdateUserSpaceSyncKey(accountId, result.getSyncKey());
                SpaceModel space = spaceDs.queryUserSpace(accountId, bizType);
                apiResult.result = space;
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
            }

            @Override
            public void onPostExecute(SyncSpaceResult result) {
            }
        };

        // Same assumption as the project lookup: apiResult is inspected right after syncUserSpaces
        // returns.
        AlimeiResfulApi.getV2SyncService(userAccount.accountName, false).syncUserSpaces(syncKey, 50, rpc);

        AlimeiSdkException exception = apiResult.exception;
        if (exception != null) {
            throw exception;
        }
        return (SpaceModel) apiResult.result;
    }

    /**
     * Synchronous local check with no server call; an unknown account answers false.
     */
    @Override
    public boolean hasProjectSpaces(String projectId) {
        UserAccountModel userAccount = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        if (userAccount == null) {
            return false;
        }

        final long accountId = userAccount.getId();
        final SpaceDatasource spaceDs = DatasourceCenter.getSpaceDatasource();
        return spaceDs.hasProjectSpaces(accountId, projectId);
    }

    /**
     * User-level counterpart of hasProjectSpaces, also false for an unknown account.
     */
    @Override
    public boolean hasUserSpaces() {
        UserAccountModel userAccount = FrameworkFacade.getDataStore().getAccountByName(getAccountName());
        if (userAccount == null) {
            return false;
        }

        final long accountId = userAccount.getId();
        final SpaceDatasource spaceDs = DatasourceCenter.getSpaceDatasource();
        return spaceDs.hasUserSpaces(accountId);
    }

    /**
     * Lists from the local store only; no sync is triggered.
     */
    @Override
    public void queryAllProjectSpaces(final String projectId, ResultCallback<List<SpaceModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<SpaceModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                SpaceDatasource spaceDs = DatasourceCenter.getSpaceDatasource();
                apiResult.result = spaceDs.queryAllProjectSpaces(account.getId(), projectId);
            }
        }, callback);
    }

    @Override
    public void queryAllUserSpaces(ResultCallback<List<SpaceModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<SpaceModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                SpaceDatasource spaceDs = DatasourceCenter.getSpaceDatasource();
                apiResult.result = spaceDs.queryAllUserSpaces(account.getId());
            }
        }, callback);
    }

    /**
     * Writes the caller-supplied key straight to the datasource for this project and bizType, with
     * no server call, then reports success.
     */
    @Override
    public void updateProjectSpaceSyncKey(final String projectId, final String bizType, final String newSyncKey,
                                          ResultCallback<OperationStatus> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                SpaceDatasource spaceDs = DatasourceCenter.getSpaceDatasource();
                spaceDs.updateProjectSpaceSyncKey(account.getId(), projectId, bizType, newSyncKey, false);
                apiResult.result = OperationStatus.success();
            }
        }, callback);
    }

    @Override
    public void updateUserSpaceSyncKey(final String bizType, final String newSyncKey,
                                       ResultCallback<OperationStatus> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                SpaceDatasource spaceDs = DatasourceCenter.getSpaceDatasource();
                spaceDs.updateUserSpaceSyncKey(account.getId(), bizType, newSyncKey, false);
                apiResult.result = OperationStatus.success();
            }
        }, callback);
    }

    @Override
    public void startProjectSpacesIncrement(final String projectId) {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // Syncs only when the project has no stored spaces; if any exist it returns before
                // building the command and leaves apiResult.result unset.
                if (DatasourceCenter.getSpaceDatasource().hasProjectSpaces(account.getId(), projectId)) {
                    return;
                }
                SyncProjectSpaceCommand syncState = new SyncProjectSpaceCommand(account.accountName, account.getId(), projectId);
                syncState.executeCommand();
                apiResult.result = OperationStatus.success();
            }
        }, null);
    }

    /**
     * Unlike startSyncUserSpacesIncrement, this always runs SyncUserSpaceCommand without checking
     * for stored spaces.
     */
    @Override
    public void startSyncUserSpacesBackground() {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                SyncUserSpaceCommand syncState = new SyncUserSpaceCommand(account.accountName, account.getId());
                syncState.executeCommand();
                apiResult.result = OperationStatus.success();
            }
        }, null);
    }

    @Override
    public void startSyncUserSpacesIncrement() {
        executeInAnAsyncTask(new AccountCheckRunnable<OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // Once any user space is stored, calls return here without syncing.
                if (DatasourceCenter.getSpaceDatasource().hasUserSpaces(account.getId())) {
                    return;
                }
                SyncUserSpaceCommand syncState = new SyncUserSpaceCommand(account.accountName, account.getId());
                syncState.executeCommand();
                apiResult.result = OperationStatus.success();
            }
        }, null);
    }
}
