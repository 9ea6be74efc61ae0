/*
 * Replays a locally queued move of one IMAP mail into another folder on the server.
 * handleSyncUpdateParams reads the item id, destination folder name and source mailbox id from
 * each waiting MessageSync. executeSyncUpdate resolves both mailboxes locally and calls
 * MessageController.moveMessage2 with the source server id and the destination name. On success
 * the RpcCallback receives a MailsUpdateResult built in advance and keyed to the destination
 * mailbox; failures are mapped to service or network exceptions.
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
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.CommonUtils;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.ArrayList;
import java.util.List;

/**
 * imap邮件移动到指定文件夹
 */
public class MailMoveImapFolderTask extends SyncUpdateTask {

    /**
     * Folder name taken from the sync record's data. It is used both to look up the local
     * destination mailbox and, unchanged, as the server folder for the move.
     */
    protected String destFolderId;
    protected String itemId;
    protected long srcMailboxId;

    /**
     * Builds a one-entry result that marks the moved mail as done, with code 200 both for the mail
     * and overall. Its item id joins prefix and the mail id through EmailDataFormat.buildKey, so
     * prefix 12 and mailId 345 give the key from buildKey(12, "345").
     */
    private MailsUpdateResult buildMailsUpdateResult(long prefix, long mailId) {
        MailsUpdateResult updateResult = new MailsUpdateResult();
        List<SingleMailUpdateResult> results = new ArrayList<SingleMailUpdateResult>();

        SingleMailUpdateResult result = new SingleMailUpdateResult();
        result.setItemId(EmailDataFormat.buildKey(prefix, String.valueOf(mailId)));
        result.setResultCode(200);
        results.add(result);

        updateResult.setResultCode(200);
        updateResult.setMailResults(results);
        return updateResult;
    }

    @Override
    protected void executeSyncUpdate(String clientId,
                                     final RpcCallback<MailsUpdateResult> callback) {
        if (itemId != null) {
            conversationDatasource = DatasourceManager.getConversationDatasource();
            folderDatasource = DatasourceManager.getFolderDatasource();
            final long mailId = EmailDataFormat.parseSuffixLong(itemId);

            Mailbox srcMailbox = folderDatasource.queryMailboxById(srcMailboxId);
            MailTableEntry destMailbox = folderDatasource.queryMailboxByName(userAccount.getId(), destFolderId);
            // The result is built only when the destination exists, and that same condition gates
            // the move, so a success callback always carries a non-null result.
            final MailsUpdateResult updateResult = destMailbox != null
                    ? buildMailsUpdateResult(destMailbox.mId, mailId) : null;

            List<Long> mids = new ArrayList<Long>();
            mids.add(mailId);

            // Only move events and network errors are handled here; each one is turned into a call
            // on the sync callback.
            MailOperationCallback mailCallback = new MailOperationCallback() {

                @Override
                public void moveMailStarted(Account account, String fromfolder, String tofolder, List<Long> data) {
                    super.moveMailStarted(account, fromfolder, tofolder, data);
                }

                @Override
                public void moveMailFinished(Account account, String fromfolder, String tofolder, List<Long> data) {
                    super.moveMailFinished(account, fromfolder, tofolder, data);
                    callback.onSuccess(updateResult);
                }

                @Override
                public void moveMailFailed(Account account, String fromfolder, String tofolder, List<Long> data, String exception) {
                    super.moveMailFailed(account, fromfolder, tofolder, data, exception);
                    callback.onServiceException(null);
                    CMailLogger.logError(StringConcat.concat("MailMoveImapFolderTask",
                        "srcFolder:" + fromfolder + ", destFolder:" + tofolder));
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                    callback.onNetworkException(e);
                    CMailLogger.logError(StringConcat.concat("MailMoveImapFolderTask",
                        "move mail fail for ",
                        CommonUtils.getErrorMsg(e)));
                }
            };

            // Without a local source or destination mailbox, a service exception is reported and
            // no move is attempted.
            if(srcMailbox != null && destMailbox != null) {
                CMailLogger.logInfoTagged("MailMoveImapFolderTask", "MessageController.getInstance().moveMessage");
                Account account = CommonAdapterFacade.getAccountApi().getAccountByMail(accountName);
                // The destination is passed as the stored folder name, not as the destination
                // mailbox's server id.
                MessageController.getInstance().moveMessage2(account, srcMailbox.mServerId, destFolderId, mids,
                        mailCallback);
            } else {
                callback.onServiceException(null);
                CMailLogger.logError(StringConcat.concat("MailMoveImapFolderTask",
                    "srcMailbox:" + srcMailbox + ", destMailbox:" + destMailbox));
            }
        }

    }

    /**
     * Runs for each waiting record: data holds the destination folder name and data2 the local
     * source mailbox id.
     */
    @Override
    protected void handleSyncUpdateParams(MessageSync sync) {
        this.itemId = sync.itemId;
        this.destFolderId = sync.data;
        this.srcMailboxId = sync.data2;
    }

    public MailMoveImapFolderTask(String accountName, long accountId) {
        super(accountName, accountId);
    }

    @Override
    protected String getTaskName() {
        return "MailMoveImapFolderTask";
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        // Records queued as pending moves for this account.
        return conversationDatasource.getMoveSyncList(getAccountId());
    }

    @Override
    protected void resetPreviousSyncParams() {
        // Clearing itemId makes the next executeSyncUpdate do nothing until new params are loaded;
        // the other two fields keep their old values.
        itemId = null;
    }
}
