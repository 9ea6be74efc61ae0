/*
 * Implements the mail API for one named account by running most requests as background tasks. In
 * those tasks the resolved account's id scopes a query to the conversation, attachment, folder or
 * certificate datasource, and the outcome is written into an ApiResult that is delivered to the
 * caller's callback. A few synchronous overloads resolve the account through the framework data
 * store and query on the caller's own thread, returning null or 0 when no account matches.
 * queryMailDetail is the exception: it parses a MIME stream from a Uri, saves the parsed Message
 * locally and builds a detail model with attachments, even without a matching account. Several
 * compose and action methods only report a control event named after the action.
 */
package com.alibaba.alimei.sdk.api.impl;

import app.account.api.Callback2;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.LostThreadCollector;
import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.internet.MimePartCollector;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.ApiResultRunnable;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailModel;

import app.mail.api.AttachmentDatasource;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import com.alibaba.alimei.framework.ResultCallback;
import app.account.api.Callback2.Singleton;
import app.account.api.FrameworkFacade;

import mail.datasource.MessageDatasource;

import app.control.ControlEventReporter;

import app.log3.CMailLogger;

import app.util6.AttachmentUtils;
import app.util6.FolderTypeConverter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base bound to the account name given to the constructor. Each AccountCheckRunnable
 * below is built from getAccountName() and receives the matching UserAccountModel, whose id scopes
 * its queries.
 */
public abstract class BaseMailApiImpl extends AbsApiImpl implements MailApi {

    /**
     * Prefix for verbose log lines, set once by the constructor. It is joined to the message with
     * no separator, so a tag of "Api" logs "ApihasMoreMails".
     */
    private String TAG;

    /**
     * Reads only the hasMoreMessage column of the Mailbox row whose _id is localFolderId. It runs
     * on whatever thread calls it: the caller's thread for the synchronous hasMoreHistoryMails,
     * and a background task for the callback version.
     */
    private boolean hasMoreMails(long localFolderId) {
        CMailLogger.logVerbose(TAG + "hasMoreMails");
        Select mailBoxSelect = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        mailBoxSelect.addColumns("hasMoreMessage");
        // localFolderId is the local row id of the mailbox, not a server folder id.
        mailBoxSelect.where("_id=?", new Object[]{localFolderId});
        Mailbox mailbox = (Mailbox) mailBoxSelect.executeSingle();
        // An unknown folder id is treated as having nothing more to load, not as an error.
        if (mailbox == null) {
            return false;
        }
        // Any non-zero flag counts as true; for example a stored value of 1 or 2 gives true and 0
        // gives false.
        return mailbox.mHasMoreMessage == 0 ? false : true;
    }
    
    /**
     * tag is kept as the log prefix; accountName goes to the base class and is returned later by
     * getAccountName().
     */
    public BaseMailApiImpl(String accountName, String tag) {
        super(accountName);
        TAG = tag;
    }

