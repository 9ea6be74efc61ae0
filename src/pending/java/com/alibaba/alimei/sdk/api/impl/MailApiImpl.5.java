package com.alibaba.alimei.sdk.api.impl;

import android.text.TextUtils;
import app.account.api.ResultCallback;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;
import app.util6.EmailDataFormat;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AttachmentVirusScanResult;
import com.alibaba.alimei.restfulapi.response.data.ReportResult;
import com.alibaba.alimei.restfulapi.response.data.attachment.VirusItem;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.task.update.command.MailMoveCommand;
import com.alibaba.alimei.sdk.task.update.command.SingleDraftTaskCommand;
import mail.datasource.AttachmentDatasourceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail API calls. Each public method does its work in an AccountCheckRunnable passed to
 * executeInAnAsyncTask. handleExecuteResult fills result.result or result.exception, and the
 * callback reports that result.
 */
public class MailApiImpl extends BaseMailApiImpl {

    /**
     * 举报钓鱼，变更为垃圾
     * @param callback
     */
    @Override
    public void reportFishingMail(final String mailServerId, ResultCallback<Boolean> callback) {
        // Reports the mail as phishing. The target folder is the role-7 mailbox, and the fourth
        // request argument is always true here.
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<Boolean> result, final UserAccountModel userAccount) {
                FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
                // 垃圾邮件文件夹
                final Mailbox mailbox = folderDatasource.queryMailboxByRole(userAccount.getId(), 7);

                // Only a non-null true reply gives a true result. A false or null reply gives
                // false and is logged. Network and service errors set result.exception and leave
                // result.result unset.
                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        Boolean reportResult = false;
                        if (aBoolean != null && aBoolean) {
                            reportResult = true;

                            // Unpinning happens only after the server accepts the report.
                            DatasourceManager.getConversationDatasource().setMailsPinned(userAccount.getId(), userAccount.accountName, false, mailServerId);
                        } else {
                            CMailLogger.logError("reportFishingMail fail, serverId: " + mailServerId);
                        }

                        result.result = reportResult;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("reportFishingMail fail, exception = " + e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("reportFishingMail fail, exception = " + e);
                    }

                    @Override
                    public void onPostExecute(Boolean aBoolean) {
                    }
                };

