/*
 * Runs as a Runnable that requests one mail's body from the server for display as HTML, keyed by
 * account name and mail server id. It resolves the user account and the mail-common account, reads
 * the stored message and picks the HTML part, or else the text part. It then looks up the mailbox
 * and starts the fetch through MessageController with a MailHtmlLoadCallback, which carries the
 * result onward. Each failed lookup posts one DBError and returns before any fetch starts.
 */
package com.alibaba.alimei.adpater.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import app.account3.CommonAdapterFacade;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.log3.CMailLogger;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.mail.sync.MessageController;

public class MailHtmlLoadTask implements Runnable {

    final CommonMailApiImpl apiImpl;
    final String mailServerId;
    /**
     * May be null; every report checks it first.
     */
    final Callback2 listener;

    MailHtmlLoadTask(CommonMailApiImpl apiImpl, Callback2 listener, String mailServerId) {
        this.apiImpl = apiImpl;
        this.listener = listener;
        this.mailServerId = mailServerId;
    }

    @Override
    public void run() {
        // The user account's id keys the message lookup and is handed on to the callback.
        final UserAccountModel accountModel = FrameworkFacade.getDataStore().queryUserAccount(apiImpl.getAccountName());
        Account commonAccount = CommonAdapterFacade.getAccountApi().getAccountByMail(apiImpl.getAccountName());
        MailDataService conversationDataSource = DatasourceManager.getConversationDatasource();
        // No fetch can be issued without the mail-common account, so the task ends here with
        // DBError.
        if (commonAccount == null) {
            CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailHtmlBodyFromServer] commonAccount is null, accountName: " + apiImpl.getAccountName());
            apiImpl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onException(AlimeiSdkException.buildSdkException(SDKError.DBError));
                    }
                }
            });
            return;
        }
        // The stored row supplies the part ids, the uid and the mailbox key for the request.
        final Message dbMessage = conversationDataSource.getMessageByKey(accountModel.getId(), mailServerId);
        if (dbMessage == null) {
            CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailHtmlBodyFromServer] dbMessage is null, accountName: " + apiImpl.getAccountName());
            apiImpl.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onException(AlimeiSdkException.buildSdkException(SDKError.DBError));
                    }
                }
            });
            return;
        } else {
            // Prefer the HTML part, fall back to the plain text part
            String partId = null, partEncoding = null, partContentType = null;
            // Example: an empty mHtmlPartId with a set mTextPartId requests the text part, and the
            // callback then converts that text to HTML.
            if (!TextUtils.isEmpty(dbMessage.mHtmlPartId)) {
                partId = dbMessage.mHtmlPartId;
                partEncoding = dbMessage.mHtmlEncoding;
                partContentType = dbMessage.mHtmlConentType;
            } else if (!TextUtils.isEmpty(dbMessage.mTextPartId)) {
                partId = dbMessage.mTextPartId;
                partEncoding = dbMessage.mTextEncoding;
                partContentType = dbMessage.mTextContentType;
            } else {
                // Logged before the runnable is posted, unlike the body task, which logs inside
                // it.
                CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailHtmlBodyFromServer] dbMessage.mHtmlPartId empty and dbMessage.mTextPartId empty, accountName: " + apiImpl.getAccountName());
                apiImpl.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onException(AlimeiSdkException.buildSdkException(SDKError.DBError));
                        }
                    }
                });
                return;
            }

            // Only the mailbox's server id is used, and it names the folder in the request.
            Mailbox dbMailbox = DatasourceManager.getFolderDatasource().queryMailboxById(dbMessage.mMailboxKey);
            if (dbMailbox == null) {
                CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailHtmlBodyFromServer] mailbox null for dbMessage mailboxKey: " + dbMessage.mMailboxKey + ", accountName: " + apiImpl.getAccountName() + ", accountId: " + dbMessage.mAccountKey);
                apiImpl.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onException(AlimeiSdkException.buildSdkException(SDKError.DBError));
                        }
                    }
                });
                return;
            } else {
                // From here the callback owns the outcome, reading apiImpl, listener and
                // mailServerId back from this task.
                MessageController.getInstance().fetchMailDetail2(commonAccount, dbMailbox.mServerId, dbMessage.mUid, partId, partEncoding, partContentType, new MailHtmlLoadCallback(this, accountModel, dbMessage));
            }
        }
    }
}
