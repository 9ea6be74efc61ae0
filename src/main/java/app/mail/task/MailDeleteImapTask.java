/*
 * Pushes a pending local mail deletion to an IMAP server as one queued sync update. The base task
 * supplies waiting MessageSync records through getWaitingSyncList, and handleSyncUpdateParams
 * copies each record's item id and source mailbox id into fields. executeSyncUpdate then removes
 * the message locally and asks MessageController either to move it to a target folder or to delete
 * it in place. The outcome reaches the RpcCallback through a MailOperationCallback, and
 * resetPreviousSyncParams clears itemId so a stale id is not reused.
 */
package app.mail.task;

import android.text.TextUtils;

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
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件删除同步任务
 */
public class MailDeleteImapTask extends SyncUpdateTask {

    /**
     * Item key of the mail being synced, whose numeric suffix is the mail id sent to the server.
     * While it is null, executeSyncUpdate does nothing.
     */
    private String itemId;
    /**
     * Local id of the mailbox the mail was deleted from, taken from the sync record's data2.
     */
    private long mailboxId;

    @Override
    protected void executeSyncUpdate(String clientId,
                                     final RpcCallback<MailsUpdateResult> callback) {
        if (itemId != null) {
            conversationDatasource = DatasourceManager.getConversationDatasource();
            folderDatasource = DatasourceManager.getFolderDatasource();

            // Only the numeric suffix of the item key is passed to the server as the message id.
            long mailid = EmailDataFormat.parseSuffixLong(itemId);

            // The local copy is removed before any server call, so it stays removed whether the
            // server step later succeeds or fails.
            conversationDatasource.removeMessageByItemId(userAccount.getId(), itemId);
            Mailbox srcMailbox = folderDatasource.queryMailboxById(mailboxId);


            // The default target is this account's mailbox of type 6. A non-empty stored
            // preference for the account under key 6 replaces it with a mailbox looked up by that
            // name, and that lookup may return null, which leads to a plain delete below.
            Mailbox dstMailbox = folderDatasource.queryMailboxByType(userAccount.getId(), 6);
            String outboxMailBoxServerId = DatasourceManager.getTagDatasource().getPreferenceWithDefault(userAccount.accountName, 6);

            if(!TextUtils.isEmpty(outboxMailBoxServerId)){
                dstMailbox = folderDatasource.queryMailboxByName(userAccount.getId(), outboxMailBoxServerId);
            }

            List<Long> mids = new ArrayList<Long>();
            mids.add(mailid);

            Account account = CommonAdapterFacade.getAccountApi().getAccountByMail(accountName);

            // The move path and the delete path both report through this one listener. Either
            // finish gives onSuccess with a null result, either failure gives onServiceException
            // with null, and network errors are passed on unchanged.
            MailOperationCallback mailCallback = new MailOperationCallback() {

                @Override
                public void deleteMailStarted(Account account, String folder, List<Long> data) {
                    super.deleteMailStarted(account, folder, data);
                }

                @Override
                public void deletMailFinished(Account account, String folder, List<Long> data) {
                    super.deletMailFinished(account, folder, data);
                    callback.onSuccess(null);
                }

                @Override
                public void deleteMailFailed(Account account, String folder, List<Long> data,
                                             String exception) {
                    super.deleteMailFailed(account, folder, data, exception);
                    callback.onServiceException(null);
                    CMailLogger.logError(StringConcat.concat("MailDeleteImapTask",
                        ", folder:", folder, ", exception:", exception));
                }

                @Override
                public void moveMailStarted(Account account, String fromfolder, String tofolder, List<Long> data) {
                    super.moveMailStarted(account, fromfolder, tofolder, data);
                }

                @Override
                public void moveMailFinished(Account account, String fromfolder, String tofolder, List<Long> data) {
                    super.moveMailFinished(account, fromfolder, tofolder, data);
                    callback.onSuccess(null);
                }

                @Override
                public void moveMailFailed(Account account, String fromfolder, String tofolder, List<Long> data, String exception) {
                    super.moveMailFailed(account, fromfolder, tofolder, data, exception);
                    callback.onServiceException(null);
                    CMailLogger.logError(StringConcat.concat("MailDeleteImapTask",
                        ", srcFolder:", fromfolder, ", destFolder:", tofolder));
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                    callback.onNetworkException(e);
                    CMailLogger.logError(StringConcat.concat("MailDeleteImapTask",
                        "delete mail fail for ",
                        CommonUtils.getErrorMsg(e)));
                }
            };

            // A target that is present with a different display name, or a source with a null
            // name, gives a move between the two server ids. A null target, or one whose display
            // name matches the source, deletes the mail from the source folder instead.
            if(srcMailbox != null) {
                // Move to the target folder unless the mail already sits in a folder with the same name
                if(dstMailbox != null && (srcMailbox.mDisplayName == null || !srcMailbox.mDisplayName.equals(dstMailbox.mDisplayName))) {
                    CMailLogger.logInfoTagged("MailDeleteImapTask", "MessageController.getInstance().moveMessage");
                    MessageController.getInstance().moveMessage2(account, srcMailbox.mServerId, dstMailbox.mServerId, mids,
                            mailCallback);
                } else {
                    CMailLogger.logInfoTagged("MailDeleteImapTask", "MessageController.getInstance().deleteMessage");
                    MessageController.getInstance().deleteMessage2(account, srcMailbox.mServerId, mids, mailCallback);
                }
            } else {
                // Without the local source mailbox there is no server folder id to act on, so the
                // update is reported as a service exception.
                callback.onServiceException(null);
                CMailLogger.logError(StringConcat.concat("MailDeleteImapTask",
                    "srcMailbox == null"));
            }
        }

    }

    /**
     * Called for each waiting record before executeSyncUpdate: itemId identifies the mail and
     * data2 holds the id of its source mailbox.
     */
    @Override
    protected void handleSyncUpdateParams(MessageSync sync) {
        this.itemId = sync.itemId;
        this.mailboxId = sync.data2;
    }

    public MailDeleteImapTask(String accountName, long accountId) {
        super(accountName, accountId);
    }

    @Override
    protected String getTaskName() {
        return "MailDeleteImapTask";
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        // Records queued as pending deletions for this account.
        return conversationDatasource.getDeleteSyncList(getAccountId());
    }

    @Override
    protected void resetPreviousSyncParams() {
        // Only itemId is cleared. mailboxId keeps its old value, but it is not read while itemId
        // is null.
        itemId = null;
    }
}
