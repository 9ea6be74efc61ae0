/*
 * Gives one mail account a folder API, where most methods simply pass through to BaseFolderApiImpl
 * and only a few carry their own logic. The methods with their own logic hand an
 * AccountCheckRunnable and the caller's callback to executeInAnAsyncTask. The runnable receives
 * the resolved UserAccountModel and fills an ApiResult, either directly from the FolderDatasource
 * or from an RpcCallback that a remote sync or folder service calls back. In the RpcCallback,
 * success writes apiResult.result, and network and service failures are both wrapped into
 * apiResult.exception by AlimeiSdkException.buildSdkException. The two refresh methods differ in
 * the sync key they send and in what they return after the datasource has stored the server
 * result.
 */
package com.alibaba.alimei.sdk.api.impl;

import app.account.api.Callback2;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.SubscribeFolder;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.model.AccountStatusModel;
import com.alibaba.alimei.sdk.model.CalendarFolderModel;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.task.cmmd.SyncCareOrdersCommand;
import com.alibaba.alimei.sdk.task.cmmd.SyncFolderTaskCommand;

import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util4.CollectionUtils2;

import app.log3.CMailLogger;

import app.util6.FolderTypeConverter;

/**
 * 账号文件夹相关的api接口实现
 */
public class FolderApiImpl extends BaseFolderApiImpl {

    /**
     * Used only as the log tag for the error logging in subscribeSettings.
     */
    private static final String TAG = "FolderApiImpl";

    /**
     * Package-private, so instances are created from inside this package; the name goes to the
     * base class, and the methods below read it back through getAccountName().
     */
    FolderApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * Like most overrides in this class, this one only delegates to the base implementation and
     * adds no behaviour of its own.
     */
    @Override
    public List<FolderModel> queryAllPushFolders() {
        return super.queryAllPushFolders();
    }

    @Override
    public void queryAllPushFolders(Callback2<List<FolderModel>> callback) {
        super.queryAllPushFolders(callback);
    }

    @Override
    public void querySystemMailFolders(Callback2<List<FolderModel>> callback) {
        super.querySystemMailFolders(callback);
    }

    @Override
    public void queryMovableFolders(Callback2<List<FolderModel>> callback, String... ids) {
        super.queryMovableFolders(callback, ids);
    }

    @Override
    public void querySessionFolder(Callback2<List<FolderModel>> callback) {
        super.querySessionFolder(callback);
    }

    @Override
    public void queryAllUnReadCount(Callback2<Long> callback) {
        super.queryAllUnReadCount(callback);
    }

    @Override
    public void queryCustomMailFolders(boolean includeClosedFolders, Callback2<List<FolderModel>> callback) {
        super.queryCustomMailFolders(includeClosedFolders, callback);
    }

