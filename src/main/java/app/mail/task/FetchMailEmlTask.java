/*
 * Downloads the raw message file of one locally stored mail over Wi-Fi, parses it, and writes its
 * body, summary and attachments back to local storage. The task's state lives in a nested params
 * object, which is also its serialized JSON form, so a restored task keeps the account, folder and
 * mail uid. execute checks its preconditions, looks up the local mail, asks the summary controller
 * to fetch the file, and then blocks on fetchLock until one of two callbacks marks the fetch done.
 * The success callback parses the file, splits plain body parts from attachment parts, and stores
 * each result.
 */
package app.mail.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.internet.MimePartCollector;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import app.account4.MailFacade;
import app.debug.MailLogUtils;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.log3.NetworkUtils2;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.SummaryController;
import app.monitor2.MailMonitor;
import app.sync2.FolderServerIdCache;
import app.util6.AttachmentUtils;
import app.util6.EmailDataFormat;
import mail.datasource.MessageDatasource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FetchMailEmlTask extends MailTaskBase {
    /**
     * Passes the account id to the base task together with a Wi-Fi network policy and a
     * delete-on-failure policy. The constructor's values are kept both in accountName and in
     * params, and params is what gets serialized.
     */
    public FetchMailEmlTask(String accountName, long accountId, long mailId, long folderId) {
        super(accountId, AutoTryTaskPolicy.AutoTryNetwork.Wifi, AutoTryTaskPolicy.AutoTryFailure.Delete, null);

        this.accountName = accountName;
        params = new FetchParams();
        params.accountName = accountName;
        params.accountId = accountId;
        params.folderId = folderId;
        params.mailUid = mailId;
    }

    @Override
    protected String getTaskName() {
        return "FetchMailEmlTask";
    }

    @Override
    public int getMaxTry() {
        return 2;
    }

    @Override
    protected boolean execute() {
        // Returns false without any event when params is missing or the account name is empty, for
        // example after restoring JSON that has no accountName. Every later path returns true,
        // even the ones that only dispatch an error event.
        if (params == null || TextUtils.isEmpty(accountName)) {
            return false;
        }

        // A fetch is tried only on a Wi-Fi connection; on mobile data or offline, the method
        // returns false before it touches storage.
        if (!NetworkUtils2.isWifiConnected(MailFacade.getContext())) {
            return false;
        }

        final EventBus eventBus = MailFacade.getStorage();
        // A logged-out account is reported to listeners as an event that carries an
        // AccountNotLogin exception and the folder id, and the task counts as handled.
        if (!isLoggedIn()) {
            EventMessage event = new EventMessage("basic_LoadMailBody", accountName, 2);
            event.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            event.param2 = params.folderId;
            eventBus.dispatch(event);
            return true;
        }

        final MailDataService dataService =  DatasourceManager.getConversationDatasource();
        // The local mail is found by a key built from the folder id and the uid converted to text.
        // A uid with no matching local record ends in the MailNotFoundInLocal event below.
        final Message mail = dataService.getMessageByKey(params.accountId, EmailDataFormat.buildKey(params.folderId, String.valueOf(params.mailUid)));
        if (mail == null) {
            EventMessage event = new EventMessage("basic_LoadMailFull", accountName, 2);
            event.exception = AlimeiSdkException.buildSdkException(SDKError.MailNotFoundInLocal);
            event.param2 = params.folderId;
            eventBus.dispatch(event);
            return true;
        }

        CMailLogger.logInfoTagged("FetchMailEmlTask", StringConcat.concat("fetch eml uid:", String.valueOf(params.mailUid)));
        final String folderServerId = FolderServerIdCache.getInstance().getServerId(params.accountId, params.folderId);
        // Resets the flag under the lock before the fetch starts. Without this, a retried run on
        // the same instance would find the flag still true from the earlier run and would skip the
        // wait.
        synchronized (fetchLock) {
            fetchDone = false;
        }
        // Each of the two callbacks ends by setting fetchDone and notifying, which releases the
        // wait loop at the end of execute.
        SummaryController.getInstance().fetchMailEml(account, folderServerId, params.mailUid, new MailOperationCallback() {
            @Override
            public void fetchEmlFinish(Account account, com.alibaba.alimei.emailcommon.mail.Message message, String filePath) {
                super.fetchEmlFinish(account, message, filePath);
                // Only a MimeMessage is parsed; any other message type skips storage but still
                // signals completion below.
                if (message instanceof MimeMessage) {
                	CMailLogger.logInfoTagged("FetchMailEmlTask", StringConcat.concat("fetchEmlFinish ", message.getUid()));
                    FileInputStream inputStream = null;
                	try {
                        // Reads the raw message from the path handed to the callback. The stream
                        // is closed in the finally block whether parsing succeeds or throws.
                        inputStream = new FileInputStream(filePath);
                        final Context context = MailFacade.getContext();
                        // CommonEmailSdk is initialized with the app context before the file is
                        // parsed into the received message object.
                        CommonEmailSdk.init(context);
                        ((MimeMessage) message).parse(inputStream);
                        Body body = new Body();
                        // parse all body parts
                        ArrayList<MessageContainer> plainBodyParts = new ArrayList<MessageContainer>();
                        ArrayList<MessageContainer> attBodyParts = new ArrayList<MessageContainer>();
                        // Sorts the parsed parts into two lists: plainBodyParts feeds the body
                        // fields, and attBodyParts feeds the attachment loading further down.
                        MimePartCollector.collectParts((MimeMessage) message, plainBodyParts, attBodyParts);

                        // fill all body parts to mail
                        MessageDatasource.fillBody(body, mail, plainBodyParts);


                        // The summary is read from the mail's snippet after fillBody has run on
                        // the same mail object.
                        String summary = mail.mSnippet;

                        if (AlimeilLogger.enabled) {
                            AlimeilLogger.logDebugTagged("FetchMailEmlTask", "htmlText: " + body.mHtmlContent);
                            AlimeilLogger.logDebugTagged("FetchMailEmlTask", "plainText: " + body.mTextContent);
                            AlimeilLogger.logDebugTagged("FetchMailEmlTask", StringConcat.concat("finish:", String.valueOf(params.mailUid),
                                    " summary = ", summary));
                        }

                        // A null, empty or whitespace-only snippet, such as "  ", is replaced by a
                        // fixed marker string, so a non-empty value is what gets stored.
                        if (TextUtils.isEmpty(summary) || TextUtils.isEmpty(summary.trim())) {
                            summary = "DINGTALK_EMPTY_SUMMARY";
                        }

                        final MailDataService mailService = DatasourceManager.getConversationDatasource();
                        // Stores the summary under the mail's local id, then stores the html and
                        // plain text of the parsed body under its server id.
                        mailService.moveMailToFolder(params.accountId, accountName, mail.mId, summary);

                        mailService.setMailLabel(params.accountId, mail.mServerId, body.mHtmlContent, body.mTextContent);

                        AttachmentUtils.loadAttachments(context, MessageDatasource.toMailDetailModel(mail), attBodyParts);

                        MailMonitor.reportMessage("imap_fetch_eml");
                    } catch (FileNotFoundException e) {
                        if (AlimeilLogger.enabled) {
                            e.printStackTrace();
                        }
                    } catch (MessagingException e) {
                        if (AlimeilLogger.enabled) {
                            e.printStackTrace();
                        }

                        // Parse failures are reported with the exception's error code, both to the
                        // error log and to the monitor, under the same key as the success report.
                        MailLogUtils.reportError("fetchMailEML", account.getEmail(), account.getUuid(), e.getErrorCode(), e.getMessage());
                        MailMonitor.reportErrorCode("imap_fetch_eml", e.getErrorCode(), e.getMessage());
                        MailLogUtils.logMail("FetchMailEmlTask", StringConcat.concat("fetchMailSummaryFromEML exception ", e.getMessage()));
                    } catch (IOException e) {
                        if (AlimeilLogger.enabled) {
                            e.printStackTrace();
                        }
                    } finally {
                        IOUtils.close(inputStream);
                    }
                }

                // Runs after the parse attempt whatever its outcome, so a caught exception still
                // wakes execute.
                synchronized (fetchLock) {
                    fetchDone = true;
                    fetchLock.notify();
                }
            }

            @Override
            public void fetchEmlFailed(Account account, String serverId, Long mailUid, Exception exception) {
                super.fetchEmlFailed(account, serverId, mailUid, exception);
                // Uses the wrapped error's code when the failure is a MessagingException with an
                // error set. Otherwise it reports the Unknown code with an empty message.
                if (exception instanceof MessagingException && ((MessagingException) exception).getError() != null) {
                    MessagingException me = (MessagingException)exception;
                    MailMonitor.reportErrorCode("imap_fetch_eml", me.getError().getErrorCode(), me.getMessage());
                } else {
                    MailMonitor.reportErrorCode("imap_fetch_eml", SDKError.Unknown.getErrorCode(), "");
                }

                synchronized (fetchLock) {
                    fetchDone = true;
                    fetchLock.notify();
                }
            }
        });

        synchronized (fetchLock) {
            try {
                // The loop rechecks the flag. If the callback finished before this block is
                // entered, there is nothing to wait for, and a wakeup without the flag set waits
                // again.
                while (!fetchDone) {
                    fetchLock.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the method still returns true.
                CMailLogger.logError("fetchMailSummaryFromEML Interrupted");
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public void unserializeTaskContext(String content) {
        // Rebuilds params from the JSON written by serializeTaskContext and copies accountName
        // back, because execute checks that field and not params.accountName.
        params = GsonTools.getGsonInstance().fromJson(content, FetchParams.class);

        if (params != null) {
            accountName = params.accountName;
        }
    }

    @Override
    public String serializeTaskContext() {
        // Only params is written; fetchLock and fetchDone are runtime state and start fresh on a
        // new instance.
        return GsonTools.getGsonInstance().toJson(params);
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        return null;
    }

    private static class FetchParams {
        public String accountName;
        public long accountId;
        public long mailUid;
        public long folderId;
    }

    private FetchParams params;
    /**
     * fetchLock guards fetchDone, which carries the fetch's completion from the callback to the
     * wait in execute.
     */
    private Object fetchLock = new Object();
    private boolean fetchDone;
}
