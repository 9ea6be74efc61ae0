/*
 * Synchronizes an account's folder list with the server and, on success, starts follow-up syncs
 * according to the SDK config. execute posts a "basic_SyncFolder" event with status 0, picks a
 * sync key (the stored one or "0"), and issues one syncFolders request. On success, the callback
 * hands the result to MailboxDatasource and may then start inbox mail, self-contact, contact and
 * calendar syncs. Failures go through handleSyncFolderError, which posts the same event with
 * status 2 and the exception attached.
 */
package com.alibaba.alimei.sdk.task.sync;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.framework.utils.UserTrackLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.SDKConfig;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

public class SyncFoldersTask extends AbsTask {

    /**
     * Tag under which business-tracking log entries are written.
     */
    private static final String TAG = "SyncFoldersV1";

    private final String mAccountName;

    private final boolean isForceFullSync;

    /**
     * When true, a successful folder sync also starts an inbox mail sync, but only if the config
     * enables auto inbox sync.
     */
    private final boolean isSyncMail;

    /**
     * Kept as a field so the error callbacks can log the key the request used.
     */
    private String syncKey;

    public SyncFoldersTask(boolean forceSyncAll, String mAccountName, boolean syncMail) {
        this.mAccountName = mAccountName;
        this.isForceFullSync = forceSyncAll;
        this.isSyncMail = syncMail;

    }

    @Override
    protected boolean execute() {
        // 发送同步事件
        AlimeiSdk.getEventCenter()
                .postEmptyEventMessage("basic_SyncFolder", mAccountName, 0);

        final UserAccountModel account = AlimeiFramework.getAuthStore().loadUserAccount(mAccountName);
        // A missing account ends the task after a status 2 event; it returns true, the same as the
        // normal path.
        if (account == null) {
            handleSyncFolderError(AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin));
            UserTrackLogger.logBiz(TAG, "Sync user basic folder but " + mAccountName + " is not login or has logout");
            return true;
        }

        final long accountId = account.getId();
        // A forced full sync always starts from "0"; otherwise a null or empty stored key also
        // falls back to "0".
        if (isForceFullSync) {
            syncKey = "0";
        }
        else {
            syncKey = DatasourceCenter.getMailboxDatasource().getFolderSyncKey(accountId);
            if (syncKey == null || syncKey.length() <= 0) {
                syncKey = "0";
            }
        }

        // 调用服务端提供的文件夹同步接口
        AlimeiResfulApi.getSyncService(mAccountName, false).syncFolders(syncKey, new RpcCallback<SyncFolderResult>() {

            @Override
            public void onPostExecute(SyncFolderResult result) {
                // Status 1 is posted from onPostExecute rather than from onSuccess.
                AlimeiSdk.getEventCenter()
                        .postEmptyEventMessage("basic_SyncFolder", mAccountName, 1);
            }

            @Override
            public void onSuccess(SyncFolderResult result) {

                MailboxDatasource datasource = DatasourceCenter.getMailboxDatasource();
                // The result is handled before the inbox lookup below, which queries this
                // account's mailbox of type 0.
                datasource.handleSyncFoldersResult(accountId, mAccountName, result, true);

                SDKConfig config = AlimeiSdk.getSDKConfig();

                if (config.isAutoSyncInbox()) {
                    // 同步最新邮件
                    if (isSyncMail) {
                        SDKLogger.i("Auto sync inbox mail will start");
                        Mailbox inbox = datasource.queryMailboxByType(accountId, 0);
                        // No mail sync is started when no mailbox of that type exists.
                        if (inbox != null) {
                            AlimeiSdk.getMailApi(mAccountName).startSyncMails(inbox.mId, inbox.mType, true);
                        }
                    }
                }

                // The contacts flag gates both the self-contact sync and the contacts sync; the
                // contacts sync is requested as non-forced.
                if (config.isAutoSyncContact()) {
                    AlimeiSdk.getContactApi(mAccountName).startSyncUserSelf();
                }

                if (config.isAutoSyncContact()) {
                    AlimeiSdk.getContactApi(mAccountName).startSyncContacts(false);
                }

                // The calendar sync is started as non-forced as well.
                if (config.isAutoSyncCalendar()) {
                    AlimeiSdk.getCalendarApi(mAccountName).startSyncCalendar(false);
                }

            }

            @Override
            public void onServiceException(ServiceException exception) {
                handleSyncFolderError(AlimeiSdkException.buildSdkException(exception));
                // Service failures are also written to the business tracker with the result code,
                // the message and the sync key that was sent.
                UserTrackLogger.logBiz(TAG, mAccountName + " sync folders error: code:" + exception.getResultCode() + ", msg: "
                        + exception.getResultMsg() + ",syncKey: " + syncKey);
                SDKLogger.i("call rpc service get a ServiceException", exception);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                // Network failures are logged only locally, not to the business tracker.
                handleSyncFolderError(AlimeiSdkException.buildSdkException(networkException));
                SDKLogger.i("SyncFolder NetworkException: syncKey: " + syncKey, networkException);
            }

        });
        return true;
    }

    /**
     * Builds and posts a status 2 "basic_SyncFolder" message carrying the exception; the
     * missing-account path and both failure callbacks use it.
     */
    private void handleSyncFolderError(AlimeiSdkException exception) {
        EventMessage msg = new EventMessage("basic_SyncFolder", mAccountName, 2);
        msg.exception = exception;
        AlimeiSdk.getEventCenter().postEventMessage(msg);
    }

}
