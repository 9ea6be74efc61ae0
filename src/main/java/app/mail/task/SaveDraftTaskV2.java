/*
 * Saves a draft by appending a built message to the task's mailbox on the IMAP server, within the
 * try limits given to the auto-try policy. The base task builds the message and calls
 * onMessageBuilt, which appends it through SendMailController. Success deletes the local message
 * and reports status 1, while append or network failures report status 2 and then call
 * notifyFailure. When the policy gives up, SaveDraftFailureHandler reports a final status 2 with a
 * null error.
 */
package app.mail.task;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.exception.NetworkException;

import app.log3.CMailLogger;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.SendMailController;

public class SaveDraftTaskV2 extends AbsSaveDraftOrSendTask {

    /**
     * Passes every argument straight to the base task, with its final flag set to true.
     */
    public SaveDraftTaskV2(String s, long time, long attachNum,
                           long taskId) {
        super(s, time, attachNum, taskId,
                true);
    }

    @Override
    protected int getMaxNonwifiTry() {
        // Allows at most 3 tries when not on Wi-Fi, against 5 overall from getMaxTry.
        return 3;
    }

    /**
     * 获取最大尝试次数
     */
    @Override
    public int getMaxTry() {
        return 5;
    }

    @Override
    protected String getTaskName() {
        return "SaveDraftTaskV2";
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        // No failure handler is returned while taskInfo is null. Otherwise each call creates a
        // new handler for this task.
        if (taskInfo == null) return null;
        return new SaveDraftFailureHandler(this);
    }

    @Override
    protected void onAttachmentProgress(Account account, long attachmentId, int progress) {
        // 保存草稿 -- 不用
    }
    @Override
    protected void onMessageBuilt(Message message) {
        // If either the mailbox or the built message is null, nothing is appended and no result is
        // reported from here.
        if (mailbox != null && message != null) {
            CMailLogger.logInfoTagged("SaveDraftTaskV2", "appendMail");
            SendMailController.getInstance().appendMail2(account, mailbox.mServerId, message, new MailOperationCallback() {
                @Override
                public void appendMailStarted(Account account, String folder, Message message) {
                    super.appendMailStarted(account, folder, message);
                    CMailLogger.logMailDebugPair("SaveDraftTaskV2", "append mail start");
                }

                @Override
                public void appendMailFinished(Account account, String folder, Message message) {
                    // The account used below is this callback's parameter, which shadows the
                    // task's field.
                    super.appendMailFinished(account, folder, message);
                    CMailLogger.logMailDebugPair("SaveDraftTaskV2", "append mail finish");
                    // The local copy is deleted only after the server confirms the append, and
                    // only then is success reported with status 1.
                    deleteLocalMessage();
                    notifyResult(true, account, 1, null);
                }

                @Override
                public void appendMailFailed(Account account, String folder, Message message, Exception exception) {
                    super.appendMailFailed(account, folder, message, exception);
                    CMailLogger.logErrorTagged("SaveDraftTaskV2", "append mail failed exception=" + exception);
                    // Status 2 with the cause is reported first, then notifyFailure is called; the
                    // local message is kept.
                    notifyResult(false, account, 2, exception);
                    notifyFailure();
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                    CMailLogger.logErrorTagged("SaveDraftTaskV2", "append mail failed for network exception=" + e);
                    // Network failures take the same path as append failures, using account
                    // because no account is passed here.
                    notifyResult(false, account, 2, e);
                    notifyFailure();
                }
            });
        }
    }


}
