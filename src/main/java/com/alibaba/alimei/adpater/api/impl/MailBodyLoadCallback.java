/*
 * Receives the outcome of one server fetch started by MailBodyLoadTask and reports it to that
 * task's listener. On completion it parses the fetched message into HTML and plain text and hands
 * both to the conversation data service. It then reports the re-read mail detail as success and
 * passes a non-empty snippet on with the stored message's id. Fetch failures, parse errors and
 * network errors each lead to one onException call. Every listener call is wrapped in a Runnable
 * given to the task's apiImpl.runOnUiThread, and it is skipped when the listener is null.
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

public class MailBodyLoadCallback extends MailOperationCallback {

    /**
     * The task that started the fetch; its apiImpl, listener and mailServerId are read on every
     * report back.
     */
    final MailBodyLoadTask task;
    /**
     * The account's id keys every data service call, and dbMessage is the stored row whose mId is
     * used when the snippet is saved.
     */
    final UserAccountModel accountModel;
    final Message dbMessage;

    MailBodyLoadCallback(MailBodyLoadTask task, UserAccountModel accountModel, Message dbMessage) {
        this.task = task;
        this.accountModel = accountModel;
        this.dbMessage = dbMessage;
    }

    /**
     * The start of a fetch is not reported to the listener; only failure, completion and network
     * errors reach it.
     */
    @Override
    public void fetchMailDetailStarted(Account account, String folderServerId, long messageUid, String messageServerId) {
        super.fetchMailDetailStarted(account, folderServerId, messageUid, messageServerId);
    }

    @Override
    public void fetchMailDetailFailed(Account account, String folderServerId, long messageUid, Exception e) {
        super.fetchMailDetailFailed(account, folderServerId, messageUid, e);
        // A null exception logs an empty message here, and below it maps to IOError because null
        // is not a MessagingException.
        final String error = e != null ? e.getMessage() : "";
        CMailLogger.logMailDebugPair(CommonMailApiImpl.TAG, StringConcat.concat("[loadMailBodyFromServer] fetchMailDetail failed:",
                String.valueOf(messageUid), " ", error, ", accountName: ", task.apiImpl.getAccountName()));
        task.apiImpl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.listener != null) {
                    // A MessagingException keeps its detail through ExceptionConverter, and any
                    // other type becomes a generic IOError SDK exception.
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
        CMailLogger.logMailDebugPair(CommonMailApiImpl.TAG, "[loadMailBodyFromServer] fetchMailDetail finish:" + messageUid);

        final String text;
        final String htmlText;
        final String summary;
        try {
            // Parsing can throw MessagingException, which is handled below; a null result leaves
            // all three values null, and those nulls are still written to the store.
            SyncManager.PartInfo textAndHtmlBody = SyncManager.parseParts(MailFacade.getContext(), message);
            if (textAndHtmlBody != null) {
                htmlText = textAndHtmlBody.html;
                text = textAndHtmlBody.text;
                summary = EmailDataFormat.buildSnippet(htmlText, text);
            } else {
                htmlText = null;
                text = null;
                summary = null;
            }
        } catch (final MessagingException e) {
            CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, StringConcat.concat("[loadMailBodyFromServer] exception ",
                    StackTraceFormatter.getStackTraceString(e), ", accountName: ", task.apiImpl.getAccountName()));
            task.apiImpl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (task.listener != null) {
                        task.listener.onException(ExceptionConverter.fromMessagingException(e));
                    }
                }
            });
            // Returning here leaves the store untouched and stops the listener from also receiving
            // onSuccess after the error.
            return;
        }

        MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
        // Both writes run on the calling thread before success is posted, so the detail read
        // inside the runnable is read after them.
        conversationDatasource.renameMailFolder(accountModel.getId(), task.mailServerId, htmlText, text);
        conversationDatasource.setMailLabel(accountModel.getId(), task.mailServerId, htmlText, text);
        task.apiImpl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.listener != null) {
                    // The reported detail is read from the store when the runnable runs, not taken
                    // from the parsed message.
                    task.listener.onSuccess(conversationDatasource.fetchMailDetail(accountModel.getId(), task.mailServerId));
                }
            }
        });
        // A null or empty snippet skips this update, but a whitespace-only one still goes through,
        // unlike the HTML callback, which trims first.
        if (!TextUtils.isEmpty(summary)) {
            conversationDatasource.moveMailToFolder(accountModel.getId(), accountModel.accountName, dbMessage.mId, summary);
        }
    }

    @Override
    public void onNetworkException(NetworkException e) {
        super.onNetworkException(e);
        CMailLogger.logMailDebugPair(CommonMailApiImpl.TAG, StringConcat.concat("[loadMailBodyFromServer] fetchMailDetail failed for network",
                ", accountName: ", task.apiImpl.getAccountName()));
        // Network errors are converted with fromNetworkException, apart from the fetch-failed
        // path.
        task.apiImpl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.listener != null) {
                    task.listener.onException(ExceptionConverter.fromNetworkException(e));
                }
            }
        });
    }
}
