/*
 * Folder API for EAS accounts. Both refresh methods run inside executeInAnAsyncTask with an
 * AccountCheckRunnable for the current account, then pass a folder sync request to the AliEasSDK
 * folder service. They differ only in the sync key they send: the full way always sends "0", and
 * the incremental way sends the key stored for the account in the folder datasource. Starting a
 * folder sync is delegated to SyncEasFolderTaskCommand, and querying or updating push folders
 * falls through to the base class.
 */
package eas.api;

import com.alibaba.alimei.eas.adapter.sdk.task.command.SyncEasFolderTaskCommand;
import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcSyncFolderCallback;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.impl.BaseFolderApiImpl;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;

import app.mail.api.DatasourceManager;

import app.account.api.Callback2;

import java.util.List;

public class EasFolderApiImpl extends BaseFolderApiImpl {
    protected EasFolderApiImpl() {
        super(null);
    }

    @Override
    public void refreshByFullWay(Callback2<List<FolderModel>> callback, boolean force) {
        final String accountName = getAccountName();
        // The Callback2 passed after this runnable is the method parameter. The
        // EasRpcSyncFolderCallback declared inside handleExecuteResult shadows that name only
        // within the runnable.
        executeInAnAsyncTask(new AccountCheckRunnable<List<FolderModel>>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccount) {
                // onResult has an empty body, so the Boolean outcome of the SDK sync is not read
                // here.
                EasRpcSyncFolderCallback callback = new EasRpcSyncFolderCallback() {
                    @Override
                    protected void onResult(Boolean result) {
                    }
                };
                // "0" requests a full folder sync
                AliEasSDK.getFolderService(EasFolderApiImpl.this.getAccountName(), false).syncFolder("0", callback);
            }
        }, callback);
    }

    @Override
    public void refreshByIncrementWay(Callback2<FolderGroupModel> callback) {
        final String accountName = getAccountName();
        // The runnable is built the same way as in refreshByFullWay, but it is typed to
        // FolderGroupModel.
        executeInAnAsyncTask(new AccountCheckRunnable<FolderGroupModel>(accountName) {

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccount) {
                EasRpcSyncFolderCallback callback = new EasRpcSyncFolderCallback() {
                    @Override
                    protected void onResult(Boolean result) {
                    }
                };
                // The sync key is looked up by the checked account's id, so each account resumes
                // from its own stored key instead of from "0".
                String lastTimeStamp = DatasourceManager.getFolderDatasource().getFolderSyncKey(userAccount.getId());
                AliEasSDK.getFolderService(EasFolderApiImpl.this.getAccountName(), false).syncFolder(lastTimeStamp, callback);
            }
        }, callback);
    }

    @Override
    public void startSyncFolder(boolean isSync) {
        // isSync is forwarded unchanged, and the command is started directly rather than through
        // executeInAnAsyncTask.
        new SyncEasFolderTaskCommand(getAccountName(), isSync).executeCommand();
    }

    @Override
    public void queryAllMailPushableFolders(Callback2<List<FolderModel>> callback) {
        super.queryAllMailPushableFolders(callback);
    }

    @Override
    public void subscribeSettings(int settingType, int settingValue, boolean subscribe, boolean notify, Callback2<Boolean> callback) {
    }

    @Override
    public void updateMailPushFolders(List<FolderModel> list, Callback2<Boolean> callback) {
        super.updateMailPushFolders(list, callback);
    }

}
