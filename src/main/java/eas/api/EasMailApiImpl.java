/*
 * Implements the mail API for accounts reached over Exchange ActiveSync, on top of
 * BaseMailApiImpl, and either handles or refuses each operation of that API. Most writes run
 * inside executeInAnAsyncTask with an AccountCheckRunnable that supplies the resolved account:
 * they first change rows through the conversation data service, then run an EAS command built only
 * from the account name and id. Detail loads go through requestMailDetail into
 * requestMailDetailAsync, which resolves the mail and its mailbox locally before asking AliEasSDK
 * for the body. Sync starters issue SyncEasMailsTaskCommand per folder, and unsupported operations
 * all end in notSupportException, which fails the callback and logs where it was called from.
 */
package eas.api;

import android.content.Context;
import android.net.Uri;

import com.alibaba.alimei.eas.adapter.sdk.task.command.EasMailDeleteCommand;
import com.alibaba.alimei.eas.adapter.sdk.task.command.EasMailFavoriteFlagCommand;
import com.alibaba.alimei.eas.adapter.sdk.task.command.EasMailMoveCommand;
import com.alibaba.alimei.eas.adapter.sdk.task.command.EasMailReadStatusCommand;
import com.alibaba.alimei.eas.adapter.sdk.task.command.EasSendMailCommand;
import com.alibaba.alimei.eas.adapter.sdk.task.command.EasSendMeetingResponseCommand;
import com.alibaba.alimei.eas.adapter.sdk.task.command.SyncEasMailsTaskCommand;
import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EASERRORCODE;
import com.alibaba.alimei.eas.jni.EasException;
import com.alibaba.alimei.eas.jni.EasRpcMailDetailCallback;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.response.data.ApproveActionResult;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.api.impl.BaseMailApiImpl;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LoadMailHtmlBodyModel;
import com.alibaba.alimei.sdk.model.LoadSearchMailModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchResultModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.ReplyMailModel;
import com.alibaba.alimei.sdk.model.SearchEmailInfoModel;
import com.alibaba.alimei.sdk.model.SpamRecallModel;

import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;

import app.account.api.Callback2;
import app.account.api.Callback2.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;
import app.log3.StringConcat;

import app.debug.AlarmUtils;

import mail.provider.SdkExceptionConverter;

import app.util6.FolderTypeConverter;

public class EasMailApiImpl extends BaseMailApiImpl {


    /**
     * Guards every varargs entry point that takes mail server ids. It runs on the caller's thread
     * before any async task is queued, so a null or zero-length array fails at once with
     * IllegalArgumentException and never reaches the callback. An array holding null elements
     * still passes, because only the array itself is checked.
     */
    private void checkArguments(String... mailServerIds) {
        if (mailServerIds == null || mailServerIds.length == 0) {
            throw new IllegalArgumentException("Invalid argument, mailServerIds cannot be empty!!!");
        }
    }

    /**
     * Resolves the mail and its folder from the local store, then starts an asynchronous detail
     * fetch through AliEasSDK for the current account name. Lookup failures are written to
     * apiResult.exception and the method returns without calling the SDK. Progress from the SDK
     * goes only to the optional listener, which may be null.
     */
    private void requestMailDetailAsync(long accountId, final String mailServerId, final ApiResult apiResult,
                                        final EasRpcMailDetailCallback listener, boolean isFromEdm) {
        MailDataService dataService = DatasourceManager.getConversationDatasource();
        FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();

        // The local snippet is needed to learn folderId. A mail never synced locally therefore
        // cannot be fetched here, even if it exists on the server.
        MailSnippetModel existMail = dataService.fetchMailDetail(accountId, mailServerId);
        if (existMail == null) {
            // 找不到邮件，返回异常
            apiResult.exception = (SdkExceptionConverter.convert(new EasException(EASERRORCODE.EAS_EMAIL_ERROR,
                    "can not find the mail")));
            return;
        }

        // The mailbox supplies both the per-folder sync key and the folder's server id that the
        // SDK request needs. Both come from the folder of the mail, not from the account.
        Mailbox mailbox = folderDatasource.queryMailbox(existMail.folderId);
        if (mailbox == null) {
            // 找不到邮件对应的文件夹，返回异常
            apiResult.exception = (SdkExceptionConverter.convert(new EasException(EASERRORCODE.EAS_EMAIL_ERROR,
                    "can not find folder info")));
            return;
        }

        String syncKey = folderDatasource.getFolderSyncKey(accountId);
        // The request is keyed by the mailbox's own mSyncKey and mServerId plus the mail's server
        // id. The false argument to getMailService is passed through as is.
        AliEasSDK.getMailService(getAccountName(), false).fetchMailDetail(mailbox.mSyncKey, mailbox.mServerId, mailServerId, new EasRpcMailDetailCallback(){

            // Temporary failures are forwarded as they arrive, carrying the step, the code and the
            // message. The base callback's handling of this event does not run.
            @Override
            public void onTempFailed(int step, int code, String message) {
                if (listener != null) {
                    listener.onTempFailed(step, code, message);
                }
            }

            // The base callback's onSuccess runs first, and only then is the listener told. Any
            // state the base class keeps is therefore updated before the listener sees the event.
            @Override
            public void onSuccess(int step, String message) {
                super.onSuccess(step, message);
                if (listener != null) {
                    listener.onSuccess(step, message);
                }
            }


        });
    }