    @Override
    public void cancelOutgoingMail(final long mailId, final int cancelType, Callback2<Singleton> callback) {
        // The lookup of the message and the cancel or revoke call both run inside the task, and
        // the outcome is reported through callback.
        executeInAnAsyncTask(new AccountCheckRunnable<Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> apiResult, UserAccountModel userAccount) {
                AlimeiSdkException exception = null;
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
				// The numeric account id, not the account name, scopes the message lookup.
				long accountId = userAccount.getId();
                Message message;
                // The message is looked up by its local id so that its server id is available for
                // the revoke branch.
                message = mailDataService.queryMessageById(accountId, mailId);
                // When no message exists for mailId, neither branch runs and the callback still
                // gets the Singleton success result.
                if (message != null) {
                    // Any cancelType other than 1 goes to cancelOutgoingMail. Only 1 takes the
                    // revoke path, which needs a folder and the message's server id.
                    if (cancelType != 1) {
                        mailDataService.cancelOutgoingMail(accountId, userAccount.accountName, mailId );
                    } else {
                        // Asks the folder datasource for this account's folder of type 3, whose id
                        // is passed on to revokeMail.
                        FolderModel sentFolder = DatasourceManager.getFolderDatasource().queryFolderByType(userAccount.getId(), 3); 
                        if (sentFolder == null) {
                            // A missing folder of type 3 becomes a FolderNotFound SDK exception
                            // instead of a result.
                            exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
                        } else {
                            // The fourth argument is passed as null. The message is identified by
                            // mServerId, so revoking needs a server-side copy of the message.
                            mailDataService.revokeMail(accountId, userAccount.accountName, sentFolder.getId(), null, message.mServerId);
                        }
                    }
                }
                // Exactly one of exception or result is set, so the callback sees either the
                // FolderNotFound error or the Singleton.
                if (exception != null) {
                    apiResult.exception = exception;
                } else {
                    apiResult.result = Singleton.getInstance();
                }
            }
        }, callback);
    }

    @Override
    public void changeMailReadTimestamp(Callback2<Singleton> callback, final String imapId, final long ts) {
        // Updates the read timestamp of the mail identified by its IMAP id; ts is passed through
        // unchanged and the result is always the Singleton.
        executeInAnAsyncTask(new AccountCheckRunnable<Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> apiResult, UserAccountModel userAccount) {
                DatasourceManager.getConversationDatasource().updateMailReadTimestamp(userAccount.getId(), imapId, ts);
                apiResult.result = Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void changeMailReminder(final boolean isSetReminder, Callback2<Singleton> callback,
                                   final String... serverIds) {
        executeInAnAsyncTask(new AccountCheckRunnable<Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> apiResult, UserAccountModel userAccount) {
                // Applies one reminder flag to every server id in the varargs in a single
                // datasource call. The account name here comes from this API object rather than
                // from userAccount.
                DatasourceManager.getConversationDatasource().changeMailReminder(userAccount.getId(), BaseMailApiImpl.this.getAccountName(), isSetReminder, serverIds);
                apiResult.result = Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void checkMailData(Callback2<String> callback) {
        // The callback receives whatever string the datasource's checkMailData returns for this
        // account.
        executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<String> apiResult, UserAccountModel userAccount) {
                String sql = DatasourceManager.getConversationDatasource().checkMailData(userAccount.getId());
                apiResult.result = sql;
            }
        }, callback);
    }

    @Override
    public void clearQuickReplyContent(final MailDetailModel mail, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel userAccount) {
                // The boolean from the datasource is returned as-is, so false reaches the callback
                // as a successful result, not as an exception.
                boolean ret = DatasourceManager.getConversationDatasource().clearQuickReplyContent(userAccount.getId(), BaseMailApiImpl.this.getAccountName(),
                        mail);
                apiResult.result = ret;
            }
        }, callback);
    }

    @Override
    public void closeMailSecurityReminder(final String mailServerId, Callback2<Boolean> callback) {
        // Looks up the message first by server id, so unknown ids give false without touching the
        // reminder state.
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel userAccount) {
                Message mailMessage = DatasourceManager.getConversationDatasource().queryMessageByServerId(
                        userAccount.getId(), mailServerId);
                if (mailMessage == null) {
                    apiResult.result = false;
                } else {
                    // Passes the fixed values 2 and false to updateSecurityReminder; the callback
                    // gets that call's boolean.
                    apiResult.result = DatasourceManager.getConversationDatasource()
                            .updateSecurityReminder(userAccount.getId(), mailServerId, 2, false);
                }
            }
        }, callback);
    }

    @Override
    public void deleteLocalMailDraft(final NewMailModel newMailModel, Callback2<Singleton> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Singleton> apiResult, UserAccountModel userAccount) {
                // The whole NewMailModel is handed to deleteLocalDraft. Success is reported with
                // the Singleton regardless of what the deletion found.
                DatasourceManager.getConversationDatasource().deleteLocalDraft(userAccount.getId(), BaseMailApiImpl.this.getAccountName(),
                        newMailModel);
                apiResult.result = Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void hasLocalTagMail(final String tag, Callback2<Boolean> callback) {
        // A null or empty tag is answered with false at once, on the caller's thread and before
        // any task is queued.
        if (TextUtils.isEmpty(tag)) {
            callback.onSuccess(false);
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel userAccount) {
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                // A missing conversation datasource yields false instead of a failure.
                if (mailDataService != null) {
                    apiResult.result = mailDataService.hasLocalTagMail(userAccount.getId(),tag);
                } else {
                    apiResult.result = false;
                }
            }
        }, callback);
    }

    /**
     * Synchronous variant: it runs the Mailbox query on the calling thread, so it should not be
     * called where blocking database work is not allowed.
     */
    @Override
    public boolean hasMoreHistoryMails(long localFolderId, int folderType) {
        CMailLogger.logVerbose(TAG + "hasMoreHistoryMails");
        // Folder types that FolderTypeConverter marks as having no history return false without
        // reading the database.
        if (FolderTypeConverter.isNoHistoryType(folderType)) {
            return false;
        } else {
            return hasMoreMails(localFolderId);
        }
    }

    @Override
    public void queryAllLocalFavoriteMails(Callback2<List<MailSnippetModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> result, UserAccountModel userAccount) {
                // Returns the datasource's list of favorite mails for the account, across folders.
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource().queryAllFavoriteMails(userAccount.getId());
                result.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryAllLocalMails(final long folderId, Callback2<List<MailSnippetModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> apiResult, UserAccountModel userAccount) {
                // A null conversation id asks queryLocalMails for every mail in the folder.
                // queryLocalMailsByConversationId makes the same call with a conversation id
                // instead.
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource().queryLocalMails(userAccount.getId(), folderId, null);
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryAllLocalMailsByTag(final String tag, Callback2<List<MailSnippetModel>> callback) {
        // A null or empty tag makes the callback receive null immediately on the caller's thread.
        // Callers must handle a null list here, not only an empty one.
        if (TextUtils.isEmpty(tag)) {
            callback.onSuccess(null);
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> apiResult, UserAccountModel userAccount) {
                // Unlike queryLocalMailsByTag, this passes no folder id, so the tag lookup is not
                // limited to one folder.
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource().queryAllMailsByTag(userAccount.getId(),tag);
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryAllLocalRecentReadMails(Callback2<List<MailSnippetModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> apiResult, UserAccountModel userAccount) {
                // The recent-read list is whatever queryRecentReadMails returns for the account
                // id.
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource().queryRecentReadMails(userAccount.getId());
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryAllUnloadedMails(Callback2<List<MailDetailModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailDetailModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailDetailModel>> apiResult, UserAccountModel userAccount) {
                // Returns full detail models, not snippets, for the mails the datasource reports
                // as unloaded.
                List<MailDetailModel> retMailList = DatasourceManager.getConversationDatasource().queryUnloadedMails(userAccount.getId());
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryAttachment(final long mailId, final long attachmentId, Callback2<AttachmentModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<AttachmentModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<AttachmentModel> apiResult, UserAccountModel userAccount) {
                // The message must exist for this account before the attachment is looked up. An
                // unknown mailId gives null even when an attachment row with attachmentId exists.
                Message mailMessage = DatasourceManager.getConversationDatasource().queryMessageById(userAccount.getId(), mailId);
                if (mailMessage == null) {
                    apiResult.result = null;
                } else {
                    // Both the local mail id and the local attachment id are required to identify
                    // the attachment.
                    AttachmentModel attachment = DatasourceManager.getAttachmentDatasource().queryAttachment(
                            userAccount.getId(), mailId, attachmentId);
                    apiResult.result = attachment;
                }
            }
        }, callback);

    }

    @Override
    public void queryAttachmentByAttachmentId(final String mailServerId, final String attachmentId,
                                              Callback2<AttachmentModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<AttachmentModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<AttachmentModel> apiResult, UserAccountModel userAccount) {
                // The server id is first turned into the local message row, because the attachment
                // datasource keys attachments by the local mId.
                MailTableEntry mailMessage = DatasourceManager.getConversationDatasource().queryMessageByServerId(
                        userAccount.getId(), mailServerId);
                if (mailMessage == null) {
                    apiResult.result = null;
                } else {
                    // attachmentId here is a string id, unlike the numeric local attachment id in
                    // queryAttachment.
                    AttachmentModel attachment = DatasourceManager.getAttachmentDatasource().queryAttachmentByAttachmentId(
                            userAccount.getId(), mailMessage.mId, attachmentId);
                    apiResult.result = attachment;
                }
            }
        }, callback);
    }

    /**
     * Synchronous lookup on the caller's thread; it returns null when no account matches this
     * API's account name.
     */
    @Override
    public AttachmentModel queryAttachmentByContentUri(String contentUri) {
        UserAccountModel user = FrameworkFacade.getDataStore().getAccountByName(this.getAccountName());
        if (user == null)
            return null;

        // The content Uri is matched only within the resolved account's attachments.
        return DatasourceManager.getAttachmentDatasource().queryAttachmentByContentUri(user.getId(), contentUri);
    }

    @Override
    public void queryLocalCommunicateEmails(final String targetEmail,
                                            Callback2<List<MailSnippetModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> apiResult,
                                            UserAccountModel userAccount) {
                // Mails are filtered by the target address given; the matching rule belongs to
                // queryCommunicateMails.
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource()
                        .queryCommunicateMails(userAccount.getId(), targetEmail);
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryLocalMails(final int count, Callback2<List<MailDetailModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailDetailModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailDetailModel>> apiResult,
                                            UserAccountModel userAccount) {
                // count is passed first and the account id second, which is the reverse of most
                // datasource calls in this class.
                List<MailDetailModel> retMailList = DatasourceManager.getConversationDatasource().queryLatestMails(count,
                        userAccount.getId());
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryLocalMailsByConversationId(final long folderId, final String conversationId, Callback2<List<MailSnippetModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> apiResult, UserAccountModel userAccount) {
                // Same datasource call as queryAllLocalMails(folderId, callback), with the
                // conversation id narrowing the folder's mails.
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource().queryLocalMails(userAccount.getId(), folderId, conversationId);
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryLocalMailsByTag(final long folderId, final String tag, Callback2<List<MailSnippetModel>> callback) {
        // An empty tag gives a null result at once, without queuing a task.
        if (TextUtils.isEmpty(tag)) {
            callback.onSuccess(null);
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> apiResult, UserAccountModel userAccount) {
                // Restricts the tag lookup to the given folder, unlike queryAllLocalMailsByTag.
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource().queryMailsByTag(userAccount.getId(), folderId, tag);
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void queryMailAttachmentNumber(final String mailServerId, final boolean includeResourceAttachment,
                                          Callback2<Integer> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Integer> apiResult, UserAccountModel userAccount) {
                Message mailMessage = DatasourceManager.getConversationDatasource().queryMessageByServerId(userAccount.getId(),
                        mailServerId);
                // Defaults the count to 0, so each early return below reports 0 rather than
                // leaving the result unset.
                apiResult.result = 0;
                // Skips counting when the message is unknown or when neither attachment flag is
                // set. For example, mFlagAttachment false and hasResourceAttach false gives 0
                // without querying attachments.
                if (mailMessage == null || (!mailMessage.mFlagAttachment && !mailMessage.hasResourceAttach)) {
                    return;
                }

                AttachmentDatasource attachDatasource = DatasourceManager.getAttachmentDatasource();
                // With no attachment datasource the count stays at the default 0.
                if (attachDatasource != null) {
                    // includeResourceAttachment is forwarded unchanged and decides whether
                    // resource attachments enter the count.
                    int attachmentNumber = attachDatasource.countAttachments(userAccount.getId(),
                            mailMessage.mId, includeResourceAttachment);
                    apiResult.result = attachmentNumber;
                }
            }
        }, callback);
    }

    @Override
    public void queryMailAttachments(final String mailServerId,
                                     Callback2<List<AttachmentModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<AttachmentModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<AttachmentModel>> apiResult, UserAccountModel userAccount) {
                Message mailMessage = DatasourceManager.getConversationDatasource().queryMessageByServerId(userAccount.getId(),
                        mailServerId);
                // An unknown server id yields null, not an empty list.
                if (mailMessage == null) {
                    apiResult.result = null;
                    return;
                }

                // A message carrying neither attachment flag also yields null, which saves the
                // attachment query.
                if (!mailMessage.mFlagAttachment && !mailMessage.hasResourceAttach) {
                    apiResult.result = null;
                    return;
                }
                // The third argument -1 is the only difference from queryMailNormalAttachments (0)
                // and queryMailResourceAttachments (1), which otherwise run the same checks.
                List<AttachmentModel> temp = DatasourceManager.getAttachmentDatasource().queryAttachments(
                        userAccount.getId(), mailMessage.mId, -1);
                apiResult.result = temp;
            }
        }, callback);
    }

    /**
     * Synchronous counterpart of queryMailById(long, Callback2); it runs the database read on the
     * caller's thread and returns null for an unknown account.
     */
    @Override
    public MailSnippetModel queryMailById(long mailId) {
        UserAccountModel user = FrameworkFacade.getDataStore().getAccountByName(this.getAccountName());
        if (user == null)
            return null;

        return DatasourceManager.getConversationDatasource().queryMailSnippetById(user.getId(), mailId);
    }

    @Override
    public void queryMailDetail(final Context context, final Uri emailUri, Callback2<MailDetailModel> callback) {
        // The check runs on the caller's thread, so a null Uri or a Uri without a path throws
        // IllegalArgumentException before any task starts.
        if (emailUri == null || emailUri.getPath() == null) {
            throw new IllegalArgumentException();
        }

        // Uses a plain ApiResultRunnable instead of AccountCheckRunnable, so parsing still runs
        // when no account matches; the account is looked up inside and may be null.
        executeInAnAsyncTask(new ApiResultRunnable<MailDetailModel>() {
            @Override
            public ApiResult<MailDetailModel> execute() {
                ApiResult<MailDetailModel> apiResult = new ApiResult<MailDetailModel>();
                UserAccountModel userAccount = FrameworkFacade.getDataStore()
                        .getAccountByName(BaseMailApiImpl.this.getAccountName());
                // The outer try covers only opening the stream; if it fails, the ApiResult is
                // returned with no result set.
                try {
                    InputStream is;
                    // A path starting with "file" is opened through the content resolver, and any
                    // other path as a plain file.
                    if (emailUri.getPath().startsWith("file")) {
                        is = (context.getContentResolver().openInputStream(emailUri));
                    } else {
                        is = new FileInputStream(emailUri.getPath());
                    }

                    try {
                        // The MimeMessage is given the current time in milliseconds, as a string,
                        // for its constructor argument.
                        MimeMessage mimeMessage = new MimeMessage(System.currentTimeMillis() + "");
                        // LostThreadCollector is initialised with the context before parse reads
                        // the stream.
                        LostThreadCollector.init(context);
                        mimeMessage.parse(is);
                        Message message = new Message();
                        // Fills a fresh Message from the parsed MIME headers; both id arguments
                        // are passed as 0L.
                        MessageDatasource.fillMessage(message, mimeMessage, 0L, 0L);
                        MailDetailModel mail = MessageDatasource.toMailDetailModel(message);
                        Body body = new Body();
                        // collectParts separates the MIME tree into body content parts and
                        // attachment parts. Only contentList feeds the body, while attachmentList
                        // is used after the message is saved.
                        ArrayList<MessageContainer> contentList = new ArrayList<MessageContainer>();
                        ArrayList<MessageContainer> attachmentList = new ArrayList<MessageContainer>();
                        MimePartCollector.collectParts(mimeMessage, contentList, attachmentList);
                        MessageDatasource.fillBody(body, message, contentList);
                        // The HTML produced by fillBody is copied onto the model, and the body is
                        // marked as loaded, so it counts as already fetched.
                        mail.htmlContent = body.mHtmlContent;
                        mail.hasMailHtmlBodyLoaded = true;
                        // Without a matching account, both the model and the saved message carry
                        // account id 0.
                        if (userAccount != null) {
                            mail.accountId = userAccount.getId();
                            message.mAccountKey = userAccount.getId();
                        } else {
                            mail.accountId = 0;
                            message.mAccountKey = 0;
                        }
                        // save stores the parsed message and returns its row id. That id is copied
                        // to the Message and the model before loadAttachments runs, so attachments
                        // are loaded against the stored id.
                        long id = message.save();
                        message.mId = id;
                        mail.setId(id);
                        AttachmentUtils.loadAttachments(context, mail, attachmentList);
                        apiResult.result = mail;
                    } catch (IOException e) {
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream on every path through the inner try, including the
                        // parse failures caught above.
                        IOUtils.close(is);
                    }
                } catch (FileNotFoundException e) {
                }
                // Is only reached with result set if every step succeeded; on an IO or messaging
                // failure the callback gets an ApiResult whose result is still unset.
                return apiResult;
            }
        }, callback);
    }

    @Override
    public void queryMailDetailById(final long mailId, Callback2<MailDetailModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<MailDetailModel> apiResult, UserAccountModel userAccount) {
                // Reads the stored detail model by local mail id; it does not parse any file.
                MailDetailModel mailDetailModel = DatasourceManager.getConversationDatasource().queryMailDetailById(
                        userAccount.getId(), mailId);
                apiResult.result = mailDetailModel;
            }
        }, callback);
    }

    @Override
    public void queryMailDraft(final long mailId, Callback2<NewMailModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<NewMailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<NewMailModel> apiResult, UserAccountModel userAccount) {
                // Returns the draft model stored for the local mail id, as the datasource builds
                // it.
                NewMailModel ret = DatasourceManager.getConversationDatasource().queryMailDraft(userAccount.getId(),
                        mailId);
                apiResult.result = ret;
            }
        }, callback);
    }

    @Override
    public void queryMailNormalAttachments(final String mailServerId,
                                           Callback2<List<AttachmentModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<AttachmentModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<AttachmentModel>> apiResult,
                                            UserAccountModel userAccount) {
                Message mailMessage = DatasourceManager.getConversationDatasource().queryMessageByServerId(userAccount.getId(),
                        mailServerId);
                if (mailMessage == null) {
                    apiResult.result = null;
                    return;
                }

                // Follows the same null rules as queryMailAttachments: unknown message or no
                // attachment flags gives null.
                if (!mailMessage.mFlagAttachment && !mailMessage.hasResourceAttach) {
                    apiResult.result = null;
                    return;
                }

                // Passes 0 as the third argument, where queryMailAttachments passes -1 and
                // queryMailResourceAttachments passes 1.
                List<AttachmentModel> temp = DatasourceManager.getAttachmentDatasource().queryAttachments(
                        userAccount.getId(), mailMessage.mId, 0);
                apiResult.result = temp;
            }
        }, callback);
    }

    @Override
    public void queryMailResourceAttachments(final String mailServerId,
                                             Callback2<List<AttachmentModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<AttachmentModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<AttachmentModel>> apiResult, UserAccountModel userAccount) {
                // Same lookup and flag checks as the other attachment queries. A message whose
                // mFlagAttachment is set but not hasResourceAttach still reaches the query below.
                Message mailMessage = DatasourceManager.getConversationDatasource().queryMessageByServerId(userAccount.getId(), mailServerId);
                if (mailMessage == null) {
                    apiResult.result = null;
                    return;
                }
                if (!mailMessage.mFlagAttachment && !mailMessage.hasResourceAttach) {
                    apiResult.result = null;
                    return;
                }
                // Passes 1 as the third argument to queryAttachments.
                List<AttachmentModel> temp = DatasourceManager.getAttachmentDatasource().queryAttachments(
                        userAccount.getId(), mailMessage.mId, 1);
                apiResult.result = temp;
            }
        }, callback);
    }

    @Override
    public void queryRelatedMails(final String targetEmail, Callback2<List<MailSnippetModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> apiResult, UserAccountModel userAccount) {
                // The related-mails list for the target address comes straight from the
                // datasource.
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource()
                        .queryRelatedMails(userAccount.getId(), targetEmail);
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void saveMailSignature(final MailSignatureModel signatureModel, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel userAccount) {
                // The signature is stored under the account name, not the numeric id, and the
                // result is true whatever saveSignature does.
                DatasourceManager.getCertificateDatasource().saveSignature(userAccount.accountName,signatureModel);
                apiResult.result = true;
            }
        }, callback);
    }

    @Override
    public void saveQuickReplyContent(final MailDetailModel mail, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel userAccount) {
                // Returns the datasource's boolean, so a failed save reaches the callback as false
                // rather than as an exception.
                boolean ret = DatasourceManager.getConversationDatasource().saveQuickReplyContent(userAccount.getId(), BaseMailApiImpl.this.getAccountName(),
                        mail);
                apiResult.result = ret;
            }
        }, callback);
    }

    @Override
    public void searchLocalAttachmentByFilter(final String keyword, final SearchMailFilter filter, final int pageIndex,
                                              final int pageSize, Callback2<Map<String, List<MailAttachmentSearchModel>>> callback) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<Map<String, List<MailAttachmentSearchModel>>>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(
                            ApiResult<Map<String, List<MailAttachmentSearchModel>>> apiResult,
                            UserAccountModel userAccount) {
                        MailDataService conversationFolderDatasource = DatasourceManager
                                .getConversationDatasource();
                        // Wraps the results in a map keyed by the search keyword, so the callback
                        // can match results to the keyword that produced them.
                        Map<String, List<MailAttachmentSearchModel>> map = new HashMap<String, List<MailAttachmentSearchModel>>();
                        // The datasource's list is stored as-is, so the map value may be null if
                        // the datasource returns null.
                        List<MailAttachmentSearchModel> attachmentSearchModel = conversationFolderDatasource
                                .searchAttachmentsByFilter(userAccount.getId(), keyword, filter, pageIndex, pageSize);
                        map.put(keyword, attachmentSearchModel);
                        apiResult.result = map;
                    }
                }, callback);
    }

    @Override
    public void searchLocalAttachmentByPage(final String keyword, final int pageIndex, final int pageSize,
                                            Callback2<Map<String, List<MailAttachmentSearchModel>>> callback) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<Map<String, List<MailAttachmentSearchModel>>>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(
                            ApiResult<Map<String, List<MailAttachmentSearchModel>>> apiResult,
                            UserAccountModel userAccount) {
                        MailDataService conversationFolderDatasource = DatasourceManager
                                .getConversationDatasource();
                        // Same map shape as searchLocalAttachmentByFilter, but with no filter
                        // argument.
                        Map<String, List<MailAttachmentSearchModel>> map = new HashMap<String, List<MailAttachmentSearchModel>>();
                        List<MailAttachmentSearchModel> attachmentSearchModel = conversationFolderDatasource
                                .searchAttachmentsByPage(userAccount.getId(), keyword, pageIndex, pageSize);
                        map.put(keyword, attachmentSearchModel);
                        apiResult.result = map;
                    }
                }, callback);
    }

    @Override
    public void searchLocalContactsByPage(final String keyword, final int searchType, final int pageIndex,
                                          final int pageSize, Callback2<Map<String, MailContactSearchResultModel>> callback) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<Map<String, MailContactSearchResultModel>>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(ApiResult<Map<String, MailContactSearchResultModel>> apiResult,
                                                    UserAccountModel userAccount) {
                        MailDataService conversationFolderDatasource = DatasourceManager
                                .getConversationDatasource();
                        Map<String, MailContactSearchResultModel> map = new HashMap<String, MailContactSearchResultModel>();
                        // A single contact search result, not a list, is stored under the keyword.
                        MailContactSearchResultModel contactsSearchModel = conversationFolderDatasource
                                .searchContactsByPage(userAccount.getId(), keyword, searchType, pageIndex, pageSize);
                        map.put(keyword, contactsSearchModel);
                        apiResult.result = map;
                    }
                }, callback);
    }

    @Override
    public void searchLocalMail(final String keyword, final int fieldFlag,
                                Callback2<Map<String, List<MailSnippetModel>>> callback) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<Map<String, List<MailSnippetModel>>>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(ApiResult<Map<String, List<MailSnippetModel>>> apiResult,
                                                    UserAccountModel userAccount) {
                        // The list is stored in the map as returned, null included, unlike the
                        // page and filter searches, which always store a non-null list.
                        List<MailSnippetModel> temps = DatasourceManager.getConversationDatasource().searchMails(
                                userAccount.getId(), keyword, fieldFlag);
                        Map<String, List<MailSnippetModel>> map = new HashMap<String, List<MailSnippetModel>>();
                        map.put(keyword, temps);
                        apiResult.result = map;
                    }
                }, callback);
    }

    @Override
    public void searchLocalMailByFilter(final String keyword, final SearchMailFilter filter, final int pageIndex,
                                        final int pageSize, Callback2<Map<String, List<MailSnippetModel>>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Map<String, List<MailSnippetModel>>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Map<String, List<MailSnippetModel>>> apiResult,
                                            UserAccountModel userAccount) {
                MailDataService conversationFolderDatasource = DatasourceManager.getConversationDatasource();
                Map<String, List<MailSnippetModel>> map = new HashMap<String, List<MailSnippetModel>>();
                // The map always holds a non-null list under keyword; it stays empty when the
                // datasource returns null or nothing.
                List<MailSnippetModel> mails = new ArrayList<MailSnippetModel>();
                map.put(keyword, mails);
                List<MailSnippetModel> mailFilter = null;
                mailFilter = conversationFolderDatasource
                        .searchMailsByFilter(userAccount.getId(), keyword, filter, pageIndex, pageSize);
                // A null or empty datasource result leaves the list empty instead of storing null.
                if (mailFilter != null && !mailFilter.isEmpty()) {
                    mails.addAll(mailFilter);
                }
                apiResult.result = map;
            }
        }, callback);
    }

    @Override
    public void searchLocalMailByPage(final String keyword, final int fieldFlag, final int pageIndex,
                                      Callback2<Map<String, List<MailSnippetModel>>> callback) {
        // Uses a page size of 80; for example pageIndex 2 becomes searchLocalMailByPage(keyword,
        // fieldFlag, 2, 80, callback).
        searchLocalMailByPage(keyword, fieldFlag, pageIndex, 80, callback);
    }

    @Override
    public void sendMail(final NewMailModel newMailModel, Callback2<Long> callback) {

        // Chooses the sendType parameter of the "mailcompose_send" event before reporting it.
        HashMap<String, String> controlParams = new HashMap<String, String>();
        // A sourceId of -1 means a fresh mail ("normal"). Any other sourceId gives "forward" when
        // isForward is set and "reply" otherwise; for example sourceId 42 with isForward false
        // reports "reply".
        if (newMailModel.sourceId != -1) {
            if (newMailModel.isForward) {
                controlParams.put("sendType", "forward");
            } else {
                controlParams.put("sendType", "reply");
            }
        } else {
            controlParams.put("sendType", "normal");
        }

        ControlEventReporter.reportControlEvent(getAccountName(), "mailcompose_send", controlParams);
    }

    @Override
    public void sendMailById(final long localMailId) {
        // Always reports sendType "normal", since only a local mail id is given here.
        HashMap<String, String> controlParams = new HashMap<String, String>();

        controlParams.put("sendType", "normal");

        ControlEventReporter.reportControlEvent(getAccountName(), "mailcompose_send", controlParams);
    }

    @Override
    public void searchLocalMailByPage(final String keyword, final int fieldFlag, final int pageIndex,
                                      final int pageSize, Callback2<Map<String, List<MailSnippetModel>>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Map<String, List<MailSnippetModel>>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Map<String, List<MailSnippetModel>>> apiResult,
                                            UserAccountModel userAccount) {
                // Builds the same keyword-to-list map as searchLocalMailByFilter, with a non-null
                // list under the keyword.
                MailDataService conversationFolderDatasource = DatasourceManager
                        .getConversationDatasource();
                Map<String, List<MailSnippetModel>> map = new HashMap<String, List<MailSnippetModel>>();
                List<MailSnippetModel> mails = new ArrayList<MailSnippetModel>();
                map.put(keyword, mails);
                List<MailSnippetModel> mailPage = null;
                // The arguments are passed as pageSize then pageIndex, the reverse of the order
                // used in the searchMailsByFilter call above.
                mailPage = conversationFolderDatasource
                        .searchMailsByPage(userAccount.getId(), keyword, fieldFlag, pageSize, pageIndex);
                // A null or empty page leaves the list empty.
                if (mailPage != null && !mailPage.isEmpty()) {
                    mails.addAll(mailPage);
                }
                apiResult.result = map;
            }
        }, callback);

    }

    @Override
    public void queryAllLocalMails(Callback2<List<MailSnippetModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> apiResult,
                                            UserAccountModel userAccount) {
                // Passes -1 as the second argument to queryAllMails; this overload takes no folder
                // id, unlike queryAllLocalMails(folderId, callback).
                List<MailSnippetModel> retMailList = DatasourceManager.getConversationDatasource().queryAllMails(
                        userAccount.getId(), -1);
                apiResult.result = retMailList;
            }
        }, callback);
    }

    @Override
    public void changeMailReadStatus(boolean isRead,
                                     Callback2<Singleton> callback, String... serverIds) {
        // The event name follows isRead: true reports "mailaction_markread" and false reports
        // "mailaction_markunread", both with null parameters.
        if (isRead) {
            ControlEventReporter.reportControlEvent(getAccountName(), "mailaction_markread", null);
        } else {
            ControlEventReporter.reportControlEvent(getAccountName(), "mailaction_markunread", null);
        }
    }

    @Override
    public void deleteMailByServerId(Callback2<Singleton> callback, String... serverIds) {
        // Reports "mailaction_delete" with null parameters.
        ControlEventReporter.reportControlEvent(getAccountName(), "mailaction_delete", null);
    }

    @Override
    public void reportOrTrustSpamMail(String mailServerId, boolean reportSpam, Callback2<Boolean> callback) {

    }

    @Override
    public void reportSpam(String mailServerId, Callback2<Boolean> callback) {

    }

    @Override
    public void saveMailDraft(NewMailModel mail, boolean needUpload, Callback2<Long> callback) {
        // Reports "mailcompose_save" with null parameters.
        ControlEventReporter.reportControlEvent(getAccountName(), "mailcompose_save", null);
    }

    /**
     * Synchronous count on the caller's thread; it returns 0 for an unknown account.
     */
    @Override
    public int queryMailAttachmentNumber(final String mailServerId, final boolean queryResource) {
        UserAccountModel user = FrameworkFacade.getDataStore().getAccountByName(this.getAccountName());
        if(user == null) return 0;
        // Reads only the id and the two attachment flag columns of the Message row that matches
        // both accountKey and syncServerId.
        Select mailMessageSelect = new Select(Message.class, "EmailProvider.db", "Message");
        mailMessageSelect.addColumns("_id", "flagAttachment", "flagAttach");
        mailMessageSelect.columnAnd("accountKey", user.getId());
        mailMessageSelect.columnAnd("syncServerId", mailServerId);
        Message mailMessage = (Message)mailMessageSelect.executeSingle();
        // Same early 0 as the asynchronous overload: unknown message, or neither mFlagAttachment
        // nor hasResourceAttach set.
        if (mailMessage == null || (!mailMessage.mFlagAttachment && !mailMessage.hasResourceAttach)) {
            return 0;
        }

        AttachmentDatasource attachDatasource = DatasourceManager.getAttachmentDatasource();

        // Unlike the asynchronous overload, this does not check the attachment datasource for null
        // before counting.
        return attachDatasource.countAttachments(user.getId(),
                mailMessage.mId, queryResource);
    }

    @Override
    public void hasMoreHistoryMails(final long localFolderId, int folderType,Callback2<Boolean> callback) {
        CMailLogger.logVerbose(TAG + "hasMoreHistoryMails");
        // No-history folder types get false straight away on the caller's thread, without queuing
        // a task.
        if (FolderTypeConverter.isNoHistoryType(folderType)) {
            callback.onSuccess(false);
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel userAccountModel) {
                // The account is checked by the runnable, but the Mailbox query itself is keyed
                // only by localFolderId. The logged line shows the answer, for example
                // "ApihasMoreHistoryMails:true".
                result.result = hasMoreMails(localFolderId);
                CMailLogger.logVerbose(TAG + "hasMoreHistoryMails:" + result.result);
            }
        }, callback);
    }

    @Override
    public void queryAttachmentByContentUri(final String contentUri,Callback2<AttachmentModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<AttachmentModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<AttachmentModel> apiResult, UserAccountModel userAccount) {
                // Asynchronous form of queryAttachmentByContentUri(String); it has the same
                // account-scoped lookup, with the answer delivered through callback.
                AttachmentModel attachment = DatasourceManager.getAttachmentDatasource().queryAttachmentByContentUri(
                        userAccount.getId(), contentUri);
                apiResult.result = attachment;
            }
        },callback);
    }

    @Override
    public void queryMailById(final long localMailId, Callback2<MailSnippetModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailSnippetModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<MailSnippetModel> result, UserAccountModel user) {
                // Asynchronous form of queryMailById(long); it returns the datasource's snippet,
                // null if the id is unknown.
                MailSnippetModel mail = DatasourceManager.getConversationDatasource().queryMailSnippetById(user.getId(), localMailId);
                result.result = mail;
            }
        },callback);
    }
}
