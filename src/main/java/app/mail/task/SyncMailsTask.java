/*
 * Fetches message headers for one local mailbox and stores them, reporting progress through a
 * single EventMessage. execute checks login, loads the Mailbox and its highest known UID, and
 * picks a full sync (action "basic_SyncMail") or an incremental one ("basic_SyncNewMail"). It then
 * posts status 0, validates the mailbox and starts MessageController.synchronizeMailbox2 with an
 * anonymous callback. The callback stores header batches through MailDataService as they arrive,
 * posts status 3 progress, and ends with status 1 or 2. It reads the mailbox and mailDataService
 * fields set in execute, and it mutates and re-dispatches the same message object.
 */
package app.mail.task;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account3.CommonAdapterFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.MessageController;
import app.sync2.ExceptionConverter;
import app.sync2.MailConverter;
import app.account4.MailFacade;

import java.util.List;

public class SyncMailsTask extends AccountBaseTask {

    /**
     * The same forwarding hook as in the folder task: a replacement registered for a method's key
     * runs instead of that method's body.
     */
    private static transient IpChange $ipChange;
    private final int batchSize = 50;
    /**
     * Local Mailbox row id to sync; it is put into param2 of the events until a progress callback
     * overwrites it.
     */
    private long folderId;
    /**
     * mailbox and mailDataService are set in execute and read by the callbacks, and mailbox is
     * null-checked only in execute.
     */
    private Mailbox mailbox;
    private MailDataService mailDataService;

    public SyncMailsTask(String accountName, long folderId) {
        this.accountName = accountName;
        this.folderId = folderId;
    }

    /**
     * Posts a status 2 event for the given action with an AccountNotLogin exception and the folder
     * id in param2.
     */
    private void postLoginFailure(String action) {
        if (AndroidInstantRuntime.support($ipChange, "-886455957")) {
            $ipChange.ipc$dispatch("-886455957", new Object[]{this, action});
            return;
        }
        EventMessage message = new EventMessage(action, this.accountName, 2);
        message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
        message.param2 = this.folderId;
        MailFacade.getStorage().dispatch(message);
    }

