/*
 * Synchronizes message flags for a UID range in one folder and writes the outcome into local
 * storage, announcing progress on the event bus. execute first dispatches a "sync_tag" event
 * carrying the folder id, then checks the login and the mailbox. When either check fails, it
 * dispatches the same event again with an exception and status 2. Otherwise it asks
 * MessageController to synchronize flags, and the callbacks convert the returned messages or
 * headers with MailConverter and store them through syncMailGroup. unsyncedMessages is the single
 * list shared between the unsynced-mail query callback and the final result building.
 */
package app.mail.task;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

import java.util.ArrayList;
import java.util.List;

import app.account3.CommonAdapterFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.debug.MailLogUtils;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.MessageController;
import app.sync2.MailConverter;
import app.account4.MailFacade;

public class SyncImapFlagsTask extends AccountBaseTask {
    /**
     * Local mailbox id; the mailbox's mServerId is what the controller receives.
     */
    private final long folderId;
    /**
     * startUid and endUid are passed unchanged to both the controller and buildSyncResult.
     */
    private final long startUid;
    private final long endUid;
    /**
     * Assigned in execute just before synchronizeFlag, because the callbacks use it to convert and
     * store results.
     */
    private MailDataService messageController;
    private Mailbox mailbox;
    /**
     * Created empty in the constructor. The same instance is returned from
     * synchronizeMailFlagQueryUnSyncedMail and passed to buildSyncResult, so both see the same
     * contents.
     */
    List<Message> unsyncedMessages;

    public SyncImapFlagsTask(String accountName, long folderId, long startUid, long endUid) {
        this.accountName = accountName;
        this.folderId = folderId;
        this.startUid = startUid;
        this.endUid = endUid;
        unsyncedMessages = new ArrayList<Message>();
    }

    @Override
    protected boolean execute() {
        // One event object serves the whole run. It is dispatched before any check, so listeners
        // see the start even when the login check fails, and later failures dispatch it again with
        // the fields changed.
        final EventMessage eventMessage = new EventMessage("sync_tag", accountName, 0);
        eventMessage.param2 = folderId;
        final EventBus eventBus = MailFacade.getStorage();
        eventBus.dispatch(eventMessage);
        // Both early exits return true, the same value as the path that starts the sync.
        if (!isLoggedIn()) {
            AlimeiSdkException exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventMessage.exception = exception;
            eventMessage.status = 2;
            eventBus.dispatch(eventMessage);
            CMailLogger.logError("Account do not exist for accountName---->>" + accountName);
            return true;
        }
        mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(this.folderId);
        if (mailbox == null) {
            AlimeiSdkException exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
            eventMessage.exception = exception;
            eventMessage.status = 2;
            eventBus.dispatch(eventMessage);
            CMailLogger.logError("Mailbox do not exist for folderId---->>" + folderId);
            return true;
        }

        messageController = DatasourceManager.getConversationDatasource();
        CMailLogger.logInfoTagged("SyncImapFlagsTask", "MessageController.getInstance().syncchronizeFlag");
        MessageController.getInstance().synchronizeFlag(account, mailbox.mServerId, startUid, endUid, new MailOperationCallback() {
            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                if (CommonEmailSdk.DEBUG) {
                }
                MailLogUtils.logMail("SyncImapFlagsTask", " synchronizeMailFlagFailed :  for network");
                // The network exception is wrapped as the event's exception, so listeners get the
                // same exception type as on the other failure paths.
                eventMessage.exception = AlimeiSdkException.buildSdkException(e);
                eventMessage.status = 2;
                eventBus.dispatch(eventMessage);
            }

            @Override
            public void synchronizeMailFlagStarted(Account account, String folderName, long startUid, long endUid) {
                if (CommonEmailSdk.DEBUG) {
                }
            }

            @Override
            public void synchronizeMailFlagFinished(Account account, String folderName, long minUid, long maxUid, Message[] messages) {
                if (CommonEmailSdk.DEBUG) {
                }
                MailLogUtils.logMail("SyncImapFlagsTask",
                        StringConcat.concat("synchronizeMailFlagFinished: messages.length:", (messages == null) ? "0" : String.valueOf(messages.length)));
                // Builds the action items for the returned messages, then folds them together with
                // the UID range and unsyncedMessages into one result, which syncMailGroup writes
                // for this mailbox.
                SyncMailResult syncMailBoxResult = MailConverter.buildSyncResult(
                        MailConverter.buildActionItemsResult(accountModel.getId(), mailbox.mId, messages, messageController),
                        accountModel.getId(), mailbox.mId, startUid, endUid, messages,
                        messageController, unsyncedMessages);
                messageController.syncMailGroup(accountModel.getId(), accountName, mailbox.mId, false, false, syncMailBoxResult, true, false, false, 0, CommonAdapterFacade.getMailApi(accountName));
            }

            @Override
            public void synchronizeMailboxHeadersProgress(Account account, String folderName, List<Message> mails) {
                if (CommonEmailSdk.DEBUG) {
                }
                MailLogUtils.logMail("SyncImapFlagsTask",
                        StringConcat.concat("synchronizeMailboxHeadersProgress: messages.length:", (mails == null) ? "0" : String.valueOf(mails.size())));

                // Headers that arrive during the sync are stored as new mails as they come, with
                // the same syncMailGroup arguments as the finished result.
                SyncMailResult syncResult = MailConverter.buildNewMailsResult(accountModel.getId(), mailbox.mId, mails, messageController);
                messageController.syncMailGroup(accountModel.getId(), accountName, mailbox.mId, false, false, syncResult, true, false,
                        false, 0, CommonAdapterFacade.getMailApi(accountName));
            }

            @Override
            public void synchronizeMailFlagFailed(Account account, String folderName, String reason) {
                if (CommonEmailSdk.DEBUG) {
                }
                MailLogUtils.logMail("SyncImapFlagsTask", " synchronizeMailFlagFailed : " + reason);
                // The controller gives only a reason string, so it is wrapped as an Unknown SDK
                // error for listeners.
                eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.Unknown, reason, null);
                eventMessage.status = 2;
                eventBus.dispatch(eventMessage);
            }

            @Override
            public List<Message> synchronizeMailFlagQueryUnSyncedMail(Account account, String folderName, long minUid, long maxUid, Message[] messages) {
                if (CommonEmailSdk.DEBUG) {
                }
                MailLogUtils.logMail("SyncImapFlagsTask",
                        StringConcat.concat("synchronizeMailFlagQueryUnSyncedMail: startUid:", String.valueOf(minUid), ", endUid:", String.valueOf(maxUid)));
                // Returns the shared list, ignoring the range and messages it was given.
                return unsyncedMessages;
            }
        });
        return true;
    }

    @Override
    protected String getTaskName() {
        return "SyncImapFlagsTask";
    }
}
