/*
 * Serves the mail API for common IMAP/SMTP accounts by extending BaseMailApiImpl. Local queries
 * pass straight to the base class. Writes such as send, draft save, read flags, move and delete
 * first change the local store through DatasourceManager, then run an IMAP or SMTP command object
 * that carries the change to the server. Account-bound work is wrapped in executeInAnAsyncTask
 * with an AccountCheckRunnable that resolves the stored account by name, and results reach callers
 * through Callback2. History loading goes through MessageController: header batches are converted
 * and saved as they arrive, and outcomes are posted to the main thread. Server-only features are
 * answered by notSupportException, and the copy-to-Sent decision is instance state shared by the
 * send paths.
 */
package com.alibaba.alimei.adpater.api.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.adpater.task.cmmd.ChangeImapReadStatusCommand;
import com.alibaba.alimei.adpater.task.cmmd.CommonDownloadMailDetailCommand;
import com.alibaba.alimei.adpater.task.cmmd.MailDeleteImapCommand;
import com.alibaba.alimei.adpater.task.cmmd.MailMoveImapCommand;
import com.alibaba.alimei.adpater.task.cmmd.SaveDraftOrSmtpSendMailCommand;
import com.alibaba.alimei.adpater.task.cmmd.SyncImapFlagsTaskCommand;
import com.alibaba.alimei.adpater.task.cmmd.SyncImapMailsTaskCommnad;
import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.CommonAccount;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MailStore;
import com.alibaba.alimei.emailcommon.mail.store.ImapStore;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.response.data.ApproveActionResult;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.api.impl.BaseMailApiImpl;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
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

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account3.CommonAdapterFacade;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.mail.api.MailSettings;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.MessageController;
import app.sync2.MailConverter;
import app.task.TaskRunnerFactory;
import app.util4.MainHandler;
import app.util6.FolderTypeConverter;
import app.util6.GrayConfig;
import mail.folder.MailFolderNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for common account scene
 */
public class CommonMailApiImpl extends BaseMailApiImpl {

    /**
     * Log prefix for every message written here; it is also handed to the base class constructor,
     * so base-class logging uses the same tag.
     */
    static String TAG = "CommonMailApiImpl ";

    /**
     * Incoming servers containing one of these domains need no extra copy of sent mails in the Sent folder.
     */
    private static String[] mSupportCopySentMails = {"qq.com", "163.com", "gmail.com", "sina.com", "foxmail.com", "corp-mail.example"
            , "aliyun.com", "263.net", "sohu.net", "126.com", "yeah.net", "outlook.com"};
    /**
     * Whether a sent mail should also be copied into the Sent folder by the send command. It
     * starts false and is overwritten from the MailSettings boolean preference keyed by the
     * account name before each send, and by setCopySendMailResult. Its value is passed as the last
     * argument of every SaveDraftOrSmtpSendMailCommand built here, so a stale value only matters
     * when no preference has been stored yet.
     */
    private boolean mCopySendMail2SentFolder = false;

    /**
     * One instance serves one account; getAccountName() returns this name and every
     * AccountCheckRunnable below looks the account up by it.
     */
    public CommonMailApiImpl(String accountName) {
        super(accountName, TAG);
    }

    /**
     * Rejects a null or zero-length id array with IllegalArgumentException, thrown on the caller's
     * thread before any async work could start.
     */
    private void checkArguments(String... mailServerIds) {
        if (mailServerIds == null || mailServerIds.length == 0) {
            throw new IllegalArgumentException("Invalid argument, mailServerIds cannot be empty!!!");
        }
    }

