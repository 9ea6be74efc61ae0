package com.alibaba.alimei.sdk.api.impl;
import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.MailSearchResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.sdk.db.mail.entry.MailTableEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LoadMailHtmlBodyModel;
import com.alibaba.alimei.sdk.model.LoadSearchMailModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.task.cmmd.MailPreviewDocCommand;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailByTagTaskCommnad;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailsTaskCommnad;
import com.alibaba.alimei.sdk.task.download.cmmd.DownloadMailDetailCommand;
import com.alibaba.alimei.sdk.task.update.command.SingleMailSendTaskCommand;

import callback.ResultCallback;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.debug.AlarmUtils;
import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.log3.StringConcat;
import app.util6.FolderTypeConverter;
import app.util6.GrayConfig;
import app.util6.MailDetailFactory;

import java.util.List;

public class MailApiImpl extends BaseMailApiImpl {

    @Override
    public void sendMailById(final long mailId) {
        super.sendMailById(mailId);
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // The mail is prepared in the local store before the send command runs.
                DatasourceManager.getConversationDatasource().prepareMailForSend(account.getId(), mailId);

                new SingleMailSendTaskCommand(account.accountName, account.getId(), mailId, null, true).executeCommand();
                // A null callback is passed, so this marker result reaches no caller.
                apiResult.result = ResultCallback.Singleton.getInstance();
            }
        }, null);
    }

    @Override
    public void startAutoDownloadMailDetailTask() {
        new DownloadMailDetailCommand(getAccountName()).executeCommand();
    }

    @Override
    public void startSyncHistoryMails(long folderId, int folderType) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "startSyncHistoryMails " + folderId);
        // Folder types that shouldSkipSync accepts return without building a sync command.
        if (FolderTypeConverter.shouldSkipSync(folderType)) {
            return;
        }
        SyncMailsTaskCommnad.buildHistoryMailTaskCommnad(getAccountName(), folderId).executeCommand();
    }

    @Override
    public void startSyncMailByTagFromServer(String tag, long lastTime, long endTime) {
        // A null or empty tag is ignored.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        new SyncMailByTagTaskCommnad(getAccountName(), tag, lastTime, endTime).executeCommand();
    }

    @Override
    public void startSyncMails(long folderId, int folderType, boolean onlyExecuteIncrementTask) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "startSyncMails " + folderId);
        if (FolderTypeConverter.shouldSkipSync(folderType)) {
            return;
        }
        // With onlyExecuteIncrementTask, only the incremental sync runs. Otherwise the full sync
        // command is built.
        SyncMailsTaskCommnad command = onlyExecuteIncrementTask ?
                SyncMailsTaskCommnad.buildTaskCommnadForIncrement(getAccountName(), folderId) :
                SyncMailsTaskCommnad.buildTaskCommnad(getAccountName(), folderId);
        command.executeCommand();
    }

    @Override
    public void startSyncNewMails(long folderId, int folderType) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "startSyncNewMails " + folderId + ", accountName: " + getAccountName());
        if (FolderTypeConverter.shouldSkipSync(folderType)) {
            return;
        }
        SyncMailsTaskCommnad.buildNewMailTaskCommnad(getAccountName(), folderId).executeCommand();
    }

    @Override
    public void startSyncSentFolderMails(final boolean isPush) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailSearchResult>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // folder type 5: sent folder
                MailTableEntry mailTable = DatasourceManager.getFolderDatasource().queryFolderByType(account.getId(), 5);
                // An account with no sent folder syncs nothing and reports nothing.
                if (null != mailTable) {
                    SyncMailsTaskCommnad.buildNewMailTaskCommnad(MailApiImpl.this.getAccountName(), mailTable.mId, isPush).executeCommand();
                }
            }
        }, null);
    }

    @Override
    public void startSyncSignatureMais() {
        CMailLogger.logVerbose("MailApiImpl startSyncSignatureMais");
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // folder type 21: signature folder
                FolderModel model = DatasourceManager.getFolderDatasource().queryFolderModelByType(account.getId(), 21);
                if (null != model) {
                    // The skip rule is checked against the type stored on the folder row.
                    if (FolderTypeConverter.shouldSkipSync(model.type)) {
                        return;
                    }
                    SyncMailsTaskCommnad.buildSignatureMailTaskCommand(MailApiImpl.this.getAccountName(), model.getId()).executeCommand();
                }
            }
        }, null);
    }

    @Override
    public void hasMoreHistoryMails(long folderId, int accountType, ResultCallback<Boolean> callback) {
        super.hasMoreHistoryMails(folderId, accountType, callback);
    }

    @Override
    public void loadMailHtmlBodyFromServer(String mailServerId, boolean isSave, ResultCallback<String> callback) {
        LoadMailHtmlBodyModel loadMailHtmlBodyModel = new LoadMailHtmlBodyModel();
        loadMailHtmlBodyModel.mailServerId = mailServerId;
        loadMailHtmlBodyModel.isSave = isSave;
        // The server id and save flag are wrapped into a model for the model-based overload.
        loadMailHtmlBodyFromServer(loadMailHtmlBodyModel, callback);
    }

    @Override
    public void queryAllLocalMails(ResultCallback<List<MailSnippetModel>> callback) {
        super.queryAllLocalMails(callback);
    }

    @Override
    public void queryAttachmentByContentUri(String contentUri, ResultCallback<AttachmentModel> callback) {
        super.queryAttachmentByContentUri(contentUri, callback);
    }

    @Override
    public int queryMailAttachmentNumber(String mailServerId, boolean isCalculateInlineAttachment) {
        return super.queryMailAttachmentNumber(mailServerId, isCalculateInlineAttachment);
    }

    @Override
    public void queryMailById(long id, ResultCallback<MailSnippetModel> callback) {
        super.queryMailById(id, callback);
    }

    @Override
    public void sendMail(final NewMailModel newMail, ResultCallback<Long> callback) {
        super.sendMail(newMail, callback);
        CMailLogger.logMailDebugPair("MailApiImpl ", "sendMail");

        // The check runs after super.sendMail but before any async work, so a mail without
        // recipients throws on the caller's thread and nothing is saved or queued.
        if (!newMail.hasValidRecipients()) {
            throw new IllegalArgumentException(
                    "Invalid Argument: NewMailModel must have a recipient at least");
        }

        // The account name is read here on the caller's thread and reused inside the task for
        // saving the mail.
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                AddressModel senderModel = new AddressModel();
                senderModel.address = account.accountName;
                senderModel.alias = account.nickName;

                boolean inline = true;
                MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
                long msgId = conversationDatasource.saveSendingMail(account.getId(), accountName, true, senderModel, newMail, inline);
                CMailLogger.logMailDebugPair("MailApiImpl ", "sendMail msgId=" + msgId + ", newMail id : " + newMail.id
                        + ", sourceId: " + newMail.sourceId);
                String srcServerId = null;
                // A sourceId of -1 means the mail has no source mail, so srcServerId stays null
                // and that null is still written by updateSrcServerId.
                if (newMail.sourceId != -1) {
                    Message srcMessage = conversationDatasource.queryMessageById(account.getId(), newMail.sourceId);
                    // The source row is missing locally, so an alarm is raised and the server id
                    // carried on the NewMailModel is used instead.
                    if (srcMessage == null) {
                        CMailLogger.logTagError("MailApiImpl ",
                                StringConcat.concat("sourceId: ", String.valueOf(newMail.sourceId), " but query mail from db is null"));
                        AlarmUtils.sendCoreAlarm("SendMail", "Invalid status",
                                StringConcat.concat("sourceId: ", String.valueOf(newMail.sourceId), " but query mail from db is null"), null);
                        srcServerId = newMail.srcServerId;
                    } else {
                        srcServerId = srcMessage.mServerId;
                    }
                }
                // The mail is saved first so that msgId exists. The source server id is stored on
                // it before the send command starts.
                conversationDatasource.updateSrcServerId(account.getId(), msgId, srcServerId);
                new SingleMailSendTaskCommand(account.accountName, account.getId(), msgId, srcServerId, true).executeCommand();
                // The callback gets the local id of the saved mail, not a server id.
                apiResult.result = msgId;
            }
        }, callback);
    }

    @Override
    public void queryMailDetail(String mailServerId, String fromAddress, boolean forceLoadFromServer,
                                boolean shouldStoreIntoLocal, ResultCallback<MailDetailModel> callback) {
        // Delegates with a null messageId.
        queryMailDetail(mailServerId, fromAddress, null, forceLoadFromServer, shouldStoreIntoLocal, callback);
    }

    @Override
    public void getOnlinePreviewUrl(String mailServerId, final AttachmentModel model) {
        new MailPreviewDocCommand(getAccountName(), mailServerId, model).executeCommand();
    }

    @Override
    public void loadSearchMailFromServer(final LoadSearchMailModel requestModel, ResultCallback<MailDetailModel> callback) {

        // A null request is reported to the callback, if one is given, and no task is queued.
        if (requestModel == null) {
            if (callback != null) {
                callback.onException(AlimeiSdkException.buildSdkException(SDKError.ILLEGAL_ARGUMENT_ERROR));
            }
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<Mail> rpcCallback = new RpcCallback<Mail>() {

                    @Override
                    public void onServiceException(ServiceException exception) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(exception);
                        CMailLogger.logError("MailApiImpl  loadSearchMailFromServer onServiceException: " + exception);
                        VipAlarmUtils.alarm("load_mail_detail", exception.getResultCode() + "", exception.getResultMsg(), StackTraceFormatter.getStackTraceString(exception));
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(exception);
                        CMailLogger.logError("MailApiImpl  loadSearchMailFromServer onNetworkException: " + exception);
                    }

                    @Override
                    public void onPostExecute(Mail mail) {
                    }

                    @Override
                    public void onSuccess(Mail mail) {
                        String mailId = requestModel.mailServerId;
                        // Same id choice as in queryMailDetail: the server's item id wins only
                        // with the gray switch on and a non-empty id.
                        if (GrayConfig.isFixQueryDeleteMailDetailEnable() && mail != null
                                && !TextUtils.isEmpty(mail.getItemId())) {
                            mailId = mail.getItemId();
                        }

                        MailApiImpl.this.handleMailBodyBeforeSave(account, mailId, mail);

                        MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
                        CMailLogger.logInfo("MailApiImpl loadSearchMailFromServer account=" + account.accountName +
                                " mailServerId=" + requestModel.mailServerId + "server return mailServerId: "
                                + mail.getItemId() + ", save=" + requestModel.isSave);

                        MailDetailModel mailDetailModel = null;
                        //save mail to local
                        if (requestModel.isSave) {
                            conversationDatasource.saveSearchMail(
                                    MailApiImpl.this.getAccountName(), account.getId(), mail);
                            mailDetailModel = conversationDatasource.queryMailDetailByServerId(account.getId(), mailId);
                            // For a confidentiality mail, the bodies from this response overwrite
                            // whatever the stored detail holds.
                            if (mailDetailModel != null && mailDetailModel.isConfientialityMail()) {
                                mailDetailModel.htmlContent = mail.getBodyHTML();
                                mailDetailModel.textContent = mail.getBodyPlain();
                            }
                        } else {
                            // query the folder model
                            Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(account.getId(), mail.folderId);
                            MailTableEntry tempMailTable = DatasourceManager.getConversationDatasource().queryMailByServerId(account.getId(), mail.getItemId());
                            // -1 stands for a mail that has no local row.
                            long mailId1 =  tempMailTable != null ? tempMailTable.mId : -1;
                            mailDetailModel = MailDetailFactory.buildMailDetail(mailId1, account, mailbox, mail);
                        }
                        if (mailDetailModel != null) {
                            // The body came from the server in this call, so the detail is marked
                            // as having its HTML body loaded.
                            mailDetailModel.hasMailHtmlBodyLoaded = true;
                        }
                        apiResult.result = mailDetailModel;
                    }
                };
                // The fifth argument is the inverse of isSave. The password from the request is
                // passed along with it.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(
                        requestModel.mailServerId, false, null, null, !requestModel.isSave, requestModel.password, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void queryMailDetail(final String mailServerId, final String fromAddress, final String messageId,
                                final boolean forceLoadFromServer, final boolean shouldStoreIntoLocal, ResultCallback<MailDetailModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {

                final MailDataService datasource = DatasourceManager.getConversationDatasource();
                // Local data is used first. The server is asked only when forced or when no local
                // detail exists.
                if (!forceLoadFromServer) {
                    apiResult.result = datasource.queryMailDetailByServerId(account.getId(), mailServerId);
                    if (apiResult.result != null) {
                        return;
                    }
                }

                // This callback shadows the outer ResultCallback parameter, which is the one
                // handed to executeInAnAsyncTask.
                RpcCallback<Mail> callback = new RpcCallback<Mail>() {
                    @Override
                    public void onServiceException(ServiceException exception) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(exception);
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(exception);
                    }

                    @Override
                    public void onPostExecute(Mail mail) {

                    }

                    @Override
                    public void onSuccess(Mail mail) {
                        String tmpMailId = mailServerId;
                        // With the gray switch on, the id returned by the server replaces the
                        // requested one whenever it is non-empty.
                        if (GrayConfig.isFixQueryDeleteMailDetailEnable() && mail != null
                                && !TextUtils.isEmpty(mail.getItemId())) {
                            tmpMailId = mail.getItemId();
                        }

                        // This runs before the null check, so it can receive a null mail.
                        MailApiImpl.this.handleMailBodyBeforeSave(account, tmpMailId, mail);

                        if (mail == null) {
                            apiResult.result = null;
                            return;
                        }
                        long accountId = account.getId();
                        MailGroupModel mailGroupModel = datasource.saveMailFromServer(MailApiImpl.this.getAccountName(), accountId, mail);
                        // Only true when saving inserted new rows, not when an existing mail was
                        // updated.
                        boolean added = mailGroupModel.getAddedMails() != null
                                && mailGroupModel.getAddedMails().size() > 0;
                        // The body is written under tmpMailId, but the detail is read back under
                        // the server's item id. These differ when the gray switch is off and the
                        // server returns another id.
                        datasource.updateMailBody(account.getId(), tmpMailId, mail.bodyHTML, mail.bodyPlain);
                        MailDetailModel mailDetailModel = datasource.queryMailDetailByServerId(accountId, mail.getItemId());
                        // The detail is read before any removal below, so the caller still gets it
                        // after a temporary row is deleted.
                        apiResult.result = mailDetailModel;

                        // a mail newly added only for this query is removed again
                        if (!shouldStoreIntoLocal && added) {
                            datasource.removeMailByServerId(accountId, mail.getItemId());
                        }
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(
                        mailServerId, false, fromAddress, messageId, callback);
            }
        }, callback);

    }
}
