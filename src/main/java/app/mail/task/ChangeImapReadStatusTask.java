/*
 * Replays queued read or unread changes for IMAP mail to the server within the SyncUpdateTask
 * flow. The overrides share the itemId and markRead fields: getWaitingSyncList supplies pending
 * MessageSync records, handleSyncUpdateParams copies one record into the fields, and
 * executeSyncUpdate sends that change through MessageController, translating the operation
 * callbacks into the RpcCallback it was given. resetPreviousSyncParams clears itemId, after which
 * executeSyncUpdate does nothing until another record is loaded.
 */
package app.mail.task;

import app.account3.CommonAdapterFacade;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.MessageController;
import app.util6.EmailDataFormat;
import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.CommonUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.List;

public class ChangeImapReadStatusTask extends SyncUpdateTask {
    /**
     * Key of the mail from the current sync record; while it is null, executeSyncUpdate returns
     * without touching the callback.
     */
    protected String itemId;
    /**
     * Target read state taken from the current record.
     */
    protected boolean markRead;

    public ChangeImapReadStatusTask(String email, long accountId) {
        super(email, accountId);
        // The account id is also stored through setAccountId, which getWaitingSyncList reads back.
        setAccountId(accountId);
    }

    @Override
    protected void executeSyncUpdate(String receiver, final RpcCallback<MailsUpdateResult> callback) {
        if (itemId != null) {
            mailDatasource = DatasourceManager.getConversationDatasource();
            folderDatasource = DatasourceManager.getFolderDatasource();
            // The numeric suffix of the item id is sent to the server as the message uid.
            long key = EmailDataFormat.parseSuffixLong(itemId);
            Message message = mailDatasource.getMessageByKey(userAccount.getId(), itemId);
            // A message missing locally is reported through onSuccess(null), the same as a
            // completed change, instead of as an error.
            if (message == null) {
                if (callback != null)
                    callback.onSuccess(null);
                return;
            }
            final Mailbox mailbox = folderDatasource.queryMailboxById(message.mMailboxKey);
            // The mailbox gives the folder's server id; if it is missing, this also ends with
            // onSuccess(null).
            if (mailbox == null) {
                if (callback != null)
                    callback.onSuccess(null);
                return;
            }
            CMailLogger.logInfoTagged("ChangeImapReadStatusTask", "MessageController.getInstance().changeMailReadStatus");
            // MessageController needs the emailcommon Account, which is looked up by accountName.
            Account account = CommonAdapterFacade.getAccountApi().getAccountByMail(accountName);
            MessageController.getInstance().changeMailReadStatus2(account, mailbox.mServerId, key, markRead, new MailOperationCallback() {
                @Override
                public void changeReadStatusStarted(Account account, String folder, long uid, boolean isRead) {
                    super.changeReadStatusStarted(account, folder, uid, isRead);
                }

                @Override
                public void changeReadStatusFailed(Account account, String folder, long uid, boolean isRead, String errorMessage) {
                    super.changeReadStatusFailed(account, folder, uid, isRead, errorMessage);
                    // The server's error text is not passed on: the caller gets
                    // onServiceException(null), and the folder, message and target state only
                    // reach the log.
                    callback.onServiceException(null);

                    CMailLogger.logError(StringConcat.concat("ChangeImapReadStatusTask",
                            "folder:" + folder + ", errorMessage:" + errorMessage + ", isRead:" + isRead));
                }

                @Override
                public void changeReadStatusFinished(Account account, String folder, long uid, boolean read) {
                    super.changeReadStatusFinished(account, folder, uid, read);
                    // Success is reported with a null result, as on the early exits above.
                    callback.onSuccess(null);
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                    // The network exception is forwarded unchanged, so the caller can tell it
                    // apart from a service failure.
                    callback.onNetworkException(e);

                    CMailLogger.logError(StringConcat.concat("ChangeImapReadStatusTask", "changeMailReadStatus fail for network, folder:",
                            mailbox.mServerId, ", errorMessage:" + CommonUtils.getErrorMsg(e), ", isRead:",
                            String.valueOf(markRead)));
                }
            });
        }
    }

    @Override
    protected void handleSyncUpdateParams(MessageSync messageSync) {
        itemId = messageSync.itemId;
        // data1 on the record is read as the target read state.
        markRead = messageSync.data1;
    }

    @Override
    protected String getTaskName() {
        return "ChangeImapReadStatusTask";
    }

    @Override
    protected void resetPreviousSyncParams() {
        itemId = null;
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        // Pending read-status records for this task's account id, read through mailDatasource.
        return mailDatasource.getReadStatusSyncList(getAccountId());
    }
}
