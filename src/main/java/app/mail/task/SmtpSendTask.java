/*
 * Sends an already built message over SMTP, reports byte progress while it goes out, and then
 * decides what happens to the local copy once the send succeeds. onMessageBuilt starts the send
 * through SendMailController. The success callback hands the same message to saveToSentFolder,
 * which does one of three things: it moves the local copy into a local sent folder, it deletes the
 * local copy and appends the message to a server folder, or it only deletes the local copy. Send
 * progress and attachment progress both feed one shared byte counter. Every outcome ends in
 * notifyResult, and each failure also calls notifyFailure.
 */
package app.mail.task;

import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailSettings;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.SendMailController;

public class SmtpSendTask extends AbsSaveDraftOrSendTask {
    private static final String TAG = "SmtpSendTaskV2";

    //是否需要写入已发送文件夹
    private boolean needCopySent = true;

    private int sentPercent = 0;

    public SmtpSendTask(String accountName, long accountId, long bId, long conversationId) {
        super(accountName, accountId, bId, conversationId, false);
    }

    /**
     * Runs only after the SMTP send has succeeded. needCopySent and the preference lookups choose
     * the branch, and each branch reports the final result exactly once, either directly or from
     * the append callback.
     */
    private void saveToSentFolder(Message message) {
        if (needCopySent) {
            MailSettings mailSettings = DatasourceManager.getTagDatasource();
            // false: the sent mail is only kept in a local sent folder
            boolean sendImapSentFolder = mailSettings.hasIntPreference(accountName, 5);
            // When this preference gives a non-empty name, the mailbox with that name is looked
            // up, and on the append path it wins over the mailbox found by role.
            String sentFolder = mailSettings.getPreferenceWithDefault(accountName, 5);

            FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
            Mailbox sentBox = folderDatasource.queryMailboxByRole(accountId, 5);
            Mailbox useBox = null;
            if (!TextUtils.isEmpty(sentFolder)) {
                useBox = folderDatasource.queryMailboxByName(accountId, sentFolder);
            }
            if (!sendImapSentFolder) {
                long sentId;
                // When no mailbox has role 5, one is inserted with that same role and the name
                // "sent", so the local branch always has a folder id to move the copy into.
                if (sentBox == null) {
                    CMailLogger.logInfoTagged(TAG, "not found sent folder, create a local folder");
                    sentId = folderDatasource.insertFolder(accountId, accountName, 5, "sent");
                } else {
                    sentId = sentBox.mId;
                }
                CMailLogger.logInfoTagged(TAG, "this is a local sent folder, just save");
                moveToFolder(sentId);
                // Success is reported as soon as the local move is done, and nothing is sent to
                // the server.
                notifyResult(true, null, 1, null);
            } else {
                // The local copy goes before the append, so success is reported by the append
                // callback, or at once when no sent folder is found.
                deleteLocalMessage();
                SendMailController controller = SendMailController.getInstance();
                // For example, a preference name that matches a local mailbox sends the append
                // there even when a role-5 mailbox exists. If the name lookup finds nothing, the
                // role-5 mailbox is used instead.
                if (useBox != null) {
                    sentBox = useBox;
                }
                if (sentBox != null) {
                    CMailLogger.logInfoTagged(TAG, "copy to sent folder: " + sentBox.mServerId);
                    controller.appendMail2(account, sentBox.mServerId, message, new MailOperationCallback() {
                        @Override
                        public void appendMailStarted(Account account, String folderName, Message message) {
                            super.appendMailStarted(account, folderName, message);
                            CMailLogger.logInfoTagged(TAG, "copy to sent folder start");
                        }

                        @Override
                        public void appendMailFinished(Account account, String folderName, Message message) {
                            super.appendMailFinished(account, folderName, message);
                            CMailLogger.logInfoTagged(TAG, "copy mail to sent folder finish");
                            notifyResult(true, account, 1, null);
                        }

                        @Override
                        public void appendMailFailed(Account account, String folderName, Message message, Exception ex) {
                            super.appendMailFailed(account, folderName, message, ex);
                            CMailLogger.logErrorTagged(TAG, "copy mail to sent folder failure:" + ex);
                            // The mail has already been delivered at this point, but a failed
                            // append is still reported as a failure with code 2 and triggers
                            // notifyFailure.
                            notifyResult(false, account, 2, ex);

                            notifyFailure();
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            super.onNetworkException(e);
                            CMailLogger.logErrorTagged(TAG, "copy mail to sent folder failure for network exception:" + e);

                            notifyResult(false, account, 2, e);

                            notifyFailure();
                        }
                    });
                } else {
                    CMailLogger.logInfoTagged(TAG, "not found sent folder, skip copy");
                    // Neither lookup found a mailbox, so success is reported with no append. The
                    // local copy was already deleted above, so no sent copy is kept anywhere.
                    notifyResult(true, null, 1, null);
                }
            }
        } else {
            deleteLocalMessage();
            CMailLogger.logInfoTagged(TAG, "not need copy sent mail");
            notifyResult(true, null, 1, null);
        }

    }

