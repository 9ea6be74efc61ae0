/*
 * Syncs the mails of one local folder over EAS. execute posts a start event and checks that the
 * account and folder exist and belong together. It then picks a sync key and full-sync flag from
 * syncType and the folder's stored key, and calls loadMailSync, which issues one syncMails request
 * to the mail service. Failures are posted as events whose type, like the start event's, comes
 * from syncType through getSyncEventType.
 */
package app.eas.task;

import android.text.TextUtils;

import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcSyncMailCallback;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

import app.account4.MailFacade;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.util6.SyncCountConfig;

public class SyncEasMailsTask extends BaseAccountTask {
    private String syncKey;
    private long folderId;
    private long accountId2;
    private String folderServerId;
    private String cachedSyncKey;
    private boolean fullSync;
    private boolean forceRefresh;

    private int syncType;
    /**
     * Static, so one value is shared by all instances; each execute overwrites it from
     * SyncCountConfig.
     */
    private static int maxSyncWindow = 200;
    /**
     * Counts loadMailSync calls on this task instance.
     */
    private int syncRound;

    public SyncEasMailsTask(String accountName, long folderId, int syncType, boolean forceRefresh) {
        super(accountName);
        this.folderId = folderId;
        this.syncType = syncType;
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected boolean execute() {
        // Posted before any check, so listeners see a start event even when the account or folder
        // lookup then fails.
        postSyncStartEvent();
        maxSyncWindow = SyncCountConfig.getMaxSyncCount();
        UserAccountModel accountModel = getAccountModel();
        if (accountModel == null) {
            CMailLogger.logError("Account do not exist for accountName---->>" + accountName);
            notifyFailure2(SDKError.AccountNotLogin);
            return false;
        }
        accountId2 = accountModel.getId();
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(folderId);
        if (mailbox == null) {
            CMailLogger.logError("Mailbox do not exist for folderId---->>" + folderId);
            notifyFailure2(SDKError.FolderNotFound);
            return false;
        }
        // A folder owned by another account is reported as FolderNotFound, but this path returns
        // true, while the two missing-object paths above return false.
        if (mailbox.mAccountKey != this.accountId2) {
            notifyFailure2(SDKError.FolderNotFound);
            CMailLogger.logErrorTagged("SyncEasMailsTask", "Mailbox account mismatch for folderId---->>" + mailbox.mId + ", expectedAccountId---->>" + this.accountId2 + ", actualAccountId---->>" + mailbox.mAccountKey);

            return true;
        }
        // syncType 1 always starts from "0"; other types resume from the folder's stored key.
        this.syncKey = this.syncType == 1 ? "0" : mailbox.mSyncKey;
        this.folderServerId = mailbox.mServerId;
        // without a stored sync key, fall back to the initial key and a full sync
        if (TextUtils.isEmpty(this.syncKey) || this.syncKey.trim().length() == 0) {
            this.syncKey = "0";
            // Switching syncType to 1 also makes fullSync true below; for example, type 3 with a
            // null stored key becomes a full sync from "0".
            this.syncType = 1;
        }
        this.fullSync = this.syncType == 1;
        CMailLogger.logInfoTagged("SyncEasMailsTask", "before sync accountName: " + this.accountName + ", folderName: " + mailbox.mDisplayName + ", folderId: " + mailbox.mId + ", folderServerId: " + mailbox.mServerId + ", syncKey: " + this.syncKey + ", mCurrentSyncType: " + this.syncType);
        loadMailSync(mailbox, new EasRpcSyncMailCallback() {
            @Override
            public void onJsonResponse(String syncKey, String jsonInfos) {
            }
        });
        return true;
    }

    private void loadMailSync(Mailbox mailbox, EasRpcSyncMailCallback callback) {
        syncRound++;
        // Reads the account-level folder sync key, not this mailbox's own key, into cachedSyncKey.
        this.cachedSyncKey = DatasourceManager.getFolderDatasource().getFolderSyncKey(this.accountId2);
        CMailLogger.logInfoTagged("SyncEasMailsTask", "accountName: " + this.accountName + ", loadMailSync currentSyncKey: " + this.syncKey + ", folderServerId: " + this.folderServerId + ", folderId: " + mailbox.mId + ", folderName: " + mailbox.mDisplayName);
        // The window argument is the fixed string "20", not maxSyncWindow.
        AliEasSDK.getMailService(this.accountName, false).syncMails(this.syncKey, this.folderServerId, fullSync, "20", callback);
    }

    private void notifyFailure2(SDKError sdkError) {
        EventMessage eventMessage = new EventMessage(getSyncEventType(), this.accountName, 2);
        // param2 carries the folder id so listeners can tell which folder failed.
        eventMessage.param2 = this.folderId;
        eventMessage.exception = AlimeiSdkException.buildSdkException(sdkError);
        eventMessage.status = 2;
        MailFacade.getStorage().postEvent(eventMessage);
    }

    private void postSyncStartEvent() {
        EventMessage eventMessage = new EventMessage(getSyncEventType(), this.accountName, 0);
        eventMessage.param2 = this.folderId;
        MailFacade.getStorage().postEvent(eventMessage);
    }

    private String getSyncEventType() {
        // 3 maps to basic_SyncNewMail, 4 to basic_SyncHistoryMail, and every other type, including
        // 1, to basic_SyncMail.
        switch (this.syncType) {
            case 3:
                return "basic_SyncNewMail";
            case 4:
                return "basic_SyncHistoryMail";
        }
        return "basic_SyncMail";
    }
}
