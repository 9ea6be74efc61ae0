/*
 * Starts an EAS folder sync for one account, taking the sync key from stored state unless a reset
 * was requested. execute looks up the account by name and reports a missing account through a
 * basic_SyncFolder event. Otherwise it passes the key to the folder service with a callback that
 * ignores the response.
 */
package app.eas.task;

import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcSyncFolderCallback;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;

public class SyncEasFolderTask extends BaseAccountTask {

    /**
     * When true, getSyncKey skips the stored key and returns the initial key "0".
     */
    private boolean resetKey = false;

    public SyncEasFolderTask(String account, boolean resetKey) {
        super(account);
        this.resetKey = resetKey;
    }

    private String getSyncKey(long accountId) {
        // "0" is the initial sync key, used when resetting or nothing usable is stored
        String syncKey = "0";
        if (!resetKey) {
            FolderDatasource datasource = DatasourceManager.getFolderDatasource();
            syncKey = datasource.getFolderSyncKey(accountId);
            Mailbox mailbox = datasource.queryMailboxByRole(accountId, 0);
            // A stored key is reused only when it is non-empty and a role-0 mailbox exists for the
            // account; for example, key "5" with no such mailbox still yields "0".
            if (syncKey == null || syncKey.length() <= 0 || mailbox == null) {
                syncKey = "0";
            }
        }
        return syncKey;
    }

    private void reportError(AlimeiSdkException sdkException) {
        // Posted with status code 2 and the exception attached, so listeners for basic_SyncFolder
        // receive the failure.
        EventMessage message = new EventMessage("basic_SyncFolder", this.accountName, 2);
        message.exception = sdkException;
        MailFacade.getStorage().postEvent(message);
    }

    @Override
    protected boolean execute() {
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(this.accountName);
        if (accountModel == null) {
            reportError(AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin));
            // This is the only false return; once the sync call is issued, execute returns true.
            return false;
        }
        String syncKey = getSyncKey(accountModel.getId());
        CMailLogger.logInfoTagged("SyncEasFolderTask", "start sync eas folder, synckey: " + syncKey);
        EasRpcSyncFolderCallback callback = new EasRpcSyncFolderCallback() {
            @Override
            public void onJsonResponse(String serverId, String response) {
            }
        };
        AliEasSDK.getFolderService(this.accountName, false).syncFolder(syncKey, callback);
        return true;
    }
}