    /**
     * Log-only variant: the exception is created and caught at once so its stack trace is printed,
     * and the method returns normally. No callback is told, so a caller that waits on one never
     * hears back.
     */
    private void notSupportException(String method) {
         try {
            throw new Exception("Not support " + method + " method");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the account id on a worker thread, then loads history with the first folder id and
     * first folder type only. With a null or empty folderIds nothing is scheduled and the listener
     * is never called. folderTypes must have at least one element when folderIds does.
     */
    @Override
    public void loadMultipleHistoryMails(final long[] folderIds, final int[] folderTypes, final String[] mailServerIds, final Callback2<Boolean> listener) {

        CMailLogger.logMailDebugPair(TAG, "loadMultipleHistoryMails");
        final String accountName = this.getAccountName();

        if (folderIds != null && folderIds.length > 0) {
            TaskRunnerFactory.createDefault().execute(new Runnable() {
                @Override
                public void run() {
                    // The account lookup reads the data store, which is why it happens inside the
                    // runnable and not on the calling thread.
                    UserAccountModel userAccountModel = FrameworkFacade.getDataStore().queryAccountByName(accountName);

                    // Delegates to the synchronized five-argument loadHistoryMails, which reports
                    // back through the listener on the main thread.
                    loadHistoryMails(userAccountModel.getId(), accountName, folderIds[0], folderTypes[0], listener);
                }
            });
        }
    }

    /**
     * Same path as loadMultipleHistoryMails but for a single folder; archiveFolderName is not
     * used.
     */
    @Override
    public void loadHistoryMails(long folderId, int folderType, String archiveFolderName, final Callback2<Boolean> listener) {

        CMailLogger.logMailDebugPair(TAG, "loadMultipleHistoryMails");
        final String accountName = this.getAccountName();
        TaskRunnerFactory.createDefault().execute(new Runnable() {
            @Override
            public void run() {
                UserAccountModel userAccountModel = FrameworkFacade.getDataStore().queryAccountByName(accountName);

                loadHistoryMails(userAccountModel.getId(), accountName, folderId, folderType, listener);
            }
        });
    }

    /**
     * Pass-through overrides from here on keep base-class behaviour unchanged for this account
     * type; the history and local queries read only the local store.
     */
    @Override
    public boolean hasMoreHistoryMails(long folderId, int folderType) {
        return super.hasMoreHistoryMails(folderId, folderType);
    }

    @Override
    public void queryRelatedMails(String mailServerId, Callback2<List<MailSnippetModel>> callback) {
        super.queryRelatedMails(mailServerId, callback);
    }

    @Override
    public void queryLocalCommunicateEmails(String keyword, Callback2<List<MailSnippetModel>> callback) {
        super.queryLocalCommunicateEmails(keyword, callback);
    }

    @Override
    public void queryMailDraft(long draftMessageId, Callback2<NewMailModel> callback) {
        super.queryMailDraft(draftMessageId, callback);
    }

    @Override
    public void queryMailDetailById(long mailboxId, Callback2<MailDetailModel> callback) {
        super.queryMailDetailById(mailboxId, callback);
    }

    @Override
    public void queryMailNormalAttachments(String mailServerId, Callback2<List<AttachmentModel>> callback) {
        super.queryMailNormalAttachments(mailServerId, callback);
    }

    @Override
    public void queryMailResourceAttachments(String mailServerId, Callback2<List<AttachmentModel>> callback) {
        super.queryMailResourceAttachments(mailServerId, callback);
    }

    @Override
    public void queryAllLocalMailsByTag(String tagValue, Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalMailsByTag(tagValue, callback);
    }

    @Override
    public void queryMailAttachments(String mailServerId, Callback2<List<AttachmentModel>> callback) {
        super.queryMailAttachments(mailServerId, callback);
    }

    @Override
    public void searchLocalMail(String keyword, int maxCount, Callback2<Map<String, List<MailSnippetModel>>> callback) {
        super.searchLocalMail(keyword, maxCount, callback);
    }

    @Override
    public void queryAllLocalRecentReadMails(Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalRecentReadMails(callback);
    }

    @Override
    public void queryAllLocalFavoriteMails(Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalFavoriteMails(callback);
    }

    @Override
    public void queryLocalMails(int folderType, Callback2<List<MailDetailModel>> callback) {
        super.queryLocalMails(folderType, callback);
    }

    @Override
    public void queryLocalMailsByTag(long folderId, String tag, Callback2<List<MailSnippetModel>> callback) {
        super.queryLocalMailsByTag(folderId, tag, callback);
    }

    @Override
    public void queryLocalMailsByConversationId(long folderId, String conversationId, Callback2<List<MailSnippetModel>> callback) {
        super.queryLocalMailsByConversationId(folderId, conversationId, callback);
    }

    /**
     * The base class is called first. Afterwards a completely empty draft (no valid recipient,
     * content, subject or attachment) is rejected by throwing on the caller's thread, before any
     * async task is scheduled, so the callback is not invoked in that case.
     */
    @Override
    public void saveMailDraft(final NewMailModel newMail, final boolean isSyncToServer, Callback2<Long> callback) {
        super.saveMailDraft(newMail, isSyncToServer, callback);
        // a draft needs at least recipients, content, subject or an attachment
        if (newMail.hasValidRecipients() || newMail.hasContent() || newMail.hasSubject() || newMail.hasAttachment()) {
            final String accountName = this.getAccountName();
            // Runs off the caller's thread; the id of the saved draft becomes the callback result.
            executeInAnAsyncTask(new AccountCheckRunnable<Long>(accountName) {
                @Override
                public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                    // The sender address is built from the stored account name and nickname, not
                    // taken from newMail.
                    AddressModel addressModel = new AddressModel();
                    addressModel.address = dbAccount.accountName;
                    addressModel.alias = dbAccount.nickName;
                    // Writes the draft into the local store; the final false, versus true in
                    // sendMail, is what separates a saved draft from an outgoing mail in
                    // saveNewMail.
                    final long msgId = DatasourceManager.getConversationDatasource().saveNewMail(dbAccount.getId(), accountName, true, addressModel, newMail, false);
                    // Only when server sync is requested is the upload command built; otherwise
                    // the draft stays local and only its id is returned.
                    if (isSyncToServer) {
                        MailSettings mailSettings = DatasourceManager.getTagDatasource();
                        // Refreshes the shared copy-to-Sent flag from the stored preference;
                        // without a stored preference the last value held by this instance is
                        // used.
                        if (mailSettings != null && mailSettings.containsPreference(getAccountName())) {
                            mCopySendMail2SentFolder = mailSettings.getBooleanPreference(getAccountName());
                        }
                        // Uploads the just-saved draft using the local id msgId and
                        // newMail.sourceId; both true flags here differ from sendMail, which
                        // passes false, false for the same positions.
                        new SaveDraftOrSmtpSendMailCommand(dbAccount.accountName, dbAccount.getId(), msgId, newMail.sourceId, true, true, mCopySendMail2SentFolder).executeCommand();
                    }
                    result.result = Long.valueOf(msgId);
                }

            }, callback);
        } else {
            // Thrown synchronously, so callers must catch it themselves.
            throw new IllegalArgumentException("Invalid Argument: Cannot save an completely empty email as draft!!");
        }
    }

    @Override
    public void sendMail(NewMailModel newMail) {
        // Fire-and-forget form; the null callback means the new mail id is not reported.
        sendMail(newMail, null);
    }

    @Override
    public void sendMail(final NewMailModel newMail, Callback2<Long> callback) {
        // Base class first, then a recipient check: without a valid recipient the method throws on
        // the caller's thread and nothing is saved or sent.
        super.sendMail(newMail, callback);
        CMailLogger.logInfoTagged(TAG, "sendMail");
        if (newMail.hasValidRecipients()) {
            final String accountName = getAccountName();
            executeInAnAsyncTask(new AccountCheckRunnable<Long>(accountName) {
                @Override
                public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                    AddressModel addressModel = new AddressModel();
                    addressModel.address = dbAccount.accountName;
                    addressModel.alias = dbAccount.nickName;

                    // Order matters here: the mail is saved locally as outgoing, its sync version
                    // is set, and only then is the SMTP command run for that local id.
                    MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                    // The last argument true stores the mail as an outgoing message rather than a
                    // draft; the returned local id is what the send command and the callback use.
                    final long msgId = mailDataService.saveNewMail(dbAccount.getId(), accountName, true, addressModel, newMail, true);
                    CMailLogger.logInfo(TAG + "sendMail msgId=" + msgId + ", newMail id : " + newMail.id);
                    // Marks the stored mail's sync version before sending, so the local record is
                    // updated before the command picks it up.
                    mailDataService.setMailSyncVersionById(dbAccount.getId(), msgId);
                    MailSettings mailSettings = DatasourceManager.getTagDatasource();
                    if (mailSettings != null && mailSettings.containsPreference(getAccountName())) {
                        mCopySendMail2SentFolder = mailSettings.getBooleanPreference(getAccountName());
                    }
                    // Builds the send command with the local id and sourceId, false for both mode
                    // flags, and the copy-to-Sent flag just refreshed from MailSettings.
                    SaveDraftOrSmtpSendMailCommand command = new SaveDraftOrSmtpSendMailCommand(dbAccount.accountName, dbAccount.getId(), msgId, newMail.sourceId, false, false, mCopySendMail2SentFolder);
                    command.executeCommand();
                    CMailLogger.logInfo(TAG + "after, command.executeCommand()");
                    // The callback receives the local message id, not a server id; the result is
                    // set after executeCommand returns.
                    result.result = Long.valueOf(msgId);
                }

            }, callback);
        } else {
            throw new IllegalArgumentException("Invalid Argument: NewMailModel must have a recipient at least");
        }
    }