    /**
     * Reads calendar folders from the local datasource only, keyed by the resolved account's id;
     * no remote call is made.
     */
    @Override
    public void queryCalendarFolders(Callback2<List<CalendarFolderModel>> callback) {
        String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<List<CalendarFolderModel>>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<List<CalendarFolderModel>> result, UserAccountModel account) {
                // Assigning result.result is the only output of this runnable; an exception from
                // the datasource call is not caught here.
                result.result = DatasourceManager.getFolderDatasource().queryCalendarFolders(account.getId());
            }
        }, callback);
    }

    @Override
    public void queryFolderByServerId(String serverId, Callback2<FolderModel> callback) {
        super.queryFolderByServerId(serverId, callback);
    }

    @Override
    public void queryFolderById(long id, Callback2<FolderModel> callback) {
        super.queryFolderById(id, callback);
    }

    @Override
    public void queryVisibleFolders(boolean includeClosedFolders, Callback2<List<FolderModel>> callback,
                                    String... ignoreFolderId) {
        super.queryVisibleFolders(includeClosedFolders, callback, ignoreFolderId);
    }

    @Override
    public void queryVisibleFoldersIncludeVirtual(boolean includeClosed,
                                                  Callback2<List<FolderModel>> callback, String... ignoreFolderIds) {
        super.queryVisibleFoldersIncludeVirtual(includeClosed, callback, ignoreFolderIds);
    }

    @Override
    public void queryVisibleFolderChildren(String parentServerId,
                                           Callback2<List<FolderModel>> callback, String... ignoreFolderIds) {
        super.queryVisibleFolderChildren(parentServerId, callback, ignoreFolderIds);
    }

    /**
     * Forces a complete folder sync, stores the server answer, then re-reads the account's folder
     * list from the datasource so the callback gets the stored state rather than the raw server
     * result.
     */
    @Override
    public void refreshByFullWay(Callback2<List<FolderModel>> callback, final boolean includeVirtualFolders) {
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(accountName) {

            @Override
            public void handleExecuteResult(ApiResult<List<FolderModel>> apiResult, final UserAccountModel account) {
                // Each callback path writes into the same apiResult captured from
                // handleExecuteResult, so the outcome is either a folder list or an exception.
                RpcCallback<SyncFolderResult> callbackRpc = new RpcCallback<SyncFolderResult>() {

                    @Override
                    public void onSuccess(SyncFolderResult result) {
                        FolderDatasource folderDs = DatasourceManager.getFolderDatasource();
                        // The store must happen before the query on the next line, otherwise the
                        // returned list would not yet contain the folders just received.
                        folderDs.syncFolders(account.getId(), accountName, result, false);
                        // includeVirtualFolders is passed straight through as the last filter
                        // argument; the other filter flag is fixed to false here.
                        List<FolderModel> folders = folderDs.queryFoldersWithFilter(account.getId(), false, includeVirtualFolders);
                        apiResult.result = folders;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        // Network and service failures end up identical to the caller, since both
                        // become an AlimeiSdkException in apiResult.exception.
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SyncFolderResult result) {
                        // nothing to do after execution
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // full sync starts from sync key "0"
                AlimeiResfulApi.getSyncService(FolderApiImpl.this.getAccountName(), false).syncFolders("0", callbackRpc);
            }
        }, callback);
    }

    /**
     * Sends the sync key the datasource holds for this account instead of "0", and returns the
     * FolderGroupModel that syncFolders produces instead of re-querying the folder list.
     */
    @Override
    public void refreshByIncrementWay(Callback2<FolderGroupModel> callback) {
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<FolderGroupModel>(accountName) {

            @Override
            public void handleExecuteResult(ApiResult<FolderGroupModel> apiResult, final UserAccountModel account) {
                RpcCallback<SyncFolderResult> callbackRpc = new RpcCallback<SyncFolderResult>() {

                    @Override
                    public void onSuccess(SyncFolderResult result) {
                        FolderDatasource folderDs = DatasourceManager.getFolderDatasource();

                        // The group model is returned as produced by the datasource; unlike the
                        // full refresh, there is no follow-up query.
                        final FolderGroupModel groupModel = folderDs.syncFolders(
                                account.getId(), accountName, result, false);
                        apiResult.result = groupModel;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SyncFolderResult result) {
                        // nothing to do after execution
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };

                // This key is read right before the request, so it is whatever the datasource
                // holds for the account at this moment.
                String folderSyncKey = DatasourceManager.getFolderDatasource().getFolderSyncKey(account.getId());
                AlimeiResfulApi.getSyncService(FolderApiImpl.this.getAccountName(), false).syncFolders(folderSyncKey, callbackRpc);
            }
        }, callback);
    }

    /**
     * Builds and runs a SyncFolderTaskCommand for this account and returns once executeCommand
     * returns; no callback reports the outcome.
     */
    @Override
    public void startSyncFolder(boolean isForceFullSync) {
        SyncFolderTaskCommand command = new SyncFolderTaskCommand(getAccountName(), isForceFullSync);
        // Logs the flag so the forced full-sync path can be told apart from the normal one.
        CMailLogger.logInfo("startSyncFolder--->>isForceFullSync: " + isForceFullSync);
        command.executeCommand();
    }

    /**
     * Sends the do-not-disturb and push settings together with one SubscribeFolder entry per
     * stored folder, each carrying the folder's server id, converted type and push flag.
     */
    @Override
    public void subscribeSettings(final int dndStartTime, final int dndDuration,
                                  final boolean dndEnable, final boolean enablePush, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> apiResult, final UserAccountModel account) {
                FolderDatasource folderDs = DatasourceManager.getFolderDatasource();
                // All folders stored for the account are included, not only those marked for push;
                // each entry carries its own isPush value.
                List<FolderModel> folderModels = folderDs.queryFolderModelsByAccount(account.getId());
                // The capacity is the folder count, or 0 when the list is empty; in that case the
                // loop is skipped and an empty folder list is still sent with the settings.
                int size = CollectionUtils2.isCollectionEmpty(folderModels) ? 0 : folderModels.size();
                List<SubscribeFolder> subscribeFolders = new ArrayList<SubscribeFolder>(size);
                if (!CollectionUtils2.isCollectionEmpty(folderModels)) {
                    for (FolderModel folderModel : folderModels) {
                        // Null entries are skipped, so the list sent can be shorter than the list
                        // queried.
                        if (folderModel == null) {
                            continue;
                        }
                        SubscribeFolder subscribeFolder = new SubscribeFolder();
                        subscribeFolder.setFolderId(folderModel.serverId);
                        // The local type value is not sent as-is; FolderTypeConverter maps it to
                        // the value SubscribeFolder expects.
                        subscribeFolder.setFolderType(FolderTypeConverter.convertFolderType(folderModel.type));
                        subscribeFolder.getFolderSet().setShouldPush(folderModel.isPush);
                        subscribeFolders.add(subscribeFolder);
                    }
                }
                // This local name shadows the method's Callback2 parameter inside
                // handleExecuteResult; the Callback2 given to executeInAnAsyncTask is still the
                // outer parameter.
                final RpcCallback<Boolean> callback = new RpcCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean successed) {
                        // The Boolean from the server is passed through unchanged, so a false
                        // reply is a result, not an exception.
                        apiResult.result = successed;
                    }

                    @Override
                    public void onPostExecute(Boolean successed) {
                        // nothing to do after execution
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        // Unlike the refresh methods, failures here are also logged with TAG
                        // before being returned.
                        CMailLogger.logErrorTaggedThrowable(TAG,"subscribeSettings onNetworkException",e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(TAG,"subscribeSettings onServiceException",e);
                    }
                };

                // The service gets enablePush before dndEnable, the reverse of this method's
                // parameter order, and uses account.accountName and account.deviceId from the
                // resolved account; keep the argument order in step if either signature changes.
                AlimeiResfulApi.getFolderService(account.accountName,false).subscrubleSetting(
                        dndStartTime, dndDuration, enablePush, dndEnable, subscribeFolders, account.deviceId, callback);
            }
        }, callback);
    }

    /**
     * Runs SyncCareOrdersCommand and then reports success with the shared Singleton as soon as
     * executeCommand returns; no failure path reaches the callback.
     */
    @Override
    public void syncCareFolderOrders(Callback2<ResultCallback.Singleton> callback) {
        new SyncCareOrdersCommand(getAccountName()).executeCommand();
        // A null callback is allowed; the command still runs and nothing is reported.
        if (callback != null) {
            callback.onSuccess(ResultCallback.Singleton.getInstance());
        }
    }

    /**
     * From here to the end, every override delegates unchanged to the base implementation.
     */
    @Override
    public void queryFolderByMailServerId(String mailServerId, Callback2<FolderModel> callback) {
        super.queryFolderByMailServerId(mailServerId, callback);
    }

    @Override
    public void queryCollectionFolders(Callback2<List<FolderModel>> callback) {
        super.queryCollectionFolders(callback);
    }

    @Override
    public void queryAllMailPushableFolders(Callback2<List<FolderModel>> callback) {
        super.queryAllMailPushableFolders(callback);
    }

    @Override
    public void updateMailPushFolders(List<FolderModel> folderModels, Callback2<Boolean> callback) {
        super.updateMailPushFolders(folderModels, callback);
    }

    @Override
    public List<FolderModel> queryMailPushFolders() {
        return super.queryMailPushFolders();
    }

    @Override
    public void queryMailPushFolders(Callback2<List<FolderModel>> callback) {
        super.queryMailPushFolders(callback);
    }

    @Override
    public void queryDefaultMailPushableFolders(Callback2<List<FolderModel>> callback) {
        super.queryDefaultMailPushableFolders(callback);
    }

    /**
     * A synchronous variant that returns the list directly instead of passing it to a callback.
     */
    @Override
    public List<FolderModel> queryDefaultMailPushableFoldersSync() {
        return super.queryDefaultMailPushableFoldersSync();
    }

    @Override
    public void queryInboxFolder(Callback2<FolderModel> callback) {
        super.queryInboxFolder(callback);
    }

    @Override
    public void changeFolderHashNewMail(String folderServerId, boolean hasNewMail, Callback2<ResultCallback.Singleton> callback) {
        super.changeFolderHashNewMail(folderServerId, hasNewMail, callback);
    }

    /**
     * Returns the base class's answer directly rather than through a callback.
     */
    @Override
    public boolean hasInvalidInboxFolder() {
        return super.hasInvalidInboxFolder();
    }

    @Override
    public FolderModel queryFolderByServerId(String serverId) {
        return super.queryFolderByServerId(serverId);
    }

    @Override
    public void queryAccountStatus(Callback2<AccountStatusModel> callback) {
        super.queryAccountStatus(callback);
    }

    /**
     * The map is produced entirely by the base implementation and passed to the callback
     * unchanged.
     */
    @Override
    public void queryAllFolderMsgCountStatus(Callback2<HashMap<String, String>> callback) {
        super.queryAllFolderMsgCountStatus(callback);
    }
}