    @Override
    protected boolean execute() {
        if (AndroidInstantRuntime.support($ipChange, "1345358012")) {
            return ((Boolean) $ipChange.ipc$dispatch("1345358012", new Object[]{this})).booleanValue();
        }
        CMailLogger.logInfoTagged("SyncImapMailsTask", "execute folderId --> " + this.folderId);
        EventBus eventBus = MailFacade.getStorage();
        String action = "basic_SyncMail";
        if (!isLoggedIn()) {
            // Both actions get the failure because the action is chosen only after login, from the
            // max UID, so listeners of either action are told.
            postLoginFailure("basic_SyncNewMail");
            postLoginFailure(action);
            return true;
        }
        int syncType;
        this.mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(this.folderId);
        this.mailDataService = DatasourceManager.getConversationDatasource();
        MailDataService mailDataService = this.mailDataService;
        long accountId = this.accountModel.getId();
        MailTableEntry mailbox = this.mailbox;
        // The result is treated as the max UID for this mailbox; when the mailbox is missing, id 0
        // is passed.
        long maxUid = mailDataService.getMailFolderId(accountId, mailbox == null ? 0 : mailbox.mId);
        // Without a known max UID a full sync is done, otherwise only new mails are fetched
        if (maxUid <= 0) {
            syncType = 0;
        } else {
            syncType = 1;
            action = "basic_SyncNewMail";
        }
        // This one message object is dispatched now, then mutated and dispatched again by each
        // later event, including those from the callbacks, so its action and any params not reset
        // carry over.
        EventMessage message = new EventMessage(action, this.accountName, 0);
        message.param2 = this.folderId;
        eventBus.dispatch(message);
        // The start event has already gone out, so a missing mailbox, or one owned by another
        // account, is followed by status 2 with FolderNotFound on the same message.
        if (this.mailbox == null) {
            message.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
            message.status = 2;
            eventBus.dispatch(message);
            CMailLogger.logErrorTagged("SyncImapMailsTask", "Mailbox do not exist for folderId --> " + this.folderId);
            return true;
        }
        if (this.mailbox.mAccountKey != this.accountModel.getId()) {
            message.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
            message.status = 2;
            eventBus.dispatch(message);
            CMailLogger.logErrorTagged("SyncImapMailsTask", "Mailbox account mismatch for folderId---->>" + this.folderId + ", expectedAccountId---->>" + this.accountModel.getId() + ", actualAccountId---->>" + this.mailbox.mAccountKey);
            return true;
        }
        CMailLogger.logInfoTagged("SyncImapMailsTask", "MessageController synchronizeMailbox, syncType:" + syncType + " maxUid:" + maxUid);
        // Looked up by the account's address through the adapter; onNetworkException checks it for
        // null before reading its identifier.
        final Account mAccount = CommonAdapterFacade.getAccountApi().getAccountByMail(this.accountName);
        // Example: maxUid 0 passes syncType 0 under action basic_SyncMail, while maxUid 1200
        // passes syncType 1 and 1200 under action basic_SyncNewMail.
        MessageController.getInstance().synchronizeMailbox2(mAccount, this.mailbox.mServerId, syncType, maxUid, new MailOperationCallback() {
            private static transient IpChange $ipChange;

            @Override
            public void synchronizeMailboxStarted(Account account, String folderName) {
                if (AndroidInstantRuntime.support($ipChange, "647502476")) {
                    $ipChange.ipc$dispatch("647502476", new Object[]{this, account, folderName});
                    return;
                }
                CMailLogger.logInfoTagged("SyncImapMailsTask", "synchronizeMailboxStarted");
            }

            @Override
            public void synchronizeMailboxFinished(Account account, String folderName, int totalMessagesInMailbox, int numNewMessages) {
                if (AndroidInstantRuntime.support($ipChange, "-813503639")) {
                    $ipChange.ipc$dispatch("-813503639", new Object[]{this, account, folderName, new Integer(totalMessagesInMailbox), new Integer(numNewMessages)});
                    return;
                }
                CMailLogger.logInfoTagged("SyncImapMailsTask", "synchronizeMailboxFinished");
                // Passes a new, empty SyncMailResult to syncMailGroup for this mailbox, then
                // reports status 1 on the shared message.
                SyncMailResult mLastResult = new SyncMailResult();
                MailDataService dataService = SyncMailsTask.this.mailDataService;
                long id = SyncMailsTask.this.accountModel.getId();
                String accountName = SyncMailsTask.this.accountName;
                long mailboxId = SyncMailsTask.this.mailbox.mId;
                dataService.syncMailGroup(id, accountName, mailboxId, false, false, mLastResult, true, false, false, 2, CommonAdapterFacade.getMailApi(SyncMailsTask.this.accountName));
                message.status = 1;
                eventBus.dispatch(message);
            }

            @Override
            public void synchronizeMailboxFailed(Account account, String folderName, Exception e) {
                if (AndroidInstantRuntime.support($ipChange, "1902840360")) {
                    $ipChange.ipc$dispatch("1902840360", new Object[]{this, account, folderName, e});
                    return;
                }
                AlimeiSdkException exception;
                // A MessagingException is mapped by ExceptionConverter; any other exception is
                // wrapped as SDKError.Unknown and flagged as a common protocol error. The account
                // identifier goes into param3 only when the callback's account is non-null.
                if (e instanceof MessagingException) {
                    exception = ExceptionConverter.fromMessagingException((MessagingException) e);
                } else {
                    exception = AlimeiSdkException.buildSdkException(SDKError.Unknown, e);
                    exception.setIsCommonProtocolError(true);
                }
                message.exception = exception;
                message.status = 2;
                if (account != null) {
                    message.param3 = account.getIdentifier();
                }
                eventBus.dispatch(message);
                CMailLogger.logInfoTagged("SyncImapMailsTask", "synchronizeMailboxFailed " + e.getMessage());
            }

            @Override
            public void synchronizeMailboxHeadersStarted(Account account, String folderName) {
                if (AndroidInstantRuntime.support($ipChange, "-1344219392")) {
                    $ipChange.ipc$dispatch("-1344219392", new Object[]{this, account, folderName});
                    return;
                }
                CMailLogger.logInfoTagged("SyncImapMailsTask", "synchronizeMailboxHeadersStarted");
            }

            @Override
            public void synchronizeMailboxHeadersProgress(Account account, String folderName, int numCompleted, int totalToLoad) {
                if (AndroidInstantRuntime.support($ipChange, "-590668454")) {
                    $ipChange.ipc$dispatch("-590668454", new Object[]{this, account, folderName, new Integer(numCompleted), new Integer(totalToLoad)});
                    return;
                }
                CMailLogger.logInfoTagged("SyncImapMailsTask", StringConcat.concat("download message ", String.valueOf(numCompleted), "/", String.valueOf(totalToLoad)));
                // param1 becomes numCompleted and param2 becomes totalToLoad, replacing the folder
                // id, so later dispatches of this message still carry totalToLoad in param2.
                // Example: 50 of 200 gives status 3, param1 50 and param2 200.
                message.status = 3;
                message.param1 = numCompleted;
                message.param2 = totalToLoad;
                eventBus.dispatch(message);
            }

            @Override
            public void synchronizeMailboxHeadersProgress(Account account, String folderName, List<Message> messages) {
                if (AndroidInstantRuntime.support($ipChange, "1895304299")) {
                    $ipChange.ipc$dispatch("1895304299", new Object[]{this, account, folderName, messages});
                    return;
                }
                CMailLogger.logInfoTagged("SyncImapMailsTask", StringConcat.concat("maxUid", String.valueOf(maxUid), "synchronizeMailboxHeadersProgress, folder:", folderName, ", messages.size:", messages == null ? "null" : String.valueOf(messages.size())));
                // Each batch is converted and stored as it arrives, so headers are saved a batch
                // at a time during the sync rather than in the finish callback.
                SyncMailResult mLastResult = MailConverter.buildNewMailsResult(SyncMailsTask.this.accountModel.getId(), SyncMailsTask.this.mailbox.mId, messages, SyncMailsTask.this.mailDataService);
                // The oldest item is saved only on a full sync, since the action is
                // "basic_SyncMail" only when no max UID was known; the list is told each time.
                boolean needNotice = "basic_SyncMail".equals(message.action);
                MailDataService dataService = SyncMailsTask.this.mailDataService;
                long id = SyncMailsTask.this.accountModel.getId();
                String accountName = SyncMailsTask.this.accountName;
                long mailboxId = SyncMailsTask.this.mailbox.mId;
                dataService.syncMailGroup(id, accountName, mailboxId, false, false, mLastResult, needNotice, true, false, 5, CommonAdapterFacade.getMailApi(SyncMailsTask.this.accountName));
            }

            @Override
            public void synchronizeMailboxHeadersFinished(Account account, String folderName, int totalMessagesInMailbox, int numNewMessages) {
                if (AndroidInstantRuntime.support($ipChange, "-1226478987")) {
                    $ipChange.ipc$dispatch("-1226478987", new Object[]{this, account, folderName, new Integer(totalMessagesInMailbox), new Integer(numNewMessages)});
                    return;
                }
                CMailLogger.logInfoTagged("SyncImapMailsTask", "synchronizeMailboxHeadersFinished");
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (AndroidInstantRuntime.support($ipChange, "969572283")) {
                    $ipChange.ipc$dispatch("969572283", new Object[]{this, exception});
                    return;
                }
                // Takes param3 from mAccount, captured in execute, not from a callback account,
                // and builds the SDK exception directly from the NetworkException.
                super.onNetworkException(exception);
                AlimeiSdkException exception2 = AlimeiSdkException.buildSdkException(exception);
                message.exception = exception2;
                message.status = 2;
                if (mAccount != null) {
                    message.param3 = mAccount.getIdentifier();
                }
                eventBus.dispatch(message);
                CMailLogger.logInfoTagged("SyncImapMailsTask", "synchronizeMailboxFailed " + exception.getMessage());
            }
        });
        // Returns true as soon as the sync is started; success or failure is reported only through
        // the message events.
        return true;
    }

    @Override
    protected String getTaskName() {
        return AndroidInstantRuntime.support($ipChange, "-1749681127") ? (String) $ipChange.ipc$dispatch("-1749681127", new Object[]{this}) : "SyncImapMailsTask";
    }
}
