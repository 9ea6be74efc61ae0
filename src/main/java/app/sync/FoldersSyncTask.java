/*
 * Synchronises one account's folder list with the server and may start follow-up syncs. execute
 * sends an opening event, picks a sync key (the stored one, or "0" when a full sync is asked for
 * or local state is unusable), and calls syncFolders with a callback. On success the folders are
 * written through the folder datasource, then inbox, contact and calendar syncs may start
 * depending on the session config and whether the key was "0". Errors go through handleSyncError,
 * which dispatches an event carrying the exception; onPostExecute sends the closing event.
 */
package app.sync;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

import app.account.api.FrameworkFacade;
import app.contact.ContactFacade;
import app.debug.AlarmUtils;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.account4.MailFacade;
import app.account4.SdkConfig;

/**
 * 文件夹同步任务
 */
public class FoldersSyncTask extends AbsTask {

    /**
     * 邮箱名称
     */
    private final String accountName;

    /**
     * 同步文件夹key
     */
    private String syncKey;

    /**
     * 是否全量同步
     */
    private final boolean fullSync;

    public FoldersSyncTask(boolean fullSync, String accountName) {
        this.accountName = accountName;
        this.fullSync = fullSync;
    }

    @Override
    protected String getTaskName() {
        return "SyncFoldersTask";
    }

    @Override
    protected boolean execute() {
        // Status 0 here pairs with status 1 in onPostExecute and status 2 in handleSyncError, all
        // under the same event name.
        MailFacade.getStorage().sendEvent("basic_SyncFolder", accountName, 0);

        UserAccountModel account = FrameworkFacade.getDataStore().getAccountByName(accountName);
        // Without a logged-in account only the error event and logs are produced; no request is
        // made.
        if (account == null) {
            handleSyncError(AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin));
            final String eventInfoMessage = "Sync user basic folder but " + accountName + " is not login or has logout";
            EventLogger.logBizEvent("SyncFoldersTask", eventInfoMessage);
            CMailLogger.logErrorTagged("SyncFoldersTask", eventInfoMessage);
            return true;
        }

        final long accountId = account.getId();

        // hasFolders ends true exactly when syncKey is set to "0", and later decides whether
        // returned folders count as new.
        boolean hasFolders = false;
		if (fullSync) {
			hasFolders = true;
			syncKey = "0";
		} else {
			FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
			syncKey = folderDatasource.getFolderSyncKey(accountId);
			Mailbox mailbox = folderDatasource.queryMailboxByRole(accountId, 0);
			// An empty or missing stored key, or a missing role-0 mailbox, forces "0" even when
			// fullSync is false; e.g. stored key "k1" with that mailbox present keeps "k1" and
			// leaves hasFolders false.
			if (syncKey == null || syncKey.length() <= 0 || mailbox == null) {
				hasFolders = true;
				syncKey = "0";
			}
		}

