package com.alibaba.alimei.sdk.api.impl;
import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.ReplyMailResult;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.restfulapi.v2.service.RpcDentryService;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.alibaba.alimei.sdk.model.ReplyMailModel;
import com.alibaba.alimei.sdk.task.update.command.MailDeleteCommand;
import com.alibaba.alimei.sdk.task.update.command.MailMoveCommand;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import app.account.api.Callback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.util6.GrayConfig;
import app.util6.MailModelConverter;
import app.util6.FolderTypeConverter;

public class MailApiImpl extends BaseMailApiImpl {

    // <editor-fold defaultstate="collapsed" desc="@override BaseMailApiImpl">
    @Override
    public void createReplyMail(String mailId, final Callback2<ReplyMailModel> listener) {
        executeInAnAsyncTask(new AccountCheckRunnable<ReplyMailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<ReplyMailResult> rpcCallback = new RpcCallback<ReplyMailResult>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyMail fail for serviceException", e);
                        // Errors are stored on apiResult rather than passed to the listener here.
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyMail fail for NetworkException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onSuccess(ReplyMailResult replyMailResult) {
                        // A null result leaves both result and exception unset.
                        if(replyMailResult == null) {
                            return;
                        }

                        apiResult.result = MailModelConverter.toReplyMailModel(replyMailResult.getMessage());
                    }

                    @Override
                    public void onPostExecute(ReplyMailResult replyMailResult) {
                        // 无需处理
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .createReplyMail(mailId, rpcCallback);
            }
        }, listener);
    }

    @Override
    public void deleteMailByServerId(Callback2<Callback2.Singleton> listener, final String... mailServerIds) {
        super.deleteMailByServerId(listener, mailServerIds);

        checkArguments(mailServerIds);
        // This log reads index 0, so the array must be non-empty by this point.
        CMailLogger.logMailDebugPair("MailApiImpl ", "deleteMailByServerId mailServerIds len" + mailServerIds.length + ", index0: " + mailServerIds[0]);

        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                CMailLogger.logMailDebugPair("MailApiImpl ", "deleteMailByServerId handleExecuteResult mailServerIds len" + mailServerIds.length + ", index0: " + mailServerIds[0]);
                // 文件夹类型 6
                Mailbox trashFolder = DatasourceManager.getFolderDatasource().queryMailboxByType(account.getId(), 6);
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();

                ArrayList<String> deleteServerIds = new ArrayList<String>(mailServerIds.length);
                ArrayList<String> sentServerIds = new ArrayList<String>(mailServerIds.length);

                String[] targetIds = null;
                // With no folder of type 6, every requested id is deleted outright. No folder
                // lookup is done and nothing is moved.
                if (trashFolder == null) {
                    targetIds = mailServerIds;
                } else {
                    Map<String, FolderModel> mailFolderMaps = mailDataService.getFolders(account.getId(),
                            mailServerIds);
                    if (mailFolderMaps == null) {
                        CMailLogger.logErrorTagged("MailApiImpl ", "handle deleteMailByServerId fail for mailFolderMaps is null");
                        result.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
                        // The alarm carries the error code and message of the exception that was
                        // just built.
                        VipAlarmUtils.alarm("sdk.mail.deletemail", result.exception.getApiError().getErrorCode(), result.exception.getErrorMsg(), "");
                        return;
                    }

                    // Each mail is handled according to the folder it is in now. Outgoing mails
                    // are only unpinned. Draft and trash mails are deleted for good. All others
                    // are moved into the trash folder.
                    for (String serverId : mailFolderMaps.keySet()) {
                        FolderModel folder = mailFolderMaps.get(serverId);
                        if (folder.isOutgoingFolder()) {
                            mailDataService.setMailsPinned(account.getId(), account.accountName, false, serverId);
                            continue;
                        }

                        if (folder.isDraftFolder() || folder.isTrashFolder()) {
                            deleteServerIds.add(serverId);
                            // The array is rebuilt on every match, so after the loop it holds all
                            // draft and trash ids collected so far. It stays null if none matched.
                            targetIds = deleteServerIds.toArray(new String[deleteServerIds.size()]);
                        } else {
                            // 非草稿箱、非垃圾箱的邮件移动到垃圾箱
                            sentServerIds.add(serverId);
                            mailDataService.moveMailsToFolder(account.getId(), account.accountName,
                                    trashFolder.mId, trashFolder.mServerId, serverId);
                        }
                    }
                }

                // The local rows are removed first. Then one MailDeleteCommand runs for the whole
                // batch, not one per mail.
                if (targetIds != null && targetIds.length > 0) {
                    mailDataService.deleteMailsByIds(account.getId(), account.accountName, targetIds);
                    CMailLogger.logMailDebugPair("MailApiImpl ", "deleteMailByServerId targetIds=" + targetIds);
                    new MailDeleteCommand(account.accountName, account.getId()).executeCommand();
                }

                // This list holds the ids moved to trash, not sent mails. One MailMoveCommand runs
                // for all of them.
                if (sentServerIds.size() > 0) {
                    CMailLogger.logMailDebugPair("MailApiImpl ", "deleteMailByServerId moveServerIds=" + sentServerIds);
                    new MailMoveCommand(account.accountName, account.getId()).executeCommand();
                }

                // The call reports success even when the map was empty and nothing was changed.
                result.result = Callback2.Singleton.getInstance();
            }
        }, listener);
    }

    @Override
    public void fetchSearchMailFromServer(final String mailServerId, Callback2<MailDetailModel> listener) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<Mail> rpc = new RpcCallback<Mail>() {
                    @Override
                    public void onSuccess(Mail mail) {
                        // This defaults to the requested id. With the gray switch on, the server's
                        // itemId replaces it. The body is then saved and read back under that key.
                        String realMailId = mailServerId;
                        // 灰度开启时使用服务端返回的 itemId
                        if (GrayConfig.isFixQueryDeleteMailDetailEnable()
                                && mail != null && !TextUtils.isEmpty(mail.getItemId())) {
                            realMailId = mail.getItemId();
                        }

                        MailApiImpl.this.handleMailBodyBeforeSave(account, realMailId, mail);

                        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                        mailDataService.renameMailFolder(account.getId(), realMailId, mail.bodyHTML, mail.bodyPlain);

                        // The detail is read back from the local store, so the caller gets what
                        // was just saved rather than the raw response.
                        apiResult.result = mailDataService.fetchMailDetail(account.getId(), realMailId);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  fetchSearchMailFromServer onServiceException: " + e);
                        // Only service errors raise an alarm here. Network errors are just logged.
                        VipAlarmUtils.alarm("load_mail_detail", String.valueOf(e.getResultCode()), e.getResultMsg(), StackTraceFormatter.getStackTraceString(e));
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  fetchSearchMailFromServer NetworkException: " + e);
                    }

                    @Override
                    public void onPostExecute(Mail mail) {
                        // 无需处理
                    }
                };

                // The request always uses the id the caller passed. The itemId swap applies only
                // to local storage.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .fetchMailDetail(mailServerId, false, rpc);
            }
        }, listener);
    }

    @Override
    public void getAttachmentByAttachmentId(final String mailId, final String attachmentId, final Callback2<AttachmentModel> listener) {
        queryAttachmentByAttachmentId(mailId, attachmentId, new Callback2<AttachmentModel>() {
            @Override
            public void onSuccess(AttachmentModel attachmentModel) {
                if (attachmentModel != null) {
                    listener.onSuccess(attachmentModel);
                } else {
                    // A null local result and a failed local query both fall back to reading the
                    // attachment from the mail detail.
                    MailApiImpl.this.getAttachmentFromDetail(mailId, attachmentId, listener);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                MailApiImpl.this.getAttachmentFromDetail(mailId, attachmentId, listener);
            }
        });
    }

    @Override
    public void getOnlinePreviewUrl(final AttachmentModel attachmentModel, final Callback2<String> listener) {
        // The account name is read once, before the async task, so the check and the dentry
        // service use the same account.
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<String>(accountName) {

            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                MailSnippetModel storedMail = DatasourceManager.getConversationDatasource().getMailDetailById(account.getId(),
                        attachmentModel.messageId);
                String bizType = attachmentModel.bizType;
                RpcDentryService dentryService = AlimeiResfulApi.getDentryService(accountName, false);

                // The stored mail's server id is preferred. If it is missing, the attachment's
                // parent id is used. If both are empty, an empty string is sent.
                String itemServerId = (storedMail != null) ? storedMail.serverId : "";
                // 本地取不到 itemId 时使用附件所属邮件的服务端 id
                if (TextUtils.isEmpty(itemServerId) && !TextUtils.isEmpty(attachmentModel.parentItemServerId)) {
                    itemServerId = attachmentModel.parentItemServerId;
                }

                dentryService.previewDoc(attachmentModel.attachmentId, null, bizType, itemServerId, attachmentModel.name, new RpcCallback<PreviewDocUrlResult>() {
                    @Override
                    public void onSuccess(PreviewDocUrlResult docUrlResult) {
                        if (docUrlResult != null) {
                            // "000000" with content yields the preview src. "200001" maps to
                            // DentryPreviewFileTooLarge. Any other status, or a missing body, maps
                            // to DentryPreviewDocError.
                            if ("000000".equals(docUrlResult.getStatus()) && docUrlResult.getContent() != null) {
                                apiResult.result = docUrlResult.getContent().getSrc();
                            } else if ("200001".equals(docUrlResult.getStatus())) {
                                apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.DentryPreviewFileTooLarge);
                            } else {
                                apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.DentryPreviewDocError);
                            }
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.DentryPreviewDocError);
                        }

                        // Every failure branch above raises the same alarm. A successful preview
                        // never does.
                        if(apiResult.exception != null) {
                            VipAlarmUtils.alarm("attachment_preview", "preview error", apiResult.exception.getErrorMsg(), "");
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  getOnlinePreviewUrl onServiceException: " + e);
                        if (apiResult.exception != null) {
                            VipAlarmUtils.alarm("attachment_preview", String.valueOf(e.getResultCode()), apiResult.exception.getErrorMsg(), "");
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  getOnlinePreviewUrl onNetworkException: " + e);
                    }

                    @Override
                    public void onPostExecute(PreviewDocUrlResult docUrlResult) {
                        // 无需处理
                    }
                });
            }
        }, listener);
    }

    @Override
    public boolean hasMoreHistoryMails(long serverFolderId, int accountId) {
        // This only delegates to the base implementation.
        return super.hasMoreHistoryMails(serverFolderId, accountId);
    }

    @Override
    public void loadHistoryMails(final long folderId, final int folderType, final String oldestSerId,
                                 final Callback2<Boolean> listener) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "loadHistoryMails " + folderId);
        // An empty oldest id starts no task.
        if (TextUtils.isEmpty(oldestSerId)) {
            return;
        }
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(final ApiResult result, final UserAccountModel account) {
                // 先查询本地邮件
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                final List<MailSnippetModel> threadMails = mailDataService.getThreadSnippets(account.getId(), folderId, oldestSerId);
                if (threadMails != null && threadMails.size() > 0) {
                    result.result = true;
                    MailApiImpl.this.notifyGroupMails(account.getId(), threadMails, null, null);
                    // A full window of local thread mails answers the request without a server
                    // call. A partial page is still shown and then topped up from the server.
                    if (threadMails.size() >= MailSyncConfig.DefaultConfig.getWindowSize()) {
                        return;
                    }
                } else if (FolderTypeConverter.isLocalFolder(folderType)) {
                    result.result = false;
                    return;
                }

                MailApiImpl.this.loadHistoryMailsFromServer(result, account, folderId, folderType, listener);
            }
        }, listener);
    }
    // </editor-fold>
}