                // The sender address is optional and stays null when the message is not stored
                // locally, has an empty mFrom, or cannot be parsed. The request is still sent
                // without it.
                String fromAddress = null;
                Message message = DatasourceManager.getConversationDatasource().getMessageByKey(userAccount.getId(), mailServerId);
                if (message != null && !TextUtils.isEmpty(message.mFrom)) {
                    AliAddress address = EmailDataFormat.parseAddress(message.mFrom);

                    if (address != null) {
                        fromAddress = address.address;
                    }
                }

                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).reportFishingMail(mailServerId, fromAddress, mailbox.mServerId, true, rpcCallback);
            }

        }, callback);
    }

    /***
     * 举报垃圾邮件，或将垃圾邮件标记为正常邮件
     * @param callback
     */
    @Override
    public void reportOrTrustSpamMail(final String mailServerId, final boolean isSpam, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> result, final UserAccountModel userAccount) {
                FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
                final Mailbox mailbox;

                // isSpam picks the destination: the role-7 mailbox when reporting, the role-0
                // mailbox when trusting.
                if (isSpam) {
                    //举报垃圾邮件
                    mailbox = folderDatasource.queryMailboxByRole(userAccount.getId(), 7);
                } else {
                    //将垃圾邮件变为正常邮件
                    mailbox = folderDatasource.queryMailboxByRole(userAccount.getId(), 0);
                }

                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                        Boolean reportResult = false;
                        if (aBoolean != null && aBoolean) {
                            reportResult = true;

                            DatasourceManager.getConversationDatasource().setMailsPinned(userAccount.getId(), userAccount.accountName, false, mailServerId);
                        } else {
                            CMailLogger.logError("reportOrTrustSpamMail fail, serverId: " + mailServerId);
                        }

                        result.result = reportResult;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("reportOrTrustSpamMail fail, exception = " + e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("reportOrTrustSpamMail fail, exception = " + e);
                    }

                    @Override
                    public void onPostExecute(Boolean aBoolean) {
                    }
                };

                String fromAddress = null;
                Message message = DatasourceManager.getConversationDatasource().getMessageByKey(userAccount.getId(), mailServerId);
                if (message != null && !TextUtils.isEmpty(message.mFrom)) {
                    AliAddress address = EmailDataFormat.parseAddress(message.mFrom);

                    if (address != null) {
                        fromAddress = address.address;
                    }
                }

                // isSpam is also sent to the server, so one request covers both directions.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).reportOrTrustSpamMail(mailServerId, fromAddress, mailbox.mServerId, isSpam, rpcCallback);
            }

        }, callback);
    }

    /**
     * 举报垃圾邮件
     * @param callback
     */
    @Override
    public void reportSpam(final String mailServerId, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> result, final UserAccountModel userAccount) {

                RpcCallback<ReportResult> rpcCallback = new RpcCallback<ReportResult>() {


                    @Override
                    public void onSuccess(ReportResult aBoolean) {

                        Boolean reportResult = false;
                        if (aBoolean != null) {
                            // Only resultCode 200 counts as success. A null reply leaves the
                            // result false and is not logged.
                            if (200 == aBoolean.resultCode) {
                                reportResult = true;

                                // The junk folder is looked up only after the server confirms. The
                                // local move is written before MailMoveCommand is executed.
                                Mailbox junkFolder = DatasourceManager.getFolderDatasource().queryMailboxByRole(userAccount.getId(), 7);

                                DatasourceManager.getConversationDatasource().moveMailsToFolder(userAccount.getId(), userAccount.accountName, junkFolder.mId, junkFolder.mServerId, mailServerId);
                                new MailMoveCommand(userAccount.accountName, userAccount.getId()).executeCommand();
                            } else {
                                CMailLogger.logError("reportspam fail, serverId: " + mailServerId + ", errMsg = " + aBoolean.resultMsg);
                            }
                        }

                        result.result = reportResult;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("reportspam fail, exception = " + e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("reportspam fail, exception = " + e);
                    }

                    @Override
                    public void onPostExecute(ReportResult aBoolean) {
                    }
                };

                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).reportSpam(mailServerId, rpcCallback);
            }

        }, callback);
    }

    @Override
    public void refreshMailsAndQueryAllLocal(long folderId, int firstPageCount, ResultCallback<List<MailSnippetModel>> callback) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "refreshMailsAndQueryAllLocal " + folderId);
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> result, UserAccountModel baseResult) {
                MailDataService datasource = DatasourceManager.getConversationDatasource();
                // The first firstPageCount snippets are synced before the query, so the query sees
                // the fresh rows. The query then passes -1 as its last argument, where the sync
                // passed firstPageCount.
                datasource.syncMailSnippets(baseResult.getId(), accountName, folderId, 0,
                        0, firstPageCount);

                List<Message> queryList = datasource.queryMailSnippets(baseResult.getId(), accountName, folderId, 0, 0, -1);
                List<MailSnippetModel> resultList = ModelConversionHelper.convertMessages2MailSnippetModels(queryList);
                result.result = resultList;
            }
        }, callback);
    }

    /**
     * 重置所有文件夹的同步状态
     * @param callback
     */
    @Override
    public void resetFoldersSyncStatus(ResultCallback<ResultCallback.Singleton> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> result,
                                            UserAccountModel baseResult) {
                // Resetting sync status works by clearing this account's mail cache. The Singleton
                // only signals completion.
                DatasourceManager.getConversationDatasource().clearMailCache(baseResult.getId(), baseResult.accountName);
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void saveMailDraft(final NewMailModel newMail, final boolean syncToServer, ResultCallback<Long> callback) {
        super.saveMailDraft(newMail, syncToServer, callback);

        // The exception is thrown on the caller's thread before any task is queued. A draft with
        // any one of recipients, content, subject or attachment passes.
        if ((!newMail.hasValidRecipients()) && (!newMail.hasContent()) && (!newMail.hasSubject()) &&
                (!newMail.hasAttachment())) {
            throw new IllegalArgumentException("Invalid Argument: Cannot save an completely empty email as draft!!");
        }

        final String accountName;
        accountName = getAccountName();

        executeInAnAsyncTask(new AccountCheckRunnable<Long>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Long> result, UserAccountModel baseResult) {
                // The sender is always the current account, using its name and nickname.
                AddressModel fromAddr = new AddressModel();
                fromAddr.address = baseResult.accountName;
                fromAddr.alias = baseResult.nickName;

                CMailLogger.logErrorTagged("MailApiImpl ", StringUtils.getAppendString("saveMailDraft accountName: ", accountName, ", newMail: ", newMail.getBriefInfo()));
                MailDataService datasource = DatasourceManager.getConversationDatasource();
                long mailDraftId = datasource.saveNewMail(baseResult.getId(), accountName, true, fromAddr, newMail, false);

                if (syncToServer) {
                    CMailLogger.logMailDebugPair("MailApiImpl ", "saveMailDraft syncToServer account=" + baseResult.accountName
                            + " msgId=" + mailDraftId);
                    datasource.getMessageSyncById(baseResult.getId(), mailDraftId);

                    AbstractTaskCommand command = new SingleDraftTaskCommand(baseResult.accountName, baseResult.getId(),
                            mailDraftId);
                    command.cancelCommand();
                    command.executeCommand();
                }

                // The local draft row id is returned whether or not syncToServer is set.
                result.result = mailDraftId;
            }
        }, callback);
    }

    @Override
    public void scanAttachmentVirus(final long msgId, ResultCallback<List<AttachmentVirusModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<AttachmentVirusModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<AttachmentVirusModel>> result, UserAccountModel baseResult) {
                final long accountId = baseResult.getId();
                final String accountName = baseResult.accountName;

                List<AttachmentModel> attachmentModels = DatasourceManager.getAttachmentDatasource().queryAttachmentModels(accountId, msgId, -1);

                // No attachments gives a null result, not an empty list, so callers must handle
                // null.
                if (attachmentModels == null || attachmentModels.isEmpty()) {
                    result.result = null;
                    return;
                }

                // 只要有附件的病毒状态不是 1 或 2，就需要服务端扫描
                boolean isNeedServiceScan = false;
                // A single attachment with a status other than 1 or 2 sends the whole message to
                // the server. The loop stops at the first one found.
                for (AttachmentModel attachmentModel : attachmentModels) {
                    if (attachmentModel.virusStatus != 1
                            && attachmentModel.virusStatus != 2) {
                        isNeedServiceScan = true;
                    }

                    if (isNeedServiceScan) {
                        break;
                    }
                }

                final List<AttachmentVirusModel> virusModelList = new ArrayList<>();

                // Every attachment already has status 1 or 2, so the answer comes from local rows
                // with no network call.
                if (!isNeedServiceScan) {
                    for (AttachmentModel attachmentModel : attachmentModels) {
                        virusModelList.add(AttachmentDatasourceImpl.toVirusModel(attachmentModel));
                    }
                    result.result = virusModelList;
                    return;
                }

                // The server scan is keyed by the message's server id. Only syncServerId is read,
                // from the row matching both the account and the local id. A missing row gives a
                // null result.
                Select select = new Select(Message.class, "EmailProvider.db", "Message");
                select.addColumns("syncServerId");
                select.columnAnd("accountKey", accountId);
                select.columnAnd("_id", msgId);
                Message message = (Message) select.executeSingle();

                if (message == null) {
                    result.result = null;
                    return;
                }

                RpcCallback<AttachmentVirusScanResult> rpcCallback = new RpcCallback<AttachmentVirusScanResult>() {
                    @Override
                    public void onNetworkException(NetworkException e) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "[scanAttachmentVirus] fail for networkException", e);
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "[scanAttachmentVirus] fail for serviceException", e);
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onSuccess(AttachmentVirusScanResult attachmentVirusScanResult) {
                        // A null or empty reply gives a null result and leaves local virus
                        // statuses unchanged.
                        if (attachmentVirusScanResult == null) {
                            result.result = null;
                            return;
                        }

                        List<VirusItem> virusItems = attachmentVirusScanResult.attachList;

                        if (virusItems == null || virusItems.isEmpty()) {
                            result.result = null;
                            return;
                        }

                        // One Update object is reused for every item. resetUpdate runs at the
                        // start of each pass so the previous item's column and conditions do not
                        // carry over.
                        Update update = new Update(Attachment.class, "EmailProvider.db", "Attachment");

                        for (VirusItem virusItem : virusItems) {
                            AttachmentVirusModel virusModel = new AttachmentVirusModel();
                            virusModel.virus = virusItem.getResult();
                            virusModel.attachmentId = virusItem.getId();

                            update.resetUpdate();
                            // Storing the server result as virusStatus lets a later call for the
                            // same message skip the network once every status is 1 or 2.
                            update.addUpdateColumn("virusStatus", virusItem.getResult());
                            update.columnAnd("accountKey", accountId);
                            update.columnAnd("messageKey", msgId);
                            // Rows are matched by account, local message id and the server's
                            // attachment id. An item with no matching row changes nothing but is
                            // still listed.
                            update.columnAnd("attachment_id", virusItem.getId());

                            update.execute();
                            virusModelList.add(virusModel);
                        }

                        // This list holds only the items the server returned. The local path above
                        // lists every attachment.
                        result.result = virusModelList;
                    }

                    @Override
                    public void onPostExecute(AttachmentVirusScanResult attachmentVirusScanResult) {
                    }
                };

                // The request is addressed by the message's server id. Results arrive through
                // rpcCallback, which writes into the same result.
                com.alibaba.alimei.restfulapi.AlimeiResfulApi.getAttachmentService(accountName, false).
                        virusScan(message.mServerId, rpcCallback);
                return;
            }
        }, callback);
    }
}