    /**
     * Adds size to draftSize, turns the running total into a whole percent of totalSize capped at
     * 100, and notifies only when that percent rises above sendPriority. For example, with
     * totalSize 2000, two chunks of 500 give 25 and then 50. A chunk that does not raise the
     * percent sends no notification.
     */
    private void updateProgress(Account account, long size) {

        // Returning before the addition also leaves draftSize unchanged when the total is unknown.
        if (0 == totalSize) {//avoid divide by 0
            return;
        }

        draftSize += size;
        // Multiplying by 1.0 makes the division floating point, and the cast then truncates: 333
        // of 1000 bytes gives 33.
        int priority = (int) (draftSize * 1.0 * 100 / totalSize);

        if (priority >= 100) {
            priority = 100;
        }
        if (priority <= sendPriority) {
            return;
        }

        sendPriority = priority;

        notifyResult(false, account, 3, null);
    }

    /**
     * Inserts the snippet under folderId, then publishes a change that lists the old snippet as
     * deleted and a copy carrying the new folderId as added. Listeners therefore see a move. With
     * a null snippet nothing is stored or published.
     */
    private void moveToFolder(long folderId) {
        if (snippet != null) {
            DatasourceManager.getConversationDatasource().insertMailSnippet(accountId, accountName, snippet, folderId);
            MailGroupModel model = new MailGroupModel(accountId, accountName, -9);
            model.addDeletedMails(snippet);
            // The copy keeps the original snippet untouched, so the deleted entry still carries
            // its old folder.
            MailSnippetModel newSnippet = new MailSnippetModel(snippet.getId());
            MailSnippetModel.copy(snippet, newSnippet);
            newSnippet.folderId = folderId;
            model.addAddedMail(newSnippet);
            DatasourceManager.getInstance().notifyMailChanged(model);
        }
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        // Without a task context, no retry handler is given.
        if (taskInfo == null) {
            return null;
        }
        return new TaskFailureHandler(this);
    }

    @Override
    protected void onMessageBuilt(Message message) {
        CMailLogger.logInfoTagged(TAG, "sendMail");
        // Failure and network exceptions both report code 2 and then call notifyFailure. Progress
        // goes to updateProgress, and only a finished send reaches saveToSentFolder.
        SendMailController.getInstance().sendMail3(account, message, new MailOperationCallback() {
            @Override
            public void sendMailStarted(Account account, Message message) {
                super.sendMailStarted(account, message);
                CMailLogger.logInfoTagged(TAG, "send mail start");
            }

            @Override
            public void sendMailFinish(Account account, Message message) {
                super.sendMailFinish(account, message);
                CMailLogger.logInfoTagged(TAG, "send mail finish");
                saveToSentFolder(message);
            }

            @Override
            public void sendMailFailed(Account account, Message message, Exception ex) {
                super.sendMailFailed(account, message, ex);
                CMailLogger.logErrorTagged(TAG, "send mail failed exception=" + ex);

                notifyResult(false, account, 2, ex);

                notifyFailure();
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                CMailLogger.logErrorTagged(TAG, "send mail failed for network exception =" + e);
                notifyResult(false, account, 2, e);

                notifyFailure();
            }

            @Override
            public void sendMailProgress(Account account, Message message, long size) {
                super.sendMailProgress(account, message, size);
                updateProgress(account, size);
            }
        });
    }

    @Override
    protected int getMaxNonwifiTry() {
        // Caps non-wifi attempts at 8, below the overall cap of 10 in getMaxTry.
        return 8;
    }

    @Override
    public int getMaxTry() {
        return 10;
    }

    @Override
    protected String getTaskName() {
        // Matches TAG, so log lines and the task name share one label.
        return "SmtpSendTaskV2";
    }

    @Override
    protected void onAttachmentProgress(Account account, long size, int percent) {

        updateProgress(account, size);
    }

    public void setNeedCopySent(boolean needCopySent) {
        this.needCopySent = needCopySent;
    }

}
