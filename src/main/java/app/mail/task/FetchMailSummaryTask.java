/*
 * Fetches one body part of a locally stored mail from the server and saves a summary built from
 * it. execute checks login, finds the local mail, picks its html part or else its plain text part,
 * and starts an asynchronous fetch through the summary controller. It then blocks on fetchLock
 * until the failure callback or the finished callback sets fetchDone. The finished callback builds
 * the summary and stores it together with the html and text, while failures are only reported. A
 * mail with neither part id is reported as a parse error and never fetched.
 */
package app.mail.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import app.account4.MailFacade;
import app.debug.MailLogUtils;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.SummaryController;
import app.monitor2.MailMonitor;
import app.sync2.ExceptionConverter;
import app.sync2.FolderServerIdCache;
import app.util6.EmailDataFormat;

import java.util.HashMap;
import java.util.Map;

public class FetchMailSummaryTask extends AccountBaseTask {

    /**
     * No parameters are passed to the base task; execute reads the account name, ids and uid
     * stored here.
     */
    public FetchMailSummaryTask(String accountName, long accountId, long mailId, long folderId) {
    	this.accountName = accountName;
        this.accountId = accountId;
        this.mailUid = mailId;
        this.folderId = folderId;
    }

    @Override
    protected String getTaskName() {
        return "FetchMailSummaryTask";
    }