        CMailLogger.logErrorTagged("SyncFoldersTask", StringConcat.concat("start syncFoldersTask syncKey: ", syncKey));
        // Copied into a final local so the anonymous callback can read it.
        final boolean checkInbox = hasFolders;
        AlimeiResfulApi.getSyncService(accountName, false).syncFolders(syncKey, new RpcCallback<SyncFolderResult>() {

            @Override
            public void onSuccess(SyncFolderResult syncFolderResult) {
                // A null result is only logged: nothing is stored and no follow-up sync starts.
                if (syncFolderResult == null) {
                    CMailLogger.logErrorTagged("SyncFoldersTask", "sync folder fail for result is null");
                    return;
                }
                CMailLogger.logErrorTagged("SyncFoldersTask", "end syncFoldersTask");

                if (syncFolderResult.getFolders() != null) {
                    CMailLogger.logErrorTagged("SyncFoldersTask",
                            StringConcat.concat("end syncFoldersTask,", " return size: ",
                                    String.valueOf(syncFolderResult.getFolders().size()),
                                    ", newSyncKey: " + syncFolderResult.getSyncKey()));
                }

                FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
                // Folders are stored before the checks below, which query the role-0 mailbox from
                // the same datasource.
                folderDatasource.syncFolders(accountId, accountName, syncFolderResult, true);

                // True only when the key was "0": e.g. three folders returned from key "0" gives
                // true, while a sync from a stored key gives false whatever comes back.
                boolean isNewFolderSyned = syncFolderResult.getFolders() != null
                        && syncFolderResult.getFolders().size() > 0
                        && checkInbox; // 有新文件夹同步下来
                SdkConfig config = MailFacade.getSession();
                // The "0".equals(syncKey) test lets a sync from key "0" start the inbox sync even
                // when zero folders come back.
                if (config.isAutoSyncInbox() && (isNewFolderSyned || "0".equals(syncKey))) {
                    CMailLogger.logError("Auto sync inbox mail will start");
                    Mailbox inboxMailbox = folderDatasource.queryMailboxByRole(accountId, 0);
                    // If the role-0 mailbox is still absent after storing, a mail-sync event with
                    // status 2 is dispatched instead of starting a sync.
                    if (inboxMailbox != null) {
                        MailFacade.getMailApi(accountName).startSyncMails(inboxMailbox.mId, inboxMailbox.mType, true);
                    } else {
                        EventMessage eventMessage = new EventMessage("basic_SyncMail", accountName, 2);
                        MailFacade.getStorage().dispatch(eventMessage);
                    }
                }

                // Contact and calendar syncs need both their config flag and newly synced folders;
                // a key of "0" alone is not enough.
                if (config.shouldSyncContactOnPush() && isNewFolderSyned) {
                    ContactFacade.getContactApi(accountName).startSyncUserSelf();
                    ContactFacade.getContactApi(accountName).startSyncContacts(false);
                }

                if (config.shouldSyncCalendarOnPush() && isNewFolderSyned) {
                    MailFacade.getCalendarApi(accountName).startSyncCalendar(false);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                AlimeiSdkException alimeiException = AlimeiSdkException.buildSdkException(e);
                handleSyncError(alimeiException);
                final String eventInfoMessage = accountName + " sync folders error: code:" + e.getResultCode() + ", msg: " + e.getResultMsg() + ",syncKey: " + syncKey;
                EventLogger.logBizEvent("SyncFoldersTask", eventInfoMessage);
                CMailLogger.logErrorThrowable("SyncFolder ServiceException: syncKey: " + syncKey, e);

                // Result code 1004 additionally raises a robot alarm; every service error raises a
                // VIP alarm with the converted exception's code and message.
                if (e.getResultCode() == 1004) {
                    AlarmUtils.sendRobotAlarm("SyncFoldersTask", String.valueOf(1004), e.getResultMsg(),
                            "account perhaps recreate, contact user to relogin");
                }

                VipAlarmUtils.alarm("sdk.mail.syncfolder", String.valueOf(alimeiException.getRpcResultCode()), alimeiException.getErrorMsg(), "");
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // Network failures dispatch the error event but raise no alarm.
                handleSyncError(AlimeiSdkException.buildSdkException(e));
                CMailLogger.logErrorThrowable("SyncFolder NetworkException: syncKey: " + syncKey, e);
            }

            @Override
            public void onPostExecute(SyncFolderResult syncFolderResult) {
                MailFacade.getStorage().sendEvent("basic_SyncFolder", accountName, 1);
            }
        });

        return true;
    }

    /**
     * 发送Event同步出错
     */
    private void handleSyncError(AlimeiSdkException exception) {
        // The exception travels on the event so receivers of basic_SyncFolder get the cause along
        // with status 2.
        EventMessage eventMessage = new EventMessage("basic_SyncFolder", accountName, 2);
        eventMessage.exception = exception;
        MailFacade.getStorage().dispatch(eventMessage);
        CMailLogger.logErrorTaggedThrowable("SyncFoldersTask", "handleSyncFolderError", exception);
    }
}
