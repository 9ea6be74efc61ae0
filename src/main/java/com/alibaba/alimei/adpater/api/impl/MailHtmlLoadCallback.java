/*
 * Receives the outcome of one server fetch started by MailHtmlLoadTask and reports it to that
 * task's listener. On completion it parses the message and makes sure there is an HTML body,
 * converting the plain text when no HTML was parsed. It stores the bodies through setMailLabel,
 * reports the getMailSubject result as success, and passes on a snippet that is not blank. Fetch
 * failures, parse errors and network errors each post one onException. Every listener call goes
 * through the task's apiImpl.runOnUiThread and is skipped when the listener is null.
 */
package com.alibaba.alimei.adpater.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import app.mail.callback.MailOperationCallback;
import app.sync2.ExceptionConverter;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.account4.MailFacade;
import app.util6.EmailDataFormat;
import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.log3.StringConcat;
import app.util4.ThrowableUtils;

public class MailHtmlLoadCallback extends MailOperationCallback {

    /**
     * The task that started the fetch; its apiImpl, listener and mailServerId are read on each
     * report back.
     */
    final MailHtmlLoadTask task;
    /**
     * The account's id keys the data service calls, and dbMessage's mId is used when the snippet
     * is saved.
     */
    final UserAccountModel accountModel;
    final Message dbMessage;

    MailHtmlLoadCallback(MailHtmlLoadTask task, UserAccountModel accountModel, Message dbMessage) {
        this.task = task;
        this.accountModel = accountModel;
        this.dbMessage = dbMessage;
    }

    /**
     * The start of a fetch is not passed on to the listener.
     */
    @Override
    public void fetchMailDetailStarted(Account account, String folderServerId, long messageUid, String messageServerId) {
        super.fetchMailDetailStarted(account, folderServerId, messageUid, messageServerId);
    }

    @Override
    public void fetchMailDetailFailed(Account account, String folderServerId, long messageUid, Exception e) {
        super.fetchMailDetailFailed(account, folderServerId, messageUid, e);
        String error = e != null ? e.getMessage() : "";
        // This log carries the full stack trace rather than only the exception message.
        CMailLogger.logMailDebugPair(CommonMailApiImpl.TAG, StringConcat.concat("[loadMailHtmlBodyFromServer] fetchMailDetail failed:",
                String.valueOf(messageUid), " ", StackTraceFormatter.getStackTraceString(e), ", accountName: ", task.apiImpl.getAccountName()));
        task.apiImpl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.listener != null) {
                    // A null exception or one that is not a MessagingException becomes a generic
                    // IOError; a MessagingException keeps its detail through ExceptionConverter.
                    if (e instanceof MessagingException) {
                        MessagingException messagingException = (MessagingException) e;
                        task.listener.onException(ExceptionConverter.fromMessagingException(messagingException));
                    } else {
                        task.listener.onException(AlimeiSdkException.buildSdkException(SDKError.IOError));
                    }
                }
            }
        });
    }

    @Override
    public void fetchMailDetailFinished(Account account, String folderServerId, long messageUid,
                                        com.alibaba.alimei.emailcommon.mail.Message message) {
        super.fetchMailDetailFinished(account, folderServerId, messageUid, message);
        CMailLogger.logMailDebugPair(CommonMailApiImpl.TAG, "[loadMailHtmlBodyFromServer] fetchMailDetail finish:" + messageUid);

        final String text;
        final String htmlText;
        final String summary;
        try {
            // Parsing can throw MessagingException, which is handled below; a null result leaves
            // html, text and snippet null, and the null bodies are still written below.
            SyncManager.PartInfo textAndHtmlBody = SyncManager.parseParts(MailFacade.getContext(), message);
            if (textAndHtmlBody != null) {
                // a plain-text mail is shown as its text turned into HTML
                htmlText = textAndHtmlBody.html != null ? textAndHtmlBody.html : com.alibaba.alimei.emailcommon.helper.HtmlConverter.textToHtml(textAndHtmlBody.text);
                text = textAndHtmlBody.text;
                // The snippet is built from htmlText after the fallback, so for a text-only mail
                // it also sees the converted text.
                summary = EmailDataFormat.buildSnippet(htmlText, text);
            } else {
                htmlText = null;
                text = null;
                summary = null;
            }
        } catch (final MessagingException e) {
            CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailHtmlBodyFromServer] fetchMailDetail exception " + StackTraceFormatter.getStackTraceString(e) + ", accountName: " + task.apiImpl.getAccountName());
            task.apiImpl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (task.listener != null) {
                        task.listener.onException(ExceptionConverter.fromMessagingException(e));
                    }
                }
            });
            // Returning skips the store write and keeps onSuccess from following the error.
            return;
        }

        MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
        // Only setMailLabel is called here, whereas the body callback also calls renameMailFolder.
        conversationDatasource.setMailLabel(accountModel.getId(), task.mailServerId, htmlText, text);
        task.apiImpl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.listener != null) {
                    // The success value is the data service's getMailSubject result, read when the
                    // runnable runs, which is after the write above.
                    task.listener.onSuccess(conversationDatasource.getMailSubject(accountModel.getId(), task.mailServerId));
                }
            }
        });

        // Trimming makes a whitespace-only snippet count as empty: a snippet of three spaces skips
        // the update here but would pass the body callback's isEmpty check.
        if (summary != null && !TextUtils.isEmpty(summary.trim())) {
            conversationDatasource.moveMailToFolder(accountModel.getId(), accountModel.accountName, dbMessage.mId, summary);
        }
    }

    @Override
    public void onNetworkException(NetworkException e) {
        super.onNetworkException(e);
        CMailLogger.logMailDebugPair(CommonMailApiImpl.TAG, StringConcat.concat("[loadMailHtmlBodyFromServer] fetchMailDetail onNetworkException:",
                ThrowableUtils.getStackTraceString(e), ", accountName: " + task.apiImpl.getAccountName()));
        task.apiImpl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.listener != null) {
                    // The network exception is wrapped directly by buildSdkException, not by
                    // ExceptionConverter as in the body callback.
                    task.listener.onException(AlimeiSdkException.buildSdkException(e));
                }
            }
        });
    }
}