    /**
     * The single exit for operations EAS accounts do not offer. A non-null callback receives an
     * AlimeiSdkException built from SDKError.STDProtocolNotSupportAction. With a null callback the
     * only trace is the log entry.
     */
    private <T> void notSupportException(String methodName, Callback2<T> callback) {

        if (callback != null) {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.STDProtocolNotSupportAction));
        }
        // The logging is wrapped so that a failure while building or writing the log entry is
        // itself only logged. It never escapes to the caller of the refused API method.
        try {
            // The Exception is created only for logging and never thrown. Its message is the
            // method name, and its stack trace records which code path called the refused method.
            Exception exception = new Exception(methodName);
            CMailLogger.logErrorTaggedThrowable("EasMailApiImpl", StringUtils.getAppendString("not support method: ", methodName), exception);
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable("EasMailApiImpl", e);
        }
    }

    @Override
    public void changeCalendarStatus(final String messageUid, final String eventUid,
                                     final int userResponse, final int oldResponse, final String orgName, final String orgEmail,
                                     Callback2<Callback2.Singleton> callback) {
        // The meeting response is sent only when the message is found as synced under the given
        // values. Otherwise the task does nothing, and result.result is never set on either path.
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> result, UserAccountModel account) {

                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                // oldResponse is passed to isMailSyncedInFolder in the folder-related position,
                // exactly as written. Changing argument order here changes which mails qualify.
                if (mailDataService.isMailSyncedInFolder(account.getId(), account.accountName, oldResponse,
                        messageUid)) {
                    new EasSendMeetingResponseCommand(account.getId(), account.accountName, messageUid, orgName,
                            orgEmail, userResponse).executeCommand();
                }
            }
            }, callback);
    }

    @Override
    public void changeMailAllReadStatus(final long folderId, final boolean isRead, String folderServerId, Callback2<Callback2.Singleton>
            callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> result, UserAccountModel account) {
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                // Reads every local snippet of the folder so the loop can pick out only the mails
                // whose read state would actually change.
                List<MailSnippetModel> mails = mailDataService.getMailSnippetsByFolder(account.getId(), folderId, null);

                List<String> mailIds = new ArrayList<>();
                for (MailSnippetModel mail : mails) {
                    if (mail == null) {
                        continue;
                    }
                    // XOR keeps only mails whose current flag differs from the target. With isRead
                    // true, an unread mail (false) gives true and is kept, while a read mail
                    // (true) gives false and is skipped. The same rule runs in reverse when
                    // marking mails unread.
                    if ((isRead ^ mail.isRead)) {
                        mailIds.add(mail.serverId);
                    }
                }
                // When nothing differs, no read-status request is made at all. An empty array here
                // would make checkArguments throw inside the task.
                if (!mailIds.isEmpty()) {
                    String [] idStringArray =  new String[mailIds.size()];
                    mailIds.toArray(idStringArray);
                    // Passes a null callback, so this nested request runs as its own async task
                    // and its outcome is not reported through this method's callback.
                    changeMailReadStatus(isRead, null, idStringArray);
                }
                // Success is reported here as soon as the nested request has been queued, not when
                // it has finished.
                result.result = Singleton.getInstance();
            }
        },
                callback);
    }

    @Override
    public void changeMailFavorite(final boolean isFavorite, Callback2<Callback2.Singleton> callback, final String...
            mailServerIds) {
        // Validation runs before the task is queued, so an empty id list throws to the caller
        // rather than reaching the callback.
        checkArguments(mailServerIds);
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> result, UserAccountModel account) {
                MailDataService dataService = DatasourceManager.getConversationDatasource();

                // The local favorite flags change first. The command on the next lines is given
                // only the account, never the ids, so the ids reach it only through this earlier
                // local write.
                dataService.changeMailFavorite(account.getId(), EasMailApiImpl.this.getAccountName(), isFavorite, mailServerIds);

                EasMailFavoriteFlagCommand command = new EasMailFavoriteFlagCommand(account.accountName, account.getId());
                command.executeCommand();

                result.result = Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void changeMailReadStatus(final boolean isRead, Callback2<Callback2.Singleton> callback, final String... mailServerIds) {
        // The base class runs its own handling with the same callback before this override
        // validates the ids or queues its EAS work.
        super.changeMailReadStatus(isRead, callback, mailServerIds);

        checkArguments(mailServerIds);
        CMailLogger.logVerbose("EasMailApiImplchangeMailReadStatus mailServerIds=" + mailServerIds);
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> result, UserAccountModel account) {
                MailDataService dataService = DatasourceManager.getConversationDatasource();

                // Read state is stored through setMailsFlagged with isRead as the value, for every
                // id given. The command that follows again receives only the account name and id.
                dataService.setMailsFlagged(account.getId(), EasMailApiImpl.this.getAccountName(), isRead, mailServerIds);

                EasMailReadStatusCommand command =
                        new EasMailReadStatusCommand(account.accountName, account.getId());
                command.executeCommand();

                result.result = Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void deleteMailByServerId(Callback2<Singleton> callback, final String... mailServerIds) {
        super.deleteMailByServerId(callback, mailServerIds);

        checkArguments(mailServerIds);
        executeInAnAsyncTask(new AccountCheckRunnable<Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> result, UserAccountModel account) {
                // Set before any lookup, so the early return taken when no folder map comes back
                // still reports Singleton to the callback.
                result.result = Singleton.getInstance();

                FolderDatasource folderController = DatasourceManager.getFolderDatasource();
                // The role-6 mailbox is the target for moved mails. Its absence switches the whole
                // call to permanent deletion.
                Mailbox trashBox = folderController.queryMailboxByRole(account.getId(), 6);

                MailDataService dataService = DatasourceManager.getConversationDatasource();

                String[] deletedMails = null;
                List<String> moveServerIds = new ArrayList<String>(mailServerIds.length);
                List<String> deletedServerIds = new ArrayList<String>(mailServerIds.length);

                // With no role-6 mailbox, every given id is deleted outright, whatever folder it
                // is in, and no move command runs.
                if (trashBox == null) {
                    // 当邮箱没有回收站，直接彻底删除
                    deletedMails = mailServerIds;
                } else {
                    Map<String, FolderModel> mailServerFolders = dataService.getFolders(account.getId(), mailServerIds);
                    if (mailServerFolders == null) {
                        return;
                    }
                    // The loop walks the map's keys, not the input array. Ids with no folder
                    // entry, or with a null FolderModel, are skipped without any change.
                    for (String serverId : mailServerFolders.keySet()) {
                        FolderModel folderModel = mailServerFolders.get(serverId);
                        if (folderModel == null) {
                            continue;
                        }
                        // Outgoing, draft and trash folders are tested in that order. A mail in an
                        // outgoing folder is only unpinned, so it is neither deleted nor moved.
                        if (folderModel.isOutgoingFolder()) {
                            //取消发送邮件
                            dataService.setMailsPinned(account.getId(), account.accountName, false, serverId);
                        } else if (folderModel.isDraftFolder() || folderModel.isTrashFolder()) {
                            // Drafts and mails already in trash are collected for permanent
                            // deletion, since moving them would not remove them.
                            deletedServerIds.add(serverId);
                            // The array is rebuilt each time an id is added, so after the loop it
                            // holds every collected id. For two drafts it ends as a two-element
                            // array.
                            deletedMails = deletedServerIds.toArray(new String[deletedServerIds.size()]);
                        } else {
                            // Every other mail is moved locally into the role-6 mailbox, one id
                            // per call. The server is told later by a single move command.
                            moveServerIds.add(serverId);
                            //将邮件删除一律变为移动邮件到垃圾箱
                            dataService.moveMailsToFolder(account.getId(), account.accountName,
                                    trashBox.mId,
                                    trashBox.mServerId, serverId);
                        }
                    }
                }
                // Local rows are deleted before the delete command runs, and the command is
                // created from the account alone.
                if (deletedMails != null && deletedMails.length > 0) {
                    dataService.deleteMailsByIds(account.getId(), account.accountName, deletedMails);
                    EasMailDeleteCommand deleteCommand = new EasMailDeleteCommand(account.accountName, account.getId());
                    deleteCommand.executeCommand();
                }
                // The move command runs only if at least one mail was moved above, and it runs
                // once however many ids there were.
                if (moveServerIds.size() > 0) {
                    CMailLogger.logVerbose("EasMailApiImpldeleteMailByServerId moveServerIds=" + moveServerIds);
                    EasMailMoveCommand moveCommand = new EasMailMoveCommand(account.accountName, account.getId());
                    moveCommand.executeCommand();
                }
            }
        }, callback);
    }

    @Override
    public void getOnlinePreviewUrl(AttachmentModel attachment, Callback2<String> callback) {
        notSupportException("getOnlinePreviewUrl", callback);
    }

    @Override
    public boolean hasMoreHistoryMails(long folderId, int requestCount) {
        return super.hasMoreHistoryMails(folderId, requestCount);
    }

    @Override
    public void loadMailBodyFromServer(final String mailServerId, Callback2<MailDetailModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<MailDetailModel> result, UserAccountModel account) {


                // An empty subclass of EasRpcMailDetailCallback keeps the base behavior for every
                // event. The same pattern appears in each detail-loading method below.
                EasRpcMailDetailCallback _callback = new EasRpcMailDetailCallback() {};
                requestMailDetail(account.getId(), mailServerId, result, _callback);
            }
        }, callback);
    }

    @Override
    public void loadMailHtmlBodyFromServer(String mailServerId, final Callback2<String> callback) {
        // Delegates to the three-argument overload with onlyLocalUrl set to false.
        loadMailHtmlBodyFromServer(mailServerId , false ,callback);
    }

    /*
    * 从服务端获取邮件详情
    * */
    @Override
    public void loadSearchMailFromServer(String serverMailId, Callback2<MailDetailModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<MailDetailModel> result, UserAccountModel account) {

                EasRpcMailDetailCallback _callback = new EasRpcMailDetailCallback(){};
                requestMailDetail(account.getId(), serverMailId, result, _callback);
            }
        }, callback);
    }

    @Override
    public void moveMailToNewFolder(final long folderId, Callback2<Singleton> callback, final String... mailServerIds) {
        // A folderId with no local mailbox makes the task skip both the local move and the
        // command, yet it still reports Singleton.
        checkArguments(mailServerIds);
        executeInAnAsyncTask(new AccountCheckRunnable<Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> result, UserAccountModel account) {
                Mailbox box = DatasourceManager.getFolderDatasource().queryMailbox(folderId);
                if (box != null) {
                    MailDataService dataService = DatasourceManager.getConversationDatasource();
                    // The mailbox's local id and its server id are both stored on the moved rows
                    // before the move command is run.
                    dataService.moveMailsToFolder(account.getId(), account.accountName, box.mId, box.mServerId, mailServerIds);
                    EasMailMoveCommand command = new EasMailMoveCommand(account.accountName, account.getId());
                    command.executeCommand();
                }
                result.result = Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void queryAllLocalMails(long limit, Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalMails(limit, callback);
    }

    @Override
    public AttachmentModel queryAttachmentByContentUri(String attachmentPath) {
        return super.queryAttachmentByContentUri(attachmentPath);
    }

    @Override
    public void queryMailAttachmentNumber(String mailServerId, boolean isMultipart, Callback2<Integer> callback) {
        super.queryMailAttachmentNumber(mailServerId, isMultipart, callback);
    }

    @Override
    public MailSnippetModel queryMailById(long mailId) {
        return super.queryMailById(mailId);
    }

    @Override
    public void queryMailDetail(final String mailServerId, final boolean syncOnEmpty, Callback2<MailDetailModel>
            callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<MailDetailModel> result, UserAccountModel account) {
                MailDataService dataService = DatasourceManager.getConversationDatasource();
                // With syncOnEmpty false, only the local detail is returned, and it may be null.
                // With true, a server fetch starts even when a local copy already exists.
                if (!syncOnEmpty) {
                    result.result = dataService.fetchMailDetail(account.getId(), mailServerId);
                }
                else {
                    EasRpcMailDetailCallback _callback = new EasRpcMailDetailCallback() {};
                    requestMailDetail(account.getId(), mailServerId, result, _callback);
                }
            }
        }, callback);
    }

    @Override
    public void queryMailSignature(Callback2<MailSignatureModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailSignatureModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult<MailSignatureModel> apiResult, UserAccountModel account) {
                // The result is always a fresh model and never null. Signature and type are copied
                // from the cached model only when one is found for the account name.
                MailSignatureModel result = new MailSignatureModel();
                MailSignatureModel cache = DatasourceManager.getCertificateDatasource().loadSignature(EasMailApiImpl.this.getAccountName());
                if (cache != null) {
                    result.setSignature(cache.getSignature());
                    result.setSignatureType(cache.getSignatureType());
                }
                apiResult.result=result;
            }
        }, callback);
    }

    @Override
    public void saveMailDraft(NewMailModel mailModel, boolean saveOriginAttachment, Callback2<Long> callback) {
        // The base class's save runs first with the same callback. The task below saves the draft
        // again through the data service and reports that new id.
        super.saveMailDraft(mailModel, saveOriginAttachment, callback);

        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Long> result, UserAccountModel account) {

                AddressModel from = new AddressModel();
                from.address = account.accountName;
                from.alias = account.nickName;

                MailDataService dataService = DatasourceManager.getConversationDatasource();
                // The sender is taken from the account's name and nickname. The final false,
                // compared with true in sendMail, is the only difference from the save done for
                // sending.
                long newMail = dataService.saveNewMail(account.getId(), EasMailApiImpl.this.getAccountName(),
                        true, from,
                        mailModel, false);
                result.result = newMail;
            }
        }, callback);
    }

    @Override
    public void sendMail(NewMailModel newMailModel) {
        // Sends with no callback, so the new message id and any failure are not reported to the
        // caller.
        sendMail(newMailModel , null);
    }

    @Override
    public void sendMailById(final long mailId) {
        // The base send runs first. The EAS work below is queued with a null callback, so its
        // outcome is not reported.
        super.sendMailById(mailId);

        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                MailDataService dataService = DatasourceManager.getConversationDatasource();
                dataService.getMessageSyncById(account.getId(), mailId);

                // Sends with a null source server id, because a mail sent by id here carries no
                // source message.
                new EasSendMailCommand(account.accountName, account.getId(), mailId, null, true).executeCommand();
                result.result = Singleton.getInstance();
            }
        }, null);
    }

    @Override
    public void startSyncHistoryMails(long folderId, int requestCount) {
        notSupportException("startSyncHistoryMails" , null);
    }

    @Override
    public void startSyncMails(final long folderId, final int folderType, final boolean isFullSync) {
        CMailLogger.logMailDebugPair("EasMailApiImpl" , "startSyncMails " + folderId);
        // Folder types that FolderTypeConverter excludes are ignored silently. The command is run
        // directly on the calling thread, not inside executeInAnAsyncTask.
        if (FolderTypeConverter.isExcludedType(folderType)) {
            return;
        }

        // The sync type passed to the command comes from the flag: a full sync passes 2 and any
        // other sync passes 1.
        int syncType = isFullSync ? 2 : 1;
        new SyncEasMailsTaskCommand(getAccountName(), syncType, folderId).executeCommand();
    }

    @Override
    public void startSyncNewMails(final long folderId, final int folderType) {
        CMailLogger.logMailDebugPair("EasMailApiImpl" , "startSyncNewMails " + folderId);
        if (FolderTypeConverter.isExcludedType(folderType)) {
            return;
        }

        // Incremental syncs in this class always pass sync type 3.
        new SyncEasMailsTaskCommand(getAccountName(), 3, folderId).executeCommand();
    }

    @Override
    public void startSyncSentFolderMails(final boolean force) {
        CMailLogger.logMailDebugPair("EasMailApiImpl" , StringConcat.concat("startSyncSentFolderMails, accountName: ", getAccountName()));
        executeInAnAsyncTask(new AccountCheckRunnable<SearchMailResult>(getAccountName()) {
                                 @Override
                                 public void handleExecuteResult(ApiResult<SearchMailResult> apiResult, UserAccountModel folder) {
                                     CMailLogger.logMailDebugPair("EasMailApiImpl" , StringConcat.concat("startSyncSentFolderMails, accountName: ", EasMailApiImpl.this.getAccountName()));
                                     // 查询已发送的文件夹
                                     FolderDatasource folderController = DatasourceManager.getFolderDatasource();
                                     // The account parameter is named folder but holds the
                                     // resolved account. The role-5 mailbox, which the comment
                                     // above calls the sent folder, is looked up by its id.
                                     Mailbox mailbox = folderController.queryMailboxByRole(folder.getId(), 5);

                                     // The command gets false for the flag that
                                     // startSyncNewMails(String, boolean) fills from syncOnEmpty.
                                     // A missing mailbox is only logged.
                                     if (mailbox != null) {
                                        new SyncEasMailsTaskCommand(EasMailApiImpl.this.getAccountName(), 3, mailbox.mId, false).executeCommand();
                                    } else {
                                        CMailLogger.logMailDebugPair(
                                                "EasMailApiImpl" , StringConcat.concat("startSyncSentFolderMails fail for mailbox is null, accountName: ",
                                                        EasMailApiImpl.this.getAccountName()));
                                    }
                                 }
                             }, null);
    }

    @Override
    public void getOnlinePreviewUrl(String urlPrefix, AttachmentModel attachment) {
        // Refused with no callback, so only a log entry records the call.
        notSupportException("getOnlinePreviewUrl", null);
    }

    @Override
    public void hasMoreHistoryMails(long folderId, int requestCount, Callback2<Boolean> callback) {
        super.hasMoreHistoryMails(folderId, requestCount, callback);
    }

    @Override
    public void loadMailHtmlBodyFromServer(String mailServerId, boolean onlyLocalUrl, final Callback2<String> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<String> result, UserAccountModel account) {

                EasRpcMailDetailCallback _callback = new EasRpcMailDetailCallback(){};
                // Follows the same detail path as loadMailBodyFromServer. onlyLocalUrl does not
                // change which request is made.
                requestMailDetail(account.getId(), mailServerId, result, _callback);
            }
        }, callback);
    }

    @Override
    public void queryAllLocalMails(Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalMails(callback);
    }

    @Override
    public void queryAttachmentByContentUri(String attachmentPath, Callback2<AttachmentModel> callback) {
        super.queryAttachmentByContentUri(attachmentPath, callback);
    }

    @Override
    public int queryMailAttachmentNumber(String mailServerId, boolean isMultipart) {
        return super.queryMailAttachmentNumber(mailServerId, isMultipart);
    }

    @Override
    public void queryMailById(long mailId, Callback2<MailSnippetModel> callback) {
        super.queryMailById(mailId, callback);
    }

    @Override
    public void sendMail(NewMailModel newMailModel, Callback2<Long> callback) {
        // The base send runs before recipient validation. A mail without valid recipients still
        // reaches the base class and only then throws IllegalArgumentException on the caller's
        // thread.
        super.sendMail(newMailModel, callback);
        CMailLogger.logMailDebugPair("EasMailApiImpl" , "sendMail");
        if (!newMailModel.hasValidRecipients()) {
            throw new IllegalArgumentException(
                    "Invalid Argument: NewMailModel must have a recipient at least");
        }

        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(accountName) {
                                 @Override
                                 public void handleExecuteResult(ApiResult<Long> result, UserAccountModel account) {
                                     AddressModel from = new AddressModel();
                                     from.address = account.accountName;
                                     from.alias = account.nickName;

                                     MailDataService dataService = DatasourceManager.getConversationDatasource();

                                     // The mail is saved with the final flag true, which sets it
                                     // apart from a draft save. The returned local id is used for
                                     // the sync, the send command and the result.
                                     long msgId = dataService.saveNewMail(account.getId(), accountName, true, from,
                                             newMailModel, true);
                                     CMailLogger.logMailDebugPair("EasMailApiImpl" , "sendMail msgId=" + msgId + ", newMail id : " + newMailModel.id + ", sourceId: " + newMailModel.sourceId);
                                     String msgServerId = null;
                                     // A sourceId of -1 means there is no source message, so
                                     // msgServerId stays null. Any other value makes the code look
                                     // up that message's server id.
                                     if (newMailModel.sourceId != -1) {
                                         Message message = dataService.queryMessage(account.getId(), newMailModel.sourceId);
                                         // When the source row is gone, the failure is logged and
                                         // raised as a core alarm, and the send does not stop. For
                                         // example, sourceId 42 with no row falls back to the
                                         // model's srcServerId.
                                         if (message == null) {
                                             CMailLogger.logErrorTagged("EasMailApiImpl" ,
                                                     StringConcat.concat("sourceId: ", String.valueOf(newMailModel.sourceId), " but query mail from db is null"));
                                             AlarmUtils.sendCoreAlarm("SendMail", "Invalid status", StringConcat.concat("sourceId: ", String.valueOf(newMailModel.sourceId), " but query mail from db is null"), null);
                                             msgServerId = newMailModel.srcServerId;
                                         } else {
                                             msgServerId = message.mServerId;
                                         }
                                     }
                                     // The message is synced with its source server id before the
                                     // send command runs.
                                     dataService.getMessageSync(account.getId(), msgId, msgServerId);
                                     new EasSendMailCommand(account.accountName, account.getId(), msgId, msgServerId, true).executeCommand();
                                     // The callback receives the local message id from
                                     // saveNewMail, not a server id.
                                     result.result = msgId;
                                 }
                             },
                callback);
    }

    @Override
    public void startSyncHistoryMails(long[] folderIds, int[] requestCounts) {
        notSupportException("startSyncHistoryMails", null);
    }

    /*
    * 从服务端获取邮件详情
    * */
    @Override
    public void loadSearchMailFromServer(LoadSearchMailModel loadSearchMailModel, Callback2<MailDetailModel> callback) {
        // Only mailServerId is read from the model. The detail request is then the same as for a
        // plain server id.
        final String mailServerId = loadSearchMailModel.mailServerId;
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<MailDetailModel> result, UserAccountModel account) {

                EasRpcMailDetailCallback _callback = new EasRpcMailDetailCallback(){};
                requestMailDetail(account.getId(), mailServerId, result, _callback);
            }
        }, callback);
    }

    @Override
    public void queryMailDetail(final String mailServerId, String folderId, boolean syncOnEmpty, boolean isLocal, Callback2<MailDetailModel>
                                        callback) {
        // Delegates with a null extraId.
        queryMailDetail(mailServerId, folderId, null, syncOnEmpty, isLocal, callback);
    }

    @Override
    public void loadMailHtmlBodyFromServer(LoadMailHtmlBodyModel loadMailHtmlBodyModel, Callback2<String> callback) {
        notSupportException("loadMailHtmlBodyFromServer", callback);
    }

    @Override
    public void queryMailDetail(String mailServerId, String folderId, String extraId, boolean syncOnEmpty, boolean isLocal, Callback2<MailDetailModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<MailDetailModel> result, UserAccountModel account) {
                MailDataService dataService = DatasourceManager.getConversationDatasource();
                // Unlike the two-argument overload, syncOnEmpty false tries the local detail first
                // and falls through to a server fetch when it is null. With true, the server fetch
                // is made directly.
                if (!syncOnEmpty) {

                    MailDetailModel detail = dataService.fetchMailDetail(account.getId(), mailServerId);
                    if (detail != null) {
                        result.result = detail;
                        return;
                    }
                }

                // Reached on a local miss as well as when syncOnEmpty is true. extraId, folderId
                // and isLocal do not affect the request.
                EasRpcMailDetailCallback _callback = new EasRpcMailDetailCallback(){};
                requestMailDetail(account.getId(), mailServerId, result, _callback);
            }
        }, callback);
    }

    @Override
    public void startSyncNewMails(long[] folderIds, int[] folderTypes) {
        // The two arrays are paired by index. A null array or a length mismatch, such as three ids
        // and two types, syncs nothing and reports nothing.
        if (folderIds == null || folderTypes == null || folderIds.length != folderTypes.length) {
            return;
        }

        int length = folderIds.length;
        for (int i = 0; i < length; i++) {
            CMailLogger.logMailDebugPair("EasMailApiImpl" , "startSyncNewMails " + folderIds[i]);
            // An excluded type skips only that index. The folders after it are still synced.
            if (FolderTypeConverter.isExcludedType(folderTypes[i])) {
                continue;
            }

            // Each included folder issues its own type-3 command, run directly on the calling
            // thread.
            new SyncEasMailsTaskCommand(getAccountName(), 3, folderIds[i]).executeCommand();
        }
    }

    @Override
    public void queryMailDetail(Context context, Uri uri, Callback2<MailDetailModel> callback) {

        super.queryMailDetail(context , uri , callback);
    }

    @Override
    public void startSyncNewMails(final String folderServerId, final boolean syncOnEmpty) {
        CMailLogger.logMailDebugPair("EasMailApiImpl" , StringConcat.concat("startSyncNewMails, accountName: ", getAccountName(), ", folderServerId: ", folderServerId));
        executeInAnAsyncTask(new AccountCheckRunnable<SearchMailResult>(getAccountName()) {
                                 @Override
                                 public void handleExecuteResult(ApiResult<SearchMailResult> apiResult, UserAccountModel folder) {
                                     CMailLogger.logMailDebugPair("EasMailApiImpl" ,
                                             StringConcat.concat("startSyncNewMailsAsync, accountName: ", EasMailApiImpl.this.getAccountName(),
                                                     ", folderServerId: ", folderServerId));

                                     // folderServerId is matched with queryMailboxByName. When no
                                     // mailbox matches, the call is only logged.
                                     Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxByName(folder.getId(), folderServerId);

                                     if (mailbox != null) {
                                         // syncOnEmpty is passed through only for the requested
                                         // mailbox. The extra sync below always passes false.
                                         new SyncEasMailsTaskCommand(EasMailApiImpl.this.getAccountName(), 3, mailbox.mId, syncOnEmpty).executeCommand();
                                         // A requested mailbox whose mType is 5 triggers no second
                                         // sync. Any other type also syncs the mailbox found by
                                         // role 5, when one exists.
                                         if (mailbox.mType != 5) {
                                             // 查询已发送的文件夹
                                             Mailbox mailboxSend = DatasourceManager.getFolderDatasource().queryMailboxByRole(folder.getId(), 5);
                                             if (mailboxSend != null) {
                                                 new SyncEasMailsTaskCommand(EasMailApiImpl.this.getAccountName(), 3, mailboxSend.mId, false).executeCommand();
                                             }
                                         }
                                     } else {
                                         CMailLogger.logMailDebugPair(
                                                 "EasMailApiImpl" ,
                                                 StringConcat.concat("startSyncNewMails fail for mailbox is null, accountName: ", EasMailApiImpl.this.getAccountName(),
                                                         ", folderServerId: ", folderServerId));
                                     }
                                 }
                             }, null);
    }

    /**
     * The one entry used by every detail load in this class. It always passes isFromEdm as false.
     */
    private void requestMailDetail(long accountId, String mailId, ApiResult result, EasRpcMailDetailCallback listener) {
        requestMailDetailAsync(accountId, mailId, result, listener, false);
    }

    @Override
    public void approveMailAction(String actionId, final String reason, Callback2<ApproveActionResult> callback) {
        notSupportException("approveMailAction", callback);
    }

    @Override
    public void autoSetCopySendMail2SentFolder(Callback2<Boolean> callback) {
        notSupportException("autoSetCopySendMail2SentFolder", callback);
    }

    @Override
    public void cancelAutoDownloadMailDetailTask() {
        notSupportException("cancelAutoDownloadMailDetailTask", null);
    }

    @Override
    public void cancelOutgoingMail(long mailId, int timeout, Callback2<Singleton> callback) {
        super.cancelOutgoingMail(mailId, timeout, callback);
    }

    @Override
    public void changeMailAllReadStatusByTag(String tag, boolean isRead, Callback2<Singleton> callback) {
        notSupportException("changeMailAllReadStatusByTag", callback);
    }

    @Override
    public void changeMailReadStatusByTag(String tag, boolean isRead, Callback2<Singleton> callback) {
        notSupportException("changeMailReadStatusByTag", callback);
    }

    @Override
    public void changeMailReadTimestamp(Callback2<Singleton> callback, String mailServerId, long timestamp) {
        super.changeMailReadTimestamp(callback, mailServerId, timestamp);
    }

    @Override
    public void changeMailReminder(boolean isReminder, Callback2<Singleton> callback, String... mailServerId) {
        super.changeMailReminder(isReminder, callback, mailServerId);
    }

    @Override
    public void checkSecondSpamMail(String mailServerId, Callback2<SpamRecallModel> callback) {
        notSupportException("checkSecondSpamMail", callback);
    }

    @Override
    public void containsExternOrGroupMail(List<String> mailserverIds, Callback2<Boolean> callback) {
        notSupportException("containsExternOrGroupMail", callback);
    }

    @Override
    public void createReplyAllMail(String mailServerId, Callback2<ReplyMailModel> callback) {
        notSupportException("createReplyAllMail", callback);
    }

    @Override
    public void createReplyMail(String mailServerId, Callback2<ReplyMailModel> callback) {
        notSupportException("createReplyMail", callback);
    }

    /*
    * 从服务端获取邮件详情
    * */
    @Override
    public void fetchSearchMailFromServer(String mailServerId, Callback2<MailDetailModel> callback) {
        notSupportException("fetchSearchMailFromServer", callback);
    }

    @Override
    public void getAttachmentByAttachmentId(String attachmentId, String mailId, Callback2<AttachmentModel> callback) {
        notSupportException("queryAttachmentByAttachmentIdFromServer", callback);
    }

    @Override
    public void hasLocalTagMail(String tag, Callback2<Boolean> callback) {
        super.hasLocalTagMail(tag, callback);
    }

    @Override
    public void loadHistoryMails(long folderId, int requestCount, String twowaySyncKey, Callback2<Boolean> callback) {
        // Reports success with false at once and issues no request, unlike the refused methods,
        // which report an exception.
        if (callback != null) {
            callback.onSuccess(false);
        }
    }

    @Override
    public void loadMailHistoryByTag(String tag, long startTime, long endTime, Callback2<Boolean> callback) {
        notSupportException("loadMailHistoryByTag", callback);
    }

    @Override
    public void loadMultipleHistoryMails(long[] folderIds, int[] requestCounts, String[] twowaySyncKeys, Callback2<Boolean> callback) {
        // Behaves like loadHistoryMails for every folder: success with false, no sync, and no
        // check of the array arguments.
        if (callback != null) {
            callback.onSuccess(false);
        }
    }

    @Override
    public void queryAllLocalFavoriteMails(Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalFavoriteMails(callback);
    }

    @Override
    public void queryAllLocalMailsByTag(String tag, Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalMailsByTag(tag, callback);
    }

    @Override
    public void queryAllLocalRecentReadMails(Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalRecentReadMails(callback);
    }

    @Override
    public void queryAllUnloadedMails(Callback2<List<MailDetailModel>> callback) {
        super.queryAllUnloadedMails(callback);
    }

    @Override
    public void queryLocalCommunicateEmails(String email, Callback2<List<MailSnippetModel>> callback) {
        super.queryLocalCommunicateEmails(email, callback);
    }

    @Override
    public void queryLocalMails(int requestCount, Callback2<List<MailDetailModel>> callback) {
        super.queryLocalMails(requestCount, callback);
    }

    @Override
    public void queryLocalMailsByConversationId(long conversationId, String folderId, Callback2<List<MailSnippetModel>> callback) {
        super.queryLocalMailsByConversationId(conversationId, folderId, callback);
    }

    @Override
    public void queryLocalMailsByTag(long startTime, String tag, Callback2<List<MailSnippetModel>> callback) {
        super.queryLocalMailsByTag(startTime, tag, callback);
    }

    @Override
    public void queryMailAttachments(String mailId, Callback2<List<AttachmentModel>> callback) {
        super.queryMailAttachments(mailId, callback);
    }

    @Override
    public void queryMailByTagFromServer(String tag, long startTime, long requestCount, Callback2<SearchMailResult> callback) {
        notSupportException("queryMailByTagFromServer", callback);
    }

    @Override
    public void queryMailDetailById(long mailId, Callback2<MailDetailModel> callback) {
        super.queryMailDetailById(mailId, callback);
    }

    @Override
    public void queryMailDraft(long msgId, Callback2<NewMailModel> callback) {
        super.queryMailDraft(msgId, callback);
    }

    @Override
    public void queryMailNormalAttachments(String mailId, Callback2<List<AttachmentModel>> callback) {
        super.queryMailNormalAttachments(mailId, callback);
    }

    @Override
    public void queryMailResourceAttachments(String mailId, Callback2<List<AttachmentModel>> callback) {
        super.queryMailResourceAttachments(mailId, callback);
    }

    @Override
    public void queryRelatedMails(String header, Callback2<List<MailSnippetModel>> callback) {
        super.queryRelatedMails(header, callback);
    }

    @Override
    public void refreshMails(long folderId, int requestCount, Callback2<MailGroupModel> callback) {
        notSupportException("refreshMails", callback);
    }

    @Override
    public void refreshMailsAndQueryAllLocal(long folderId, int requestCount, Callback2<List<MailSnippetModel>> callback) {
        notSupportException("refreshMailsAndQueryAllLocal", callback);
    }

    @Override
    public void reportFishingMail(String mailServerId, Callback2<Boolean> callback) {
        notSupportException("reportFishingMail", callback);
    }

    @Override
    public void resetFoldersSyncStatus(Callback2<Singleton> callback) {
        notSupportException("resetFoldersSyncStatus", callback);
    }

    @Override
    public void scanAttachmentVirus(long currentTime, Callback2<List<AttachmentVirusModel>> callback) {
        notSupportException("scanAttachmentVirus", callback);
    }

    @Override
    public void searchAttachmentFromServer(String subject, int noticefiedModel, int startTime, Callback2<MailAttachmentSearchResultModel> callback) {
        notSupportException("searchAttachmentFromServer", callback);
    }

    @Override
    public void searchAttachmentFromServerByFilter(String subject, SearchMailFilter filter, int noticefiedModel, int startTime, Callback2<MailAttachmentSearchResultModel> callback) {
        notSupportException("searchAttachmentFromServerByFilter", callback);
    }

    @Override
    public void searchLocalMail(String keyword, int limit, Callback2<Map<String, List<MailSnippetModel>>> callback) {
        super.searchLocalMail(keyword, limit, callback);
    }

    @Override
    public void searchMailFromServer(String keyword, int requestSize, int curPage, int pageSize, Callback2<MailSearchResultModel> callback) {
        notSupportException("searchMailFromServer", callback);
    }

    @Override
    public void searchMailFromServerByFilter(String subject, SearchMailFilter filter, int noticefiedModel, int startTime, Callback2<MailSearchResultModel> callback) {
        notSupportException("searchAttachmentFromServer", callback);
    }

    @Override
    public void searchMailsAliasShow(String keywords, final List<String> searchEmailModels, Callback2<SearchEmailInfoModel>
            callback) {
        notSupportException("queryMailSignature", callback);
    }

    @Override
    public void startAutoDownloadMailDetailTask() {
        notSupportException("startAutoDownloadMailDetailTask", null);
    }

    @Override
    public void startSyncMailByTagFromServer(String tag, long startTime, long endTime) {
        notSupportException("startSyncMailByTagFromServer", null);
    }

    @Override
    public void startSyncSignatureMais() {
        notSupportException("startSyncSignatureMais", null);
    }

    @Override
    public void updateImapMailStatus(String uniqueId, long mId, long folderId, long flag) {
        notSupportException("updateImapMailStatus", null);
    }

    /**
     * Passes null for both of the base class's constructor arguments. Being protected, it cannot
     * be called from outside the package except through a subclass.
     */
    protected EasMailApiImpl() {
        super(null, null);
    }
}