    /**
     * Re-sends an already stored mail by local id. It has no callback, so success or failure is
     * visible only through the stored mail and logs.
     */
    @Override
    public void sendMailById(final long mailId) {
        super.sendMailById(mailId);
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(accountName) {

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
               // Sets the sync version on the existing record first, as sendMail does for a new
               // one.
               DatasourceManager.getConversationDatasource().setMailSyncVersionById(dbAccount.getId(), mailId);

                MailSettings mailSettings = DatasourceManager.getTagDatasource();
                if (mailSettings != null && mailSettings.containsPreference(getAccountName())) {
                    mCopySendMail2SentFolder = mailSettings.getBooleanPreference(getAccountName());
                }
                // -1L stands in the sourceId position because there is no source mail; the true in
                // the second mode position differs from sendMail's false, false.
                SaveDraftOrSmtpSendMailCommand command = new SaveDraftOrSmtpSendMailCommand(dbAccount.accountName, dbAccount.getId(), mailId, -1L, false, true, mCopySendMail2SentFolder);
                command.executeCommand();
                // The Singleton result is discarded because the callback passed below is null.
                result.result = Callback2.Singleton.getInstance();
            }

        }, null);
    }

    @Override
    public void queryMailDetail(Context context, Uri uri, Callback2<MailDetailModel> callback) {
        super.queryMailDetail(context, uri, callback);
    }

    @Override
    public void queryAttachmentByContentUri(final String contentUri, final Callback2<AttachmentModel> callback) {
        super.queryAttachmentByContentUri(contentUri, callback);
    }

    @Override
    public AttachmentModel queryAttachmentByContentUri(String contentUri) {
      return super.queryAttachmentByContentUri(contentUri);
    }

    @Override
    public MailSnippetModel queryMailById(final long mailId) {
        return super.queryMailById(mailId);
    }

    @Override
    public void queryMailById(long mailId, Callback2<MailSnippetModel> callback) {
        super.queryMailById(mailId, callback);
    }

    /**
     * The oss flag is not used; loading always goes through the IMAP-backed two-argument overload.
     */
    @Override
    public void loadMailHtmlBodyFromServer(final String mailServerId, final boolean oss, Callback2<String> callback) {
        loadMailHtmlBodyFromServer(mailServerId, callback);
    }

    @Override
    public void queryAllLocalMails(long messageId, Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalMails(messageId, callback);
    }

    @Override
    public void queryAllLocalMails(Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalMails(callback);
    }

    @Override
    public void queryAllUnloadedMails(Callback2<List<MailDetailModel>> callback) {
        super.queryAllUnloadedMails(callback);
    }

    @Override
    public void hasLocalTagMail(String tagValue, Callback2<Boolean> callback) {
        super.hasLocalTagMail(tagValue, callback);
    }

    /**
     * Callback-aware variant: when a callback is given it fails with
     * SDKError.STDProtocolNotSupportAction, so callers get a definite answer. The method name is
     * then logged with a freshly built exception so the log carries the caller's stack trace. The
     * surrounding catch of Throwable keeps a logging failure from escaping to the API caller.
     */
    private <T> void notSupportException(String methodName, Callback2<T> callback) {
        if (callback != null) {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.STDProtocolNotSupportAction));
        }

        try {
            Exception exception = new Exception(methodName);
            CMailLogger.logErrorTaggedThrowable(TAG, StringUtils.getAppendString("not support method: ", methodName), exception);
        } catch (Throwable ee) {
            CMailLogger.logErrorThrowable(TAG, ee);
        }
    }

    /**
     * Reads the detail from the local store only; withBody is not used, so the result has whatever
     * the store holds for mailServerId.
     */
    @Override
    public void queryMailDetail(final String mailServerId, boolean withBody, Callback2<MailDetailModel> callback) {
        final String accountName = this.getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                result.result = DatasourceManager.getConversationDatasource().getMailDetail(dbAccount.getId(), mailServerId);
            }
        }, callback);
    }

    /**
     * The GrayConfig switch picks the not-supported behaviour for this and the similar methods
     * below: when it is on, the callback fails with a not-supported error; when it is off, the
     * call is only logged and the callback is never invoked.
     */
    @Override
    public void queryMailDetail(String mailServerId, String folderServerId, boolean withBody, boolean
            withAttachment, Callback2<MailDetailModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryMailDetail", callback);
        } else {
            notSupportException("queryMailDetail");
        }
    }

    @Override
    public void queryMailDetail(String mailServerId, String folderServerId, String mailFolderServerId, boolean
            withBody, boolean withAttachment, Callback2<MailDetailModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryMailDetail", callback);
        } else {
            notSupportException("queryMailDetail");
        }
    }

    @Override
    public void getOnlinePreviewUrl(AttachmentModel attachmentModel, Callback2<String> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getOnlinePreviewUrl", callback);
        } else {
            notSupportException("getOnlinePreviewUrl");
        }
    }

    @Override
    public void getOnlinePreviewUrl(String mailServerId, AttachmentModel attachmentModel) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getOnlinePreviewUrl", null);
        } else {
            notSupportException("getOnlinePreviewUrl");
        }
    }

    /**
     * Both branches call the callback-aware variant, so the callback always receives the
     * not-supported error here regardless of GrayConfig.
     */
    @Override
    public void getAttachmentByAttachmentId(String mailServerId, String attachmentId, Callback2<AttachmentModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryAttachmentByAttachmentIdFromServer", callback);
        } else {
            notSupportException("queryAttachmentByAttachmentIdFromServer", callback);
        }
    }

    /**
     * mailFolderServerId is looked up as a mailbox name for this account; when no mailbox matches,
     * nothing happens and no one is told. loadAttachment is not used.
     */
    @Override
    public void startSyncNewMails(String mailFolderServerId, boolean loadAttachment) {
        final String accountName = this.getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<SearchMailResult>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                MailTableEntry mailbox = DatasourceManager.getFolderDatasource().queryMailboxByName(dbAccount.getId(), mailFolderServerId);

                if (mailbox != null) {
                    // Starts an IMAP sync for the local mailbox id found above.
                    new SyncImapMailsTaskCommnad(getAccountName(), mailbox.mId).executeCommand();
                }
            }
        }, null);
    }

    /**
     * Looks up the account's mailbox of type 5 and syncs it; if there is none, the method ends
     * silently. loadAttachment is not used.
     */
    @Override
    public void startSyncSentFolderMails(final boolean loadAttachment) {
        final String accountName = this.getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<SearchMailResult>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                MailTableEntry mailbox = DatasourceManager.getFolderDatasource().queryMailboxByType(dbAccount.getId(), 5);

                if (mailbox != null) {
                    new SyncImapMailsTaskCommnad(getAccountName(), mailbox.mId).executeCommand();
                }
            }

        }, null);
    }

    /**
     * Starts the background detail download for this account; no callback is involved.
     */
    @Override
    public void startAutoDownloadMailDetailTask() {
        CommonDownloadMailDetailCommand command = new CommonDownloadMailDetailCommand(this.getAccountName());
        command.executeCommand();
    }

    @Override
    public void cancelAutoDownloadMailDetailTask() {
        // A new command object is built with the same account name and asked to cancel; what it
        // cancels is decided inside CommonDownloadMailDetailCommand.
        CommonDownloadMailDetailCommand command = new CommonDownloadMailDetailCommand(this.getAccountName());
        command.cancelCommand();
    }

    @Override
    public void startSyncMailByTagFromServer(String tagValue, long fromDate, long toDate) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("startSyncMailByTagFromServer", null);
        } else {
            notSupportException("startSyncMailByTagFromServer");
        }
    }

    @Override
    public void loadMailHistoryByTag(String tagValue, long fromDate, long toDate, Callback2<Boolean> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("loadMailHistoryByTag", callback);
        } else {
            notSupportException("loadMailHistoryByTag");
        }
    }

    @Override
    public void reportFishingMail(String mailServerId, Callback2<Boolean> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("reportFishingMail", callback);
        } else {
            notSupportException("Common account reportFishingMail");
        }
    }

    @Override
    public void scanAttachmentVirus(final long mailId, Callback2<List<AttachmentVirusModel>> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("scanAttachmentVirus", callback);
        } else {
            notSupportException("Common account scanAttachmentVirus");
        }
    }

    /**
     * Unlike most unsupported methods here, this one ignores GrayConfig and always fails the
     * callback when one is given.
     */
    @Override
    public void checkSecondSpamMail(String mailServerId, Callback2<SpamRecallModel> callback) {
        notSupportException("checkSecondSpamMail", callback);
    }

    @Override
    public void queryMailAttachmentNumber(String mailServerId, boolean isInnerMail, Callback2<Integer> callback) {
        super.queryMailAttachmentNumber(mailServerId, isInnerMail, callback);
    }

    @Override
    public int queryMailAttachmentNumber(String mailServerId, boolean isInnerMail) {
        return super.queryMailAttachmentNumber(mailServerId, isInnerMail);
    }

    @Override
    public void queryMailByTagFromServer(String fromEmail, long beginTime, long endTime,
                                         Callback2<SearchMailResult> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryMailByTagFromServer", callback);
        } else {
            notSupportException("queryMailByTagFromServer");
        }
    }

    @Override
    public void startSyncSignatureMais() {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("startSyncSignatureMais", null);
        } else {
            notSupportException("startSyncSignatureMais");
        }
    }

    /**
     * defaultAccountName and accountName hold the same value; the signature is loaded by account
     * name. An empty MailSignatureModel is returned when none is stored, so the callback never
     * receives null from this path.
     */
    @Override
    public void queryMailSignature(Callback2<MailSignatureModel> callback) {
        final String accountName = this.getAccountName();
        final String defaultAccountName = this.getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<MailSignatureModel>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                // The stored signature is copied field by field into a fresh model instead of
                // being returned directly.
                MailSignatureModel signatureModel = new MailSignatureModel();
                MailSignatureModel signature = DatasourceManager.getCertificateDatasource().loadSignature(defaultAccountName);
                if (signature != null) {
                    signatureModel.setSignature(signature.getSignature());
                    signatureModel.setSignatureType(signature.getSignatureType());
                }
                result.result = signatureModel;
            }

        }, callback);
    }

    @Override
    public void searchMailsAliasShow(final String account, final List<String> mailAddress, Callback2<SearchEmailInfoModel> callback) {
        // The label passed here is only used in the log line and the callback always receives the
        // not-supported error.
        notSupportException("Common account queryMailSignature", callback);
    }

    @Override
    public void containsExternOrGroupMail(final List<String> emails, Callback2<Boolean> callback) {
        notSupportException("Common account containsExternOrGroupMail", callback);
    }

    /**
     * Folders whose type FolderTypeConverter marks unsyncable are skipped without notice.
     * afterMaxVersion is not used: every call starts the same IMAP sync command.
     */
    @Override
    public void startSyncMails(long folderId, int folderType, boolean afterMaxVersion) {
        CMailLogger.logMailDebugPair(TAG, "startSyncMails " + folderId);
        if (FolderTypeConverter.isUnsyncableType(folderType)) {
            return;
        }
        new SyncImapMailsTaskCommnad(getAccountName(), folderId).executeCommand();
    }

    /**
     * Same behaviour as startSyncMails for a single folder; resetFoldersSyncStatus uses this
     * method to resync after a reset.
     */
    @Override
    public void startSyncNewMails(long folderId, int folderType) {
        CMailLogger.logMailDebugPair(TAG, "startSyncNewMails " + folderId);
        if (FolderTypeConverter.isUnsyncableType(folderType)) {
            return;
        }
        new SyncImapMailsTaskCommnad(getAccountName(), folderId).executeCommand();
    }

    @Override
    public void startSyncHistoryMails(long folderId, int folderType) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("startSyncHistoryMails", null);
        } else {
            notSupportException("startSyncHistoryMails");
        }
    }

    /**
     * folderTypes is read with the same index as folderIds, so it must be at least as long as
     * folderIds. Unsyncable entries are skipped and a null folderIds does nothing.
     */
    @Override
    public void startSyncNewMails(long[] folderIds, int[] folderTypes) {
        CMailLogger.logMailDebugPair(TAG, "startSyncNewMails");
        if (folderIds != null) {
            for (int ii = 0, count = folderIds.length; ii < count; ++ii) {
                if (FolderTypeConverter.isUnsyncableType(folderTypes[ii])) {
                    continue;
                }
                new SyncImapMailsTaskCommnad(getAccountName(), folderIds[ii]).executeCommand();
            }
        }
    }

    @Override
    public void startSyncHistoryMails(long[] folderIds, int[] folderTypes) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("startSyncHistoryMails", null);
        } else {
            notSupportException("startSyncHistoryMails");
        }
    }

    @Override
    public void updateImapMailStatus(String mailServerId, long folderId, long reverseFlag, long flagId) {
        // Hands the flag change for one message in one folder to the IMAP flag command;
        // reverseFlag and flagId are passed through unchanged.
        new SyncImapFlagsTaskCommand(mailServerId, folderId, reverseFlag, flagId).executeCommand();
    }

    @Override
    public void changeMailReadStatus(final boolean read, Callback2<Callback2.Singleton> callback, final String... mailServerIds) {
        // The base class is called first. A null or empty id list then succeeds at once on the
        // caller's thread without touching the store or the server.
        super.changeMailReadStatus(read, callback, mailServerIds);
        if (mailServerIds == null || mailServerIds.length == 0) {
            if (callback != null) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        CMailLogger.logVerbose(TAG + "changeMailReadStatus mailServerIds=" + Arrays.toString(mailServerIds));
        final String accountName = this.getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                // Updates the read flags locally first; the IMAP command that follows is built
                // only from the account, so it sends the pending local changes rather than the ids
                // passed here.
                DatasourceManager.getConversationDatasource().setMailsFlagged(dbAccount.getId(), getAccountName(), read, mailServerIds);

                new ChangeImapReadStatusCommand(dbAccount.accountName, dbAccount.getId()).executeCommand();
                result.result = Callback2.Singleton.getInstance();
            }

        }, callback);
    }

    /**
     * Marks every mail of one local folder. calendarId is not used. When the folder holds no mail
     * ids, nothing is changed and the result is left unset.
     */
    @Override
    public void changeMailAllReadStatus(final long folderId, final boolean read, final String calendarId, Callback2<Callback2.Singleton> callback) {
        CMailLogger.logVerbose(TAG + "changeMailAllReadStatus readStatus=" + read);
        final String accountName = this.getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                // Mail server ids for the folder are read from the local store, so mails not yet
                // synced are not included.
                List<String> mailServerIds = mailDataService.getFolderMailIds(dbAccount.getId(), folderId);
                if (mailServerIds != null && !mailServerIds.isEmpty()) {
                    // The list is copied into an array because setMailsFlagged takes varargs.
                    String[] ids = new String[mailServerIds.size()];
                    mailServerIds.toArray(ids);
                    mailDataService.setMailsFlagged(dbAccount.getId(), dbAccount.accountName, read, ids);
                    new ChangeImapReadStatusCommand(dbAccount.accountName, dbAccount.getId()).executeCommand();
                    result.result = Callback2.Singleton.getInstance();
                }
            }
        }, callback);
    }

    @Override
    public void changeMailReadTimestamp(Callback2<Callback2.Singleton> callback, String mailServerId, long timestamp) {
        super.changeMailReadTimestamp(callback, mailServerId, timestamp);
    }

    @Override
    public void changeMailReminder(boolean reminder, Callback2<Callback2.Singleton> callback, String... mailServerIds) {
        super.changeMailReminder(reminder, callback, mailServerIds);
    }

    @Override
    public void cancelOutgoingMail(long mailId, int folderType, Callback2<Callback2.Singleton> callback) {
        super.cancelOutgoingMail(mailId, folderType, callback);
    }

    @Override
    public void resetFoldersSyncStatus(final Callback2<Callback2.Singleton> listener) {
        // Adapter callback: after the reset task finds the mailbox of type 0, it starts a fresh
        // sync of it, then reports success to the listener.
        Callback2<Mailbox> outerCallback = new Callback2<Mailbox>() {
            @Override
            public void onSuccess(Mailbox mailbox) {
                // resync the inbox after the sync state has been reset
                if (mailbox != null) {
                    CMailLogger.logInfoTagged(TAG, "start resync inbox");
                    // Uses the mailbox's own type so an unsyncable type would still be skipped by
                    // startSyncNewMails.
                    startSyncNewMails(mailbox.mId, mailbox.mType);
                } else {
                    CMailLogger.logErrorTagged(TAG, "can't find inbox");
                }

                // Success is reported even when the mailbox was not found, so the listener only
                // learns of that from the log; listener must not be null.
                listener.onSuccess(Callback2.Singleton.getInstance());
            }

            @Override
            public void onException(AlimeiSdkException e) {
                CMailLogger.logErrorTagged(TAG, "can't find inbox");
                // A failure of the account check or of the lookup is passed through to the
                // listener unchanged.
                listener.onException(e);
            }
        };

        final String accountName = this.getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Mailbox>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                // Scheduled mails are cancelled first, and only afterwards is the mailbox of type
                // 0 queried and returned to outerCallback.
                DatasourceManager.getConversationDatasource().cancelScheduledMail(dbAccount.getId(), dbAccount.accountName);
                result.result = DatasourceManager.getFolderDatasource().queryMailboxByType(dbAccount.getId(), 0);
            }

        }, outerCallback);
    }

    /**
     * Synchronized on this instance, so two history loads for the same account run one after
     * another. The mailbox is resolved, its local sync version read, and MessageController fetches
     * older headers from that version on. Every end of the load calls the listener on the main
     * thread: true only when new messages arrived, false for a missing mailbox, failure or network
     * error.
     */
    public synchronized void loadHistoryMails(final long accountId, final String accountName, long folderId, final int folderType,
                                               final Callback2<Boolean> listener) {
        // 1.fetch mailbox
        final Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(folderId);
        if (mailbox == null) {
            CMailLogger.logErrorTagged(TAG, StringConcat.concat("Mailbox do not exist for folderId --> ", String.valueOf(folderId), " ", accountName));
            // A missing mailbox is reported as false on the main thread rather than thrown, so the
            // listener sees the same shape of answer as a failed sync.
            runOnUiThread(() -> {
                if (listener != null) {
                    listener.onSuccess(false);
                }
            });
            return;
        }

        // 2.query local mail synchronized version
        final MailDataService mailDataService = DatasourceManager.getConversationDatasource();
        // The single-element array holds the local sync version for this mailbox; its value is
        // handed to synchronizeMailbox2 as the point from which history is fetched.
        long[] versionWrapper = new long[1];
        long mailSyncVersion = mailDataService.getMailSyncVersion(accountId, mailbox.mId);
        versionWrapper[0] = mailSyncVersion;

        // 3.fetch active account
        Account activeAccount = CommonAdapterFacade.getAccountApi().getAccountByMail(accountName);
        // 4.loading more mail headers from server
        MessageController controller = MessageController.getInstance();
        // Starts the header sync for the mailbox's server id; the callbacks below arrive from the
        // controller, which is why every listener call is posted to the main thread.
        controller.synchronizeMailbox2(activeAccount, mailbox.mServerId, 2, versionWrapper[0], new MailOperationCallback() {
            @Override
            public void synchronizeMailboxStarted(Account account, String folderServerId) {
                CMailLogger.logMailDebugPair(TAG, "synchronizeMailboxStarted");
            }

            @Override
            public void synchronizeMailboxFinished(Account account, String folderServerId, int totalMessagesInMailbox, int numNewMessages) {
                CMailLogger.logMailDebugPair(TAG, "synchronizeMailboxFinished");
                // update the UI tips
                runOnUiThread(() -> {
                    if (listener != null) {
                        // Reports whether anything new was loaded: for numNewMessages 3 the
                        // listener gets true, for 0 it gets false, which the caller can read as no
                        // more history.
                        listener.onSuccess(numNewMessages > 0);
                    }
                });
            }

            @Override
            public void synchronizeMailboxFailed(Account account, String folderServerId, Exception e) {
                CMailLogger.logErrorTagged(TAG, "synchronizeMailboxFailed " + e);
                runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onSuccess(false);
                    }
                });
            }

            @Override
            public void synchronizeMailboxHeadersStarted(Account account, String folderServerId) {
                CMailLogger.logMailDebugPair(TAG, "synchronizeMailboxHeadersStarted");
            }

            @Override
            public void synchronizeMailboxHeadersProgress(Account account, String folderServerId, List<Message> messages) {
                CMailLogger.logVerbose("拉取到邮件" + messages);
                // save the fetched headers locally
                SyncMailResult syncResult = MailConverter.buildNewMailsResult(accountId, mailbox.mId, messages, mailDataService);
                // This instance is passed as the last argument of syncMailGroup.
                mailDataService.syncMailGroup(accountId, accountName, mailbox.mId, false, false, syncResult, true, false, false, 5, CommonMailApiImpl.this);

            }

            @Override
            public void synchronizeMailboxHeadersFinished(Account account, String folderServerId,
                                                          int totalMessagesInMailbox, int numNewMessages) {
                CMailLogger.logMailDebugPair(TAG, "synchronizeMailboxHeadersFinished");
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // The base handling runs first; the listener then receives false on the main
                // thread, the same answer as synchronizeMailboxFailed.
                super.onNetworkException(e);
                CMailLogger.logErrorTagged(TAG, "synchronizeMailboxFailed " + e);
                runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onSuccess(false);
                    }
                });

            }
        });
    }

    @Override
    public void refreshMails(long folderId, int folderType, Callback2<MailGroupModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("refreshMails", callback);
        } else {
            notSupportException("refreshMails");
        }
    }

    @Override
    public void refreshMailsAndQueryAllLocal(long folderId, int folderType, Callback2<List<MailSnippetModel>> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("refreshMailsAndQueryALlLocal", callback);
        } else {
            notSupportException("refreshMailsAndQueryALlLocal");
        }
    }

    @Override
    public void fetchSearchMailFromServer(String keyword, Callback2<MailDetailModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("fetchSearchMailFromServer", callback);
        } else {
            notSupportException("fetchSearchMailFromServer");
        }
    }

    @Override
    public void loadSearchMailFromServer(String mailServerId, Callback2<MailDetailModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("loadSearchMailFromServer", callback);
        } else {
            notSupportException("loadSearchMailFromServer");
        }
    }

    @Override
    public void loadSearchMailFromServer(LoadSearchMailModel model, Callback2<MailDetailModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("loadSearchMailFromServer", callback);
        } else {
            notSupportException("loadSearchMailFromServer");
        }
    }

    @Override
    public void changeMailFavorite(boolean favorite, Callback2<Callback2.Singleton> callback, String... mailServerIds) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("changeMailFavorite", callback);
        } else {
            notSupportException("changeMailFavorite");
        }
    }

    @Override
    public void changeCalendarStatus(final String conversationId, final String mailServerId, final int folderType, final int status,
                                        final String accountEmail, final String timeZoneId, Callback2<Callback2.Singleton> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("changeCalendarStatus", callback);
        } else {
            notSupportException("Common account changeCalendarStatus");
        }
    }

    @Override
    public void createReplyAllMail(String mailServerId, Callback2<ReplyMailModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("createReplyAllMail", callback);
        } else {
            notSupportException("Common account createReplyAllMail");
        }
    }

    @Override
    public void createReplyMail(String mailServerId, Callback2<ReplyMailModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("createReplyMail", callback);
        } else {
            notSupportException("Common account createReplyMail");
        }
    }

    @Override
    public void moveMailToNewFolder(final long dstFolderId, Callback2<Callback2.Singleton> callback, final String... mailServerIds) {
        // A null or empty id list succeeds at once on the caller's thread.
        if (mailServerIds == null || mailServerIds.length == 0) {
            if (callback != null) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        final String accountName = this.getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(accountName) {

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                // dstFolderId is a local mailbox id; when no such mailbox exists nothing moves but
                // the callback still gets success.
                final Mailbox dstMailbox = DatasourceManager.getFolderDatasource().queryMailboxById(dstFolderId);
                if (dstMailbox != null) {
                    // The move is recorded in the local store first; the IMAP move command then
                    // sends pending moves for the account.
                    DatasourceManager.getConversationDatasource().moveMailsToFolder(dbAccount.getId(), dbAccount.accountName, dstMailbox.mId, dstMailbox.mServerId, mailServerIds);
                    new MailMoveImapCommand(dbAccount.accountName, dbAccount.getId()).executeCommand();
                }
                result.result = Callback2.Singleton.getInstance();
            }

        }, callback);
    }

    /**
     * The body is fetched from the IMAP server (MailHtmlLoadTask). The callback may be null.
     */
    @Override
    public void loadMailHtmlBodyFromServer(final String mailServerId, final Callback2<String> callback) {
        // The HTML body load runs on a default task runner; MailHtmlLoadTask receives this
        // instance, the callback and the server id.
        TaskRunnerFactory.createDefault().execute(new MailHtmlLoadTask(this, callback, mailServerId));
    }

    @Override
    public void loadMailHtmlBodyFromServer(LoadMailHtmlBodyModel model, Callback2<String> callback) {
        // A null model fails the callback with ILLEGAL_ARGUMENT_ERROR, or is ignored when there is
        // no callback.
        if (model == null) {
            if (callback != null) {
                callback.onException(AlimeiSdkException.buildSdkException(SDKError.ILLEGAL_ARGUMENT_ERROR));
            }
            return;
        }
        // Only mailServerId is used from the model; everything else goes through the same HTML
        // load path.
        loadMailHtmlBodyFromServer(model.mailServerId, callback);
    }

    /**
     * Fetches the body from the IMAP server (MailBodyLoadTask) and delivers the stored detail on the main thread.
     */
    @Override
    public void loadMailBodyFromServer(final String mailServerId, final Callback2<MailDetailModel> callback) {
        // Same runner pattern as the HTML load, with MailBodyLoadTask producing a MailDetailModel.
        TaskRunnerFactory.createDefault().execute(new MailBodyLoadTask(this, callback, mailServerId));
    }

    @Override
    public void approveMailAction(String mailServerId, String actionValue, Callback2<ApproveActionResult> callback) {
        notSupportException("approveMailAction", callback);
    }

    @Override
    public void deleteMailByServerId(Callback2<Callback2.Singleton> callback, final String... mailServerIds) {
        // The base class is called first, then a null or empty id list succeeds at once on the
        // caller's thread.
        super.deleteMailByServerId(callback, mailServerIds);
        if (mailServerIds == null || mailServerIds.length == 0) {
            if (callback != null) {
                callback.onSuccess(Callback2.Singleton.getInstance());
            }
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                // The result is set at the start, so the callback sees success even when the
                // method returns early below.
                result.result = Callback2.Singleton.getInstance();
                // The default target is the account's mailbox of type 6, stored as trashFolder.
                Mailbox trashFolder = DatasourceManager.getFolderDatasource().queryMailboxByType(dbAccount.getId(), 6);
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                List<String> deleteIds = new ArrayList<>(mailServerIds.length);
                List<String> moveIds = new ArrayList<>(mailServerIds.length);
                MailSettings tagSettings = DatasourceManager.getTagDatasource();
                // A stored per-account preference for type 6 can name another mailbox; when it
                // exists and is not empty, the mailbox with that name replaces the default
                // trashFolder.
                boolean hasTrashFolderPreference = tagSettings.hasIntPreference(dbAccount.accountName, 6);
                String aliasTrashFolderId = tagSettings.getPreferenceWithDefault(dbAccount.accountName, 6);
                if (hasTrashFolderPreference && !TextUtils.isEmpty(aliasTrashFolderId)) {
                    trashFolder = DatasourceManager.getFolderDatasource().queryMailboxByName(dbAccount.getId(), aliasTrashFolderId);
                }
                String[] targetIds = null;
                // With no trash mailbox every id is deleted outright, locally and then on the
                // server.
                if (trashFolder == null) {
                    // without a trash folder all mails are deleted directly
                    targetIds = mailServerIds;
                } else {
                    // Maps each mail server id to the folder that currently holds it; when the
                    // lookup returns null, nothing is deleted or moved.
                    final Map<String, FolderModel> serverIdToFolder = mailDataService.getFolders(dbAccount.getId(), mailServerIds);
                    if (serverIdToFolder == null) {
                        return;
                    }
                    Set<String> serverIdKeyset = serverIdToFolder.keySet();
                    for (String serverId : serverIdKeyset) {
                        FolderModel folderModel = serverIdToFolder.get(serverId);
                        // Mails in the outgoing folder are only removed from the local store and
                        // get no IMAP command, as they have not reached the server.
                        if (folderModel.isOutgoingFolder()) {
                            mailDataService.deleteMailsByIds(dbAccount.getId(), dbAccount.accountName, serverId);
                            continue;
                        }
                        // Mails already in drafts, in a trash folder or in the chosen trashFolder
                        // are deleted for good. targetIds is rebuilt from deleteIds after each
                        // add, so it always holds every id collected so far.
                        if (folderModel.isDraftFolder() || folderModel.isTrashFolder() || (folderModel.getId() == trashFolder.mId)) {
                            deleteIds.add(serverId);
                            targetIds = deleteIds.toArray(new String[deleteIds.size()]);
                        } else {
                            moveIds.add(serverId);
                            // Every other mail is moved into trashFolder in the local store;
                            // hasTrashFolderPreference is passed along so the move knows whether
                            // the target came from the preference.
                            mailDataService.forwardMail(dbAccount.getId(), dbAccount.accountName, trashFolder.mId, trashFolder.mServerId, hasTrashFolderPreference, serverId);
                        }
                    }
                }
                // delete the local mails
                if (targetIds != null && targetIds.length > 0) {
                    mailDataService.deleteMailsByIds(dbAccount.getId(), dbAccount.accountName, targetIds);
                    CMailLogger.logMailDebugPair(TAG, "deleteMailByServerId targetIds="+Arrays.toString(targetIds));
                    new MailDeleteImapCommand(dbAccount.accountName, dbAccount.getId()).executeCommand();
                }
                // One IMAP move command is run when at least one mail was moved locally into the
                // trash mailbox, sending those pending moves to the server.
                if (moveIds.size() > 0) {
                    CMailLogger.logMailDebugPair(TAG, "deleteMailByServerId moveServerIds="+moveIds);
                    new MailMoveImapCommand(dbAccount.accountName, dbAccount.getId()).executeCommand();
                }
            }
        }, callback);
    }

    @Override
    public void changeMailReadStatusByTag(String tagValue, boolean read, Callback2<Callback2.Singleton> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("changeMailReadStatusByTag", callback);
        } else {
            notSupportException("changeMailReadStatusByTag");
        }
    }

    @Override
    public void changeMailAllReadStatusByTag(String tagValue, boolean read, Callback2<Callback2.Singleton> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("changeMailReadStatusByTag", callback);
        } else {
            notSupportException("changeMailReadStatusByTag");
        }
    }

    @Override
    public void hasMoreHistoryMails(long folderId, int folderType, Callback2<Boolean> callback) {
        super.hasMoreHistoryMails(folderId, folderType, callback);
    }

    /**
     * Posts the runnable to the main thread via MainHandler; the history-load callbacks use this
     * so listeners are always called on the UI thread.
     */
    final void runOnUiThread(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }

    /**
     * When a preference already exists for the account, the cached answer is returned
     * synchronously on the caller's thread. Otherwise the account is probed on a worker thread and
     * the decision is stored through setCopySendMailResult, so later calls and the send paths
     * reuse it.
     */
    @Override
    public void autoSetCopySendMail2SentFolder(Callback2<Boolean> callback) {
        MailSettings mailSettings = DatasourceManager.getTagDatasource();
        // The account name is the preference key, the same one the send methods read before
        // building their commands.
        if (mailSettings.containsPreference(getAccountName())) {
            mCopySendMail2SentFolder = mailSettings.getBooleanPreference(getAccountName());
            CMailLogger.logInfoTagged(TAG, "copy sent mail has set, current value = " + mCopySendMail2SentFolder);
            if (callback != null) {
                callback.onSuccess(mCopySendMail2SentFolder);
            }
        } else {
            final String accountName = this.getAccountName();
            executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
                @Override
                public void handleExecuteResult(ApiResult result, UserAccountModel dbAccount) {
                    // Stays false only when the server probe decides; the domain check below sets
                    // it to true and back to false on a match.
                    boolean needCopySendMail = false;
                    try {
                        // A CommonAccount is rebuilt from the stored incoming and SMTP settings so
                        // the server can be contacted without the running session.
                        CommonAccount account = new CommonAccount(dbAccount.accountName, dbAccount.getLoginUserName(),
                                dbAccount.incomingPassword, dbAccount.incomingServer, dbAccount.incomingPort, dbAccount.incomingSsl);
                        account.setSmtp(dbAccount.smtpPassword, dbAccount.smtpServer, dbAccount.smtpPort, dbAccount.smtpSecurityType);
                        // A stored OAuth token switches the probe to SASL with that token instead
                        // of password login.
                        if (!TextUtils.isEmpty(dbAccount.oauthToken)) {
                            account.setEnableSasl(true);
                            account.setOauthToken(dbAccount.oauthToken);
                        }
                        // checkAccount contacts the server; a null account skips the folder-name
                        // test and falls through to the domain check.
                        Account emailaccount = CommonEmailSdk.getCommonEmailAPI().checkAccount(CommonEmailSdk.app,account);
                        if (emailaccount != null) {
                            MailStore mailStore = emailaccount.getMailStore(false);
                            if (mailStore instanceof ImapStore) {
                                MailFolderNames folderNames = ((ImapStore) mailStore).getFolderNames();
                                if (folderNames != null) {
                                    // The folder ID reported by the IMAP store's folder names
                                    // decides first: for values 4, 1 or 8 the result is fixed to
                                    // false, stored, and the method returns without the domain
                                    // check.
                                    int folderType = folderNames.getFolderId();
                                    // for these values sent mails are not copied to the Sent folder
                                    if (folderType == 4 || folderType == 1 || folderType == 8) {
                                        setCopySendMailResult(result, dbAccount, false);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        CMailLogger.logErrorThrowable(TAG, e);
                    }

                    // Fallback rule: copying is needed unless the incoming server name contains
                    // one of the listed domains. For example "imap.example.org" matches none and
                    // yields true, while a server name containing a listed domain yields false.
                    String incomingServer = dbAccount.incomingServer;
                    if (!TextUtils.isEmpty(incomingServer)) {
                        CMailLogger.logInfoTagged(TAG, "auto set copy sent mail, check incomming server:" + incomingServer);
                        final String[] supportCopySentMails = mSupportCopySentMails;
                        needCopySendMail = true;
                        final int count = supportCopySentMails.length;
                        for (int i = 0; i < count; i++) {
                            String mailSuffix = supportCopySentMails[i];
                            // contains is a plain substring test, so a listed domain anywhere in
                            // the server name counts as a match.
                            if (incomingServer.contains(mailSuffix)) {
                                needCopySendMail = false;
                                break;
                            }
                        }

                        setCopySendMailResult(result, dbAccount, needCopySendMail);
                    } else {
                        // With no incoming server the answer is false but nothing is stored, so
                        // the next call probes again.
                        result.result = false;
                    }
                }
            }, callback);
        }
    }

    /**
     * Keeps the decision in memory, persists it under the account name, and reports it. When the
     * account has no mailbox of type 5, the int preference for 5 is also written as false.
     */
    private void setCopySendMailResult(ApiResult result, UserAccountModel dbAccount, boolean needCopySendMail) {
        mCopySendMail2SentFolder = needCopySendMail;
        MailSettings mailSettings = DatasourceManager.getTagDatasource();
        mailSettings.updateBooleanPreference(getAccountName(), needCopySendMail);
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxByType(dbAccount.getId(), 5);
        if (mailbox == null) {
            mailSettings.updateIntPreference(getAccountName(), 5, false);
        }
        result.result = needCopySendMail;
    }

    /**
     * Server search and the attachment searches below follow the GrayConfig not-supported pattern,
     * so callers get the not-supported error only when the switch is on.
     */
    @Override
    public void searchMailFromServer(String keyword, int containsAttachmentType, int range, int limit, Callback2<MailSearchResultModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("searchMailFromServer", callback);
        } else {
            notSupportException("searchMailFromServer");
        }
    }

    @Override
    public void searchMailFromServerByFilter(String keyword, SearchMailFilter filter, int range, int limit, Callback2<MailSearchResultModel> callback) {
        // When the switch is off, the name passed to the log-only variant is what appears in the
        // printed stack trace.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("searchMailFromServerByFilter", callback);
        } else {
            notSupportException("searchAttachmentFromServer");
        }
    }

    @Override
    public void searchAttachmentFromServer(String keyword, int range, int limit, Callback2<MailAttachmentSearchResultModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("searchAttachmentFromServer", callback);
        } else {
            notSupportException("searchAttachmentFromServer");
        }
    }

    @Override
    public void searchAttachmentFromServerByFilter(String keyword, SearchMailFilter filter, int range, int limit, Callback2<MailAttachmentSearchResultModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("searchAttachmentFromServerByFilter", callback);
        } else {
            notSupportException("searchAttachmentFromServerByFilter");
        }
    }
}
