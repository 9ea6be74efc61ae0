/*
 * Pushes one mail's IMAP flag change to the server and reports the outcome as a "mailTagsUpdate"
 * event, with the mail id in param3. execute first checks that the account is logged in and that
 * the mail exists locally, and otherwise publishes a failure event and stops. It then resolves the
 * folder's server id from the message's mailbox key and hands the UID and target flag value to
 * MessageController with a callback. The callback finishes the work: on success it updates the
 * local tags to match, and on failure it converts the exception and publishes a failure event.
 */
package app.mail.task;

import app.event.EventBus;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.MessageController;
import app.sync2.ExceptionConverter;
import app.sync2.FolderServerIdCache;
import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import java.util.ArrayList;
import java.util.List;
import app.account4.MailFacade;

public class ChangeImapFlagTask extends AccountBaseTask {
    /**
     * Local message key, used to look up the message and sent as param3 in every event so
     * listeners can match the result to the mail.
     */
    private String mailId;
    /**
     * true sets the flag on the server and false clears it; on success it also decides whether the
     * local tag is added or removed.
     */
    private boolean flagValue;

    public ChangeImapFlagTask(String id, String mailId, boolean flagValue) {
        this.accountName = id;
        this.mailId = mailId;
        this.flagValue = flagValue;
    }

    @Override
    protected boolean execute() {
        final EventBus eventBus = MailFacade.getStorage();
        if (!isLoggedIn()) {
            EventMessage eventMessage = new EventMessage("mailTagsUpdate", accountName, 2);
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventMessage.param3 = mailId;
            eventBus.dispatch(eventMessage);
            return true;
        }

        // The lookup uses the inherited accountModel id with the mail id; a missing message ends
        // the task with MailNotFoundInLocal before any server call.
        Message message = DatasourceManager.getConversationDatasource().getMessageByKey(accountModel.getId(), mailId);
        if (message == null) {
            EventMessage eventMessage = new EventMessage("mailTagsUpdate", accountName, 2);
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.MailNotFoundInLocal);
            eventMessage.param3 = mailId;
            eventBus.dispatch(eventMessage);
            return true;
        }
        // The IMAP call needs the folder's server-side id, found from the mailbox key stored on
        // the local message.
        String folderServerId = FolderServerIdCache.getInstance().getServerId(accountModel.getId(), message.mMailboxKey);
        CMailLogger.logInfoTagged("ChangeImapFlagTask",
                StringConcat.concat("mail(", String.valueOf(message.mUid), ") set flag ", String.valueOf(flagValue)));
        MessageController.getInstance().changeMailFlag(account, folderServerId, message.mUid, flagValue, new MailOperationCallback() {

            @Override
            public void changeFlagFailed(Account account, String folder, long uid, boolean flag, Exception e) {
                super.changeFlagFailed(account, folder, uid, flag, e);
                AlimeiSdkException error;
                // A MessagingException is mapped by ExceptionConverter; any other exception
                // becomes an Unknown SDK error built from e and marked as a common protocol error.
                if (e instanceof MessagingException) {
                    error = ExceptionConverter.fromMessagingException((MessagingException) e);
                } else {
                    error = AlimeiSdkException.buildSdkException(SDKError.Unknown, e);
                    error.setIsCommonProtocolError(true);
                }
                EventMessage eventMessage = new EventMessage("mailTagsUpdate", accountName, 2);
                eventMessage.exception = error;
                eventMessage.param3 = mailId;
                eventBus.dispatch(eventMessage);
            }

            @Override
            public void changeFlagFinished(Account account, String folder, long uid, boolean flag) {
                super.changeFlagFinished(account, folder, uid, flag);
                MailDataService dataService = DatasourceManager.getConversationDatasource();
                // The local copy changes only after the server confirms, so a failed request
                // leaves local tags as they were. The one-element list holds the tag value "1";
                // flag true goes through setMailCategories and false through removeMailTags.
                List<String> tags = new ArrayList<>(1);
                tags.add("1");
                if (flag) {
                    dataService.setMailCategories(accountModel.getId(), accountName, mailId, tags);
                } else {
                    dataService.removeMailTags(accountModel.getId(), accountName, mailId, tags);
                }
                // The status argument here is 1, while each failure path in this class passes 2.
                EventMessage eventMessage = new EventMessage("mailTagsUpdate", accountName, 1);
                eventMessage.param3 = mailId;
                eventBus.dispatch(eventMessage);
            }

            @Override
            public void changeFlagStarted(Account account, String folder, long uid, boolean flag) {
                super.changeFlagStarted(account, folder, uid, flag);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                // A network failure is converted on its own and publishes the same kind of failure
                // event as changeFlagFailed.
                AlimeiSdkException error = AlimeiSdkException.buildSdkException(e);
                EventMessage eventMessage = new EventMessage("mailTagsUpdate", accountName, 2);
                eventMessage.exception = error;
                eventMessage.param3 = mailId;
                eventBus.dispatch(eventMessage);
            }
        });
        return true;
    }

    @Override
    protected String getTaskName() {
        return "ChangeImapFlagTask";
    }
}
