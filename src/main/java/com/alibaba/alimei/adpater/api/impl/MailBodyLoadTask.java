/*
 * Runs as a Runnable that loads one mail's body from the server, keyed by account name and mail
 * server id. It resolves the user account and the mail-common account, reads the stored message
 * and picks which body part to request. It then looks up the message's mailbox and hands the fetch
 * to MessageController with a MailBodyLoadCallback, which owns the rest of the flow. Each lookup
 * that fails posts one DBError to the listener and returns before any fetch is started.
 */
package com.alibaba.alimei.adpater.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;

import app.account3.CommonAdapterFacade;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.log3.CMailLogger;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.mail.sync.MessageController;

public class MailBodyLoadTask implements Runnable {

    final CommonMailApiImpl apiImpl;
    final String mailServerId;
    /**
     * May be null; every report checks it before calling.
     */
    final Callback2 listener;

    MailBodyLoadTask(CommonMailApiImpl apiImpl, Callback2 listener, String mailServerId) {
        this.apiImpl = apiImpl;
        this.listener = listener;
        this.mailServerId = mailServerId;
    }

    @Override
    public void run() {

        // The user account is resolved first because its id keys the message lookup and is passed
        // on to the callback.
        final UserAccountModel accountModel = FrameworkFacade.getDataStore().queryUserAccount(apiImpl.getAccountName());
        Account commonAccount = CommonAdapterFacade.getAccountApi().getAccountByMail(apiImpl.getAccountName());
        // Without the mail-common account no fetch can be issued, so the task ends here with
        // DBError.
        if (commonAccount == null) {
            CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailBodyFromServer] commonAccount is null, accountName: " + apiImpl.getAccountName());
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
        MailDataService conversationDataSource = DatasourceManager.getConversationDatasource();
        // The stored message supplies the part ids, the uid and the mailbox key that the fetch
        // needs.
        final Message dbMessage = conversationDataSource.getMessageByKey(accountModel.getId(), mailServerId);
        if (dbMessage == null) {
            CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailBodyFromServer] dbMessage is null, accountName: " + apiImpl.getAccountName());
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
            // Example: an empty mHtmlPartId with a set mTextPartId selects the text part's id,
            // encoding and content type; if both are empty the task ends with DBError.
            if (!TextUtils.isEmpty(dbMessage.mHtmlPartId)) {
                partId = dbMessage.mHtmlPartId;
                partEncoding = dbMessage.mHtmlEncoding;
                partContentType = dbMessage.mHtmlConentType;
            } else if (!TextUtils.isEmpty(dbMessage.mTextPartId)) {
                partId = dbMessage.mTextPartId;
                partEncoding = dbMessage.mTextEncoding;
                partContentType = dbMessage.mTextContentType;
            } else {
                apiImpl.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This log call sits inside the runnable, so it is written when
                        // runOnUiThread runs it rather than before run returns.
                        CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailBodyFromServer] dbMessage.mHtmlPartId empty and dbMessage.mTextPartId empty, accountName: " + apiImpl.getAccountName());
                        if (listener != null) {
                            listener.onException(AlimeiSdkException.buildSdkException(SDKError.DBError));
                        }
                    }
                });
                return;
            }

            // The mailbox is needed for its server id, which names the folder in the fetch
            // request.
            Mailbox dbMailbox = DatasourceManager.getFolderDatasource().queryMailboxById(dbMessage.mMailboxKey);
            if (dbMailbox == null) {
                CMailLogger.logErrorTagged(CommonMailApiImpl.TAG, "[loadMailBodyFromServer] mailbox null for dbMessage mailboxKey: " + dbMessage.mMailboxKey + ", accountName: " + apiImpl.getAccountName() + ", accountId: " + dbMessage.mAccountKey);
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

            // The result arrives on the callback, which reads apiImpl, listener and mailServerId
            // back from this task; run itself posts nothing on this path.
            MessageController.getInstance().fetchMailDetail2(commonAccount, dbMailbox.mServerId, dbMessage.mUid, partId, partEncoding, partContentType, new MailBodyLoadCallback(this, accountModel, dbMessage));
        }
    }
}