    @Override
    protected boolean execute() {
        CMailLogger.logInfoTagged("FetchMailSummaryTask", StringConcat.concat("FetchMailSummaryTask running, mail uid:", String.valueOf(mailUid)));
        final EventBus eventBus = MailFacade.getStorage();
        // A logged-out account dispatches an AccountNotLogin event with the folder id and ends the
        // task as handled.
        if (!isLoggedIn()) {
            EventMessage event = new EventMessage("basic_LoadMailBody", accountName, 2);
            event.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            event.param2 = folderId;
            eventBus.dispatch(event);
            return true;
        }
        // Looks up the mail by the folder id plus the uid as text. A missing record dispatches
        // MailNotFoundInLocal and ends the task as handled.
        Message mail = DatasourceManager.getConversationDatasource().getMessageByKey(accountId, EmailDataFormat.buildKey(folderId, String.valueOf(mailUid)));
        if (mail == null) {
            EventMessage event = new EventMessage("basic_LoadMailBody", accountName, 2);
            event.exception = AlimeiSdkException.buildSdkException(SDKError.MailNotFoundInLocal);
            event.param2 = folderId;
            eventBus.dispatch(event);
            return true;
        }

        String partId = null, encoding = null, type = null;
        // The html part wins when both ids exist. For example, a mail with both an html part id
        // and a text part id fetches only the html part, with the html encoding and content type.
        if (!TextUtils.isEmpty(mail.mHtmlPartId)) {
            CMailLogger.logInfoTagged("FetchMailSummaryTask", StringConcat.concat("UID ", String.valueOf(mailUid), " fetch html part"));
            partId = mail.mHtmlPartId;
            encoding = mail.mHtmlEncoding;
            type = mail.mHtmlConentType;
        } else if (!TextUtils.isEmpty(mail.mTextPartId)) {
            CMailLogger.logInfoTagged("FetchMailSummaryTask", StringConcat.concat("UID ", String.valueOf(mailUid), " fetch text part"));

            partId = mail.mTextPartId;
            encoding = mail.mTextEncoding;
            type = mail.mTextContentType;
        } else {
            // With no body part id at all, the failure is sent as a PARSE_ERROR exception
            // converted to the SDK form, with the account id, folder id and uid in the event data.
            EventMessage event = new EventMessage("basic_LoadMailBody", accountName, 2);
            MessagingException exception = new MessagingException(SDKError.PARSE_ERROR, StringConcat.concat("mail(uid:", String.valueOf(mailUid), ") not find body part"));
            event.exception = ExceptionConverter.fromMessagingException(exception);
            event.param3 = accountName;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("accountId", accountId);
            data.put("folderId", folderId);
            data.put("uid", mailUid);
            event.data = data;
            eventBus.dispatch(event);
            return true;
        }

        final String folderServerId = FolderServerIdCache.getInstance().getServerId(accountId, folderId);
        // The uid, part id, encoding and content type chosen above go to the fetch together; the
        // failed and finished callbacks below each end by setting fetchDone and notifying.
        SummaryController.getInstance().fetchMailSummary2(account, folderServerId, mailUid, partId, encoding, type, -1L, new MailOperationCallback() {

            @Override
            public void fetchMailSummaryFailed(Account account, String folderId, long uid, Exception exception) {
                super.fetchMailSummaryFailed(account, folderId, uid, exception);
                // This text default stays as the reported code unless the exception is a
                // MessagingException that carries an error object.
                String errorCode = "fetchPart failure";
                if (exception instanceof MessagingException && ((MessagingException)exception).getError() != null) {
                    MessagingException me = (MessagingException)exception;
                    errorCode = me.getError().getErrorCode();
                }

                MailMonitor.reportErrorCode("imap_fetch_body_by_part", errorCode, exception.getMessage());
                MailLogUtils.reportError("fetchMailSummary", account.getEmail(), account.getUuid(), errorCode, exception.getMessage());
               
                MailLogUtils.logMail("FetchMailSummaryTask", StringConcat.concat("fetchMailSummaryFailed exception ", exception.getMessage()));

                if (CommonEmailSdk.DEBUG) {
                    AlimeilLogger.logVerbose("FetchMailSummaryTask"
                            + "fetchMailDetail failed:" + uid + " exception=" + exception);
                }
                // With downloaded false, updateSummary writes nothing, so a failed fetch leaves
                // the stored summary as it was.
                updateSummary(0, false, null);

                synchronized (fetchLock) {
                    fetchDone = true;
                    fetchLock.notify();
                }
            }

            @Override
            public void fetchMailSummaryStarted(Account account, String folderId, long uid, String param) {
                super.fetchMailSummaryStarted(account, folderId, uid, param);
            }

            @Override
            public void fetchMailSummaryFinished(Account account, String folderId, long uid, com.alibaba.alimei.emailcommon.mail.Message message) {
                super.fetchMailSummaryFinished(account, folderId, uid, message);
                try {
                	
                	Context context = MailFacade.getContext();
                    // parseParts may return null; html and text then stay null, and the snippet is
                    // built from two nulls.
                    SyncManager.PartInfo bodyparts = SyncManager.parseParts(context, message);

                    String html = null;
                    String text = null;
                    if (bodyparts != null) {
                        html = bodyparts.html;
                        text = bodyparts.text;
                    }

                    String summary = EmailDataFormat.buildSnippet(html, text);

                    // A null, empty or whitespace-only snippet is replaced by a fixed marker
                    // string before it is stored.
                    if (TextUtils.isEmpty(summary) || TextUtils.isEmpty(summary.trim())) {
                        summary = "DINGTALK_EMPTY_SUMMARY";
                    }

                    if (AlimeilLogger.enabled) {
                        AlimeilLogger.logDebugTagged("FetchMailSummaryTask", "htmlText: " + html);
                        AlimeilLogger.logDebugTagged("FetchMailSummaryTask", "plainText: " + text);
                        AlimeilLogger.logDebugTagged("FetchMailSummaryTask", "finish:" + uid + " text = "+ summary);
                    }

                    // Passes the local mail id with downloaded true, so updateSummary stores the
                    // snippet.
                    updateSummary(mail.mId, true, summary);
                    // Html and text are written only when at least one of them is non-empty. Null
                    // html with empty text skips this write, while the summary above is stored
                    // either way.
                    if (!(TextUtils.isEmpty(html) && TextUtils.isEmpty(text))) {
                        DatasourceManager.getConversationDatasource().setMailLabel(accountId, mail.mServerId, html, text);
                    }

                    MailMonitor.reportMessage("imap_fetch_body_by_part");
                } catch (MessagingException e) {
                    // A parse failure stores nothing and reports the error code, or an empty code
                    // when the exception has no error object.
                    updateSummary(0, false, null);
                    String errorCode = "";
                    if (e.getError() != null) {
                        errorCode = e.getError().getErrorCode();
                    }
                    MailMonitor.reportErrorCode("imap_fetch_body_by_part", errorCode, e.getMessage());
                    MailLogUtils.reportError("fetchMailSummary", account.getEmail(), account.getUuid(), errorCode, e.getMessage());
                    
                    CMailLogger.logErrorTagged("FetchMailSummaryTask", StringConcat.concat("fetchMailSummaryFinished exception ", e.getMessage()));
                } finally {
                    // The finally block signals completion after success, after a caught
                    // MessagingException, or after any other throw from this callback.
                    synchronized (fetchLock) {
                        fetchDone = true;
                        fetchLock.notify();
                    }
                }
            }
        });

        synchronized (fetchLock) {
            try {
                // Rechecks the flag, so a fetch that completed before this block needs no wait,
                // and a wakeup without the flag set waits again.
                while (!fetchDone) {
                    fetchLock.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait, and the task still returns true.
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Writes the summary through moveMailToFolder only when downloaded is true; otherwise mailId
     * and content are ignored.
     */
    private void updateSummary(long mailId, boolean downloaded, String content) {
        if (downloaded) {
            DatasourceManager.getConversationDatasource().moveMailToFolder(accountId, accountName, mailId, content);
        }
    }

    private long accountId;
    private long mailUid;
    private long folderId;
    /**
     * fetchLock guards fetchDone, which starts false on each new task and is set only by the two
     * completion callbacks.
     */
    private Object fetchLock = new Object();
    private boolean fetchDone = false;
}
