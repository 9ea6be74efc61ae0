/*
 * Carries out mail operations for one account, mostly by wrapping work in an AccountCheckRunnable
 * and handing it, with the caller's Callback2, to executeInAnAsyncTask. Inside handleExecuteResult
 * the work reads or writes local rows through the conversation, folder, attachment and certificate
 * datasources of DatasourceManager. It calls a remote service from AlimeiResfulApi and starts task
 * commands that push local changes for reading, favoriting, moving, deleting, sending and syncing.
 * Each RpcCallback records its outcome in the runnable's ApiResult, as either result or exception.
 * The nested MailApiImpl$7 and MailApiImpl$8 runnables, with their RpcCallback partners, sync one
 * folder with syncMail and answer either with the folder's stored snippets or with the
 * MailGroupModel built from the sync. Many methods first ask AndroidInstantRuntime.support about
 * their id string; on true they pass this and their arguments to the IpChange dispatcher and skip
 * their own body.
 */
package com.alibaba.alimei.sdk.api.impl;
import app.account.api.Callback2;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.RpcCallbackAdapter;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.ApproveActionResult;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.ResultCallback;

import mail.datasource.AttachmentDatasourceImpl;
import mail.datasource.MessageDatasource;

import app.log3.CMailLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.util6.FolderTypeConverter;

import com.alibaba.alimei.restfulapi.data.ReplyMailResult;
import com.alibaba.alimei.restfulapi.response.data.SpamRecallResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfos;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EmailInfosModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.ReplyMailModel;
import com.alibaba.alimei.sdk.model.SpamRecallModel;
import com.alibaba.alimei.sdk.task.download.cmmd.DownloadMailDetailCommand;
import com.alibaba.alimei.sdk.task.update.command.ChangeAllReadStatusCommand;
import com.alibaba.alimei.sdk.task.update.command.ChangeFavoriteFlagCommand;
import com.alibaba.alimei.sdk.task.update.command.ChangeMailTagAllReadStatusCommand;
import com.alibaba.alimei.sdk.task.update.command.ChangeReadStatusCommand;
import app.account4.MailFacade;
import app.util6.EmailDataFormat;
import app.util6.MailModelConverter;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.restfulapi.v2.service.RpcDentryService;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.task.update.command.MailDeleteCommand;
import com.alibaba.alimei.sdk.task.update.command.MailMoveCommand;
import app.log3.StackTraceFormatter;
import app.util6.GrayConfig;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.model.LoadSearchMailModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import app.mail.api.FolderDatasource;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.response.data.AttachmentVirusScanResult;
import com.alibaba.alimei.restfulapi.response.data.ReportResult;
import com.alibaba.alimei.restfulapi.response.data.attachment.VirusItem;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.model.AttachmentVirusModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.task.update.command.SingleDraftTaskCommand;
import com.alibaba.alimei.restfulapi.data.MailSearchItem;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.sdk.model.EmailInfoModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.SearchEmailInfoModel;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.model.LoadMailHtmlBodyModel;
import com.alibaba.alimei.sdk.task.cmmd.MailPreviewDocCommand;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailByTagTaskCommnad;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailsTaskCommnad;
import com.alibaba.alimei.sdk.task.update.command.SingleMailSendTaskCommand;
import app.debug.AlarmUtils;
import app.log3.StringConcat;
import app.util6.MailDetailFactory;
import android.content.Context;
import android.net.Uri;
import com.alibaba.alimei.sdk.task.cmmd.SyncMultipleMailsTaskCommand;
import java.util.Arrays;

/**
 * Mail API calls run as account-checked async tasks. Each remote callback writes into the shared
 * ApiResult, setting result on success and exception on network or service errors.
 *
 * Mail operations for one account. Each public method runs its work through executeInAnAsyncTask
 * with an AccountCheckRunnable built for getAccountName(). The runnable's ApiResult is filled in,
 * and the caller's callback is handed over alongside it.
 *
 * Each async method runs its work in an AccountCheckRunnable through executeInAnAsyncTask.
 * Outcomes are reported through ApiResult.result or ApiResult.exception, which is delivered to the
 * given ResultCallback.
 *
 * Mail API calls. Each public method does its work in an AccountCheckRunnable passed to
 * executeInAnAsyncTask. handleExecuteResult fills result.result or result.exception, and the
 * callback reports that result.
 *
 * Server-side mail and attachment search, plus alias lookup for addresses. Each call runs in an
 * async task scoped to the current account, and results reach the caller through the given
 * callback.
 *
 * Per-account mail API. Most overrides forward to BaseMailApiImpl unchanged. This class adds its
 * own logic for loading a mail body from the server and for starting new and history syncs.
 */
public class MailApiImpl extends BaseMailApiImpl {
    /**
     * Static hook consulted at the top of most methods and inner callbacks. When
     * AndroidInstantRuntime.support accepts it for the method's id string, the method calls
     * ipc$dispatch with this and its arguments and then returns without running the rest of its
     * body.
     */
    private static transient IpChange $ipChange;
    private static final String TAG = "MailApiImpl ";

    /**
     * Guards the vararg id arrays of the change, delete and move methods. It rejects a null or
     * zero-length array with IllegalArgumentException on the caller's thread, before any task is
     * queued, so the serverIds[0] reads in the log lines that follow find an element. It does not
     * look at the elements, so an array holding a null or empty string passes.
     */
    private void checkArguments(String... mailServerIds) {
        IpChange ipChange = $ipChange;
        // On a dispatch the validation below is skipped as well, so the thrown exception only
        // comes from the branch that follows.
        if (AndroidInstantRuntime.support(ipChange, "709960194")) {
            ipChange.ipc$dispatch("709960194", new Object[]{this, mailServerIds});
        } else if (mailServerIds == null || mailServerIds.length == 0) {
            throw new IllegalArgumentException("Invalid argument, mailServerIds cannot be empty!!!");
        }
    }

    /**
     * Server fallback for an attachment that is not found locally. It fetches the whole mail
     * detail for mailServerId and returns, as an AttachmentModel, the attachment whose id equals
     * attachmentId. When nothing matches, convertSuccess returns null, so the caller's callback is
     * meant to see a null model rather than an exception. Network or service failures are left to
     * RpcCallbackAdapter, which is built around the same apiResult.
     */
    private void getAttachmentFromDetail(String mailServerId, String attachmentId, Callback2<AttachmentModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1468322868")) {
            ipChange.ipc$dispatch("-1468322868", new Object[]{this, mailServerId, attachmentId, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<AttachmentModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "7879691")) {
                        ipChange.ipc$dispatch("7879691", new Object[]{this, apiResult, account});
                        return;
                    }
                    // RpcCallbackAdapter is given apiResult when it is built. Only convertSuccess
                    // is overridden here, turning the Mail answer into the single attachment model
                    // or null.
                    RpcCallbackAdapter attachmentCallback = new RpcCallbackAdapter<Mail>(apiResult) {
                        private static transient IpChange $ipChange;

                        @Override
                        @Nullable
                        public Object convertSuccess(Mail mail) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1500397161")) {
                                return ipChange.ipc$dispatch("1500397161", new Object[]{this, mail});
                            } else if (!(mail == null || mail.getAttachList() == null)) {
                                for (Attach attach : mail.getAttachList()) {
                                    // The first attachment whose id equals attachmentId wins, and
                                    // the loop returns at once. Null entries are skipped, and a
                                    // null attachmentId never matches, so a null attachmentId
                                    // gives null even when attachments exist.
                                    if (!(attachmentId == null || attach == null || !attachmentId.equals(attach.id))) {
                                        // Converts in two steps, Attach to stored-attachment form
                                        // and then to AttachmentModel, so the result has the same
                                        // shape as a locally queried attachment. The -1L, -1L and
                                        // 0 are passed to fromAttach as given.
                                        return AttachmentDatasourceImpl.toModel(AttachmentDatasourceImpl.fromAttach(-1L, -1L, attach, 0));
                                    }
                                }
                            }
                            return null;
                        }
                    };
                    // This overload of fetchMailDetail takes only the id and the adapter. The
                    // attachment list of the returned Mail is what convertSuccess scans.
                    AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(mailServerId, attachmentCallback);
                }
            }, callback);
        }
    }

    /**
     * Groups snippets by folderId into the map layout that MailGroupModel's added, changed and
     * deleted setters take. A null or empty list returns null, not an empty map, and
     * notifyGroupMails relies on that to leave a group slot unset. Example: snippets in folders 3,
     * 5, 3 give {3: [first, third], 5: [second]}; each list keeps input order.
     */
    private Map<Long, List<MailSnippetModel>> getMailsMap(List<MailSnippetModel> mailList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1486232335")) {
            return (Map) ipChange.ipc$dispatch("1486232335", new Object[]{this, mailList});
        } else if (mailList == null || mailList.isEmpty()) {
            return null;
        } else {
            Map<Long, List<MailSnippetModel>> changedMailGroups = new HashMap<>();
            for (MailSnippetModel mailModel : mailList) {
                // The primitive folderId is boxed with Long.valueOf for both get and put. Equal
                // ids therefore land in the same list even when the Long instances differ.
                List<MailSnippetModel> singleFolderChangedMails = changedMailGroups.get(Long.valueOf(mailModel.folderId));
                if (singleFolderChangedMails == null) {
                    singleFolderChangedMails = new ArrayList<>();
                    changedMailGroups.put(Long.valueOf(mailModel.folderId), singleFolderChangedMails);
                }
                singleFolderChangedMails.add(mailModel);
            }
            return changedMailGroups;
        }
    }

    /**
     * Asks the server search for mails carrying tag between startTime and endTime, with the page
     * size from DefaultConfig, and stores any found mails locally through searchMailsRemote. It
     * has no runnable of its own. It writes into the apiResult of the task that called it, so the
     * outcome reaches that task's callback, the one given to loadMailHistoryByTag. accountName and
     * accountId are used for the request and the local store.
     */
    private void loadHistoryMailsByTagFromServer(final String accountName, final long accountId, final ApiResult apiResult, final String tag, long startTime, long endTime, Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1194492813")) {
            ipChange.ipc$dispatch("1194492813", new Object[]{this, accountName, Long.valueOf(accountId), apiResult, tag, Long.valueOf(startTime), Long.valueOf(endTime), callback});
            return;
        }
        RpcCallback<SearchMailResult> searchCallback = new RpcCallback<SearchMailResult>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(SearchMailResult searchResult) {
                int i = 0;
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1153960838")) {
                    ipChange.ipc$dispatch("1153960838", new Object[]{this, searchResult});
                    return;
                }
                // The hook runs before the null check, so handleMailSearchResult also receives a
                // null result. The account model is fetched again by accountId from the framework
                // data store rather than passed in.
                MailApiImpl.this.handleMailSearchResult(FrameworkFacade.getDataStore().getAccountById(accountId), searchResult);
                // A non-empty mail list is written locally. A null result or an empty list only
                // logs, yet apiResult.result is still set to the search result below, which may be
                // null.
                if (searchResult != null) {
                    if (searchResult.getMailList() != null) {
                        i = searchResult.getMailList().size();
                    }
                    CMailLogger.logErrorTagged("MailApiImpl ", "loadHistoryMailsByTagFromServer tag: " + tag + ", result size: " + i);
                    // searchMailsRemote is skipped for zero results, so an empty page leaves local
                    // data untouched.
                    if (i > 0) {
                        DatasourceManager.getConversationDatasource().searchMailsRemote(accountId, accountName, tag, searchResult);
                    }
                } else {
                    CMailLogger.logErrorTagged("MailApiImpl ", "loadHistoryMailsByTagFromServer error for result is null, tag: " + tag);
                }
                apiResult.result = searchResult;
            }

            @Override
            public void onNetworkException(NetworkException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1843655332")) {
                    ipChange.ipc$dispatch("1843655332", new Object[]{this, e});
                    return;
                }
                // Each exception path sets apiResult.exception and leaves result unset. The logged
                // exception is a second one built from the same cause.
                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "loadMailHistoryByTag onNetworkException tag: " + tag, AlimeiSdkException.buildSdkException(e));
            }

            @Override
            public void onServiceException(ServiceException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-475414542")) {
                    ipChange.ipc$dispatch("-475414542", new Object[]{this, e});
                    return;
                }
                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "loadMailHistoryByTag onServiceException tag: " + tag, AlimeiSdkException.buildSdkException(e));
            }

            @Override
            public void onPostExecute(SearchMailResult mailSearchResult) {
                // Only the dispatch check runs here; nothing else happens after execution.
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1833134484")) {
                    ipChange.ipc$dispatch("1833134484", new Object[]{this, mailSearchResult});
                }
            }

            @Override
            public void onPreExecute(String requestUrl, Map headerMap) throws IOException {
                // Request preparation is delegated to RpcCallbackHelper.handlePreExecute with the
                // URL and header map, as in the other RPC callbacks of this class.
                RpcCallbackHelper.handlePreExecute(this, requestUrl, headerMap);
            }
        };
        // The page size comes from MailSyncConfig.DefaultConfig, the same window that the history
        // and refresh paths use, so the paging of tag history matches folder history.
        int windowSize = MailSyncConfig.DefaultConfig.getWindowSize();
        // searchMail positional arguments are null keyword, 0, windowSize, 0, tag, 1, startTime
        // and endTime. queryMailByTagFromServer makes the same call, so a change to one should be
        // matched in the other.
        AlimeiResfulApi.getMailService(accountName, false).searchMail(null, 0, windowSize, 0, tag, 1, startTime, endTime, searchCallback);
    }

    /**
     * Loads older mails of one folder into the given apiResult. For folder types that
     * isSyncableFolderType accepts, it answers from local snippets and result becomes that List.
     * Other types go to the server with syncMoreMails, and result becomes Boolean.TRUE only when
     * the returned page added mails. An empty or null page gives FALSE. The callback parameter is
     * passed in by loadHistoryMails.
     */
    private void loadHistoryMailsFromServer(final ApiResult apiResult, final UserAccountModel account, final long folderId, int folderType, Callback2<Boolean> callback) {
        int i = 0;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "96554731")) {
            ipChange.ipc$dispatch("96554731", new Object[]{this, apiResult, account, Long.valueOf(folderId), Integer.valueOf(folderType), callback});
        } else if (FolderTypeConverter.isSyncableFolderType(folderType)) {
            // null is passed as the third argument. The returned list, possibly null, becomes the
            // result unchanged, and only its size is logged.
            List<MailSnippetModel> list = DatasourceManager.getConversationDatasource().getMailSnippetsByFolder(account.getId(), folderId, null);
            apiResult.result = list;
            StringBuilder append = new StringBuilder().append("MailApiImpl loadHistoryMails syncMoreMails: data size=");
            if (list != null) {
                i = list.size();
            }
            CMailLogger.logVerbose(append.append(i).toString());
        } else {
            // syncType is the folder type translated for the sync service. It is also the input to
            // getSyncSupport at the call below, so both request fields derive from folderType.
            final int syncType = FolderTypeConverter.toSyncFolderType(folderType);
            // Reads only the columns the request needs: account key, row id, server id, sync key
            // and the oldest server id already known.
            Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
            select.addColumns("accountKey", "_id", "serverId", "syncKey", "messageOldestServerId");
            select.where("_id=?", new Object[]{Long.valueOf(folderId)});
            // Looks up the single Mailbox row whose _id equals folderId. Its fields feed the
            // request and the fallback lookup of the oldest id.
            final Mailbox mailbox = (Mailbox) select.executeSingle();
            CMailLogger.logVerbose("MailApiImpl loadHistoryMailsFromServer");
            RpcCallback<SyncMailResult> syncCallback = new RpcCallback<SyncMailResult>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(SyncMailResult result) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1681114210")) {
                        ipChange.ipc$dispatch("-1681114210", new Object[]{this, result});
                        return;
                    }
                    // A null sync answer reports FALSE, as if nothing older exists, instead of
                    // setting an exception.
                    if (result == null) {
                        apiResult.result = Boolean.FALSE;
                    } else {
                        // The hook sees the raw SyncMailResult before anything is stored. In this
                        // class it only performs the dispatch check, so subclasses are where it
                        // can act.
                        MailApiImpl.this.onHandleMailSyncResultBefore(account, result);
                        MailDataService mailDataSource = DatasourceManager.getConversationDatasource();
                        CMailLogger.logVerbose("loadHistoryMails count: " + result.getCount() + ", next OldestItemId: " + result.getOldestItemId());
                        // Stores the page into folderId. In the multi-folder version the positions
                        // around the result are named isUpdate, isDeletes, appendOnly and
                        // isLoadMore. Here they are false, false, result, true, false, false, 0,
                        // and MailApiImpl.this is handed over last.
                        mailDataSource.syncMailGroup(account.getId(), account.accountName, folderId, false, false, result, true, false, false, 0, MailApiImpl.this);
                        List<Mail> addedMail = result.getAddedMails();
                        // TRUE means at least one added mail arrived in this page. FALSE tells the
                        // caller that this request brought nothing new for the folder.
                        if (addedMail == null || addedMail.isEmpty()) {
                            apiResult.result = Boolean.FALSE;
                        } else {
                            apiResult.result = Boolean.TRUE;
                        }
                    }
                }

                @Override
                public void onNetworkException(NetworkException networkException) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-533483803")) {
                        ipChange.ipc$dispatch("-533483803", new Object[]{this, networkException});
                        return;
                    }
                    // The SDK exception is built once and stored. The log line concatenates its
                    // toString, so no stack trace is written.
                    apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                    CMailLogger.logVerbose("MailApiImpl " + "loadHistoryMails:" + apiResult.exception);
                }

                @Override
                public void onServiceException(ServiceException serviceException) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1442413619")) {
                        ipChange.ipc$dispatch("1442413619", new Object[]{this, serviceException});
                        return;
                    }
                    apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    CMailLogger.logVerbose("MailApiImpl " + "loadHistoryMails:" + apiResult.exception);
                }

                @Override
                public void onPostExecute(SyncMailResult syncMailResult) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1395358676")) {
                        ipChange.ipc$dispatch("-1395358676", new Object[]{this, syncMailResult});
                    }
                }

                @Override
                public void onPreExecute(String requestUrl, Map headerMap) throws IOException {
                    RpcCallbackHelper.handlePreExecute(this, requestUrl, headerMap);
                }
            };
            // The mail service is taken for this instance's account name, not from
            // account.accountName, and the second argument is false, as everywhere in this class.
            RpcMailService mailService = AlimeiResfulApi.getMailService(getAccountName(), false);
            int windowSize = MailSyncConfig.DefaultConfig.getWindowSize();
            int support = MailSyncConfig.DefaultConfig.getSupportType();
            int summarySize = MailSyncConfig.DefaultConfig.getSummarySize();
            // With no stored oldest server id, the server id of the message that getMessage
            // returns for the mailbox's account key and row id is used instead. If getMessage
            // finds nothing, the empty value is sent unchanged.
            if (TextUtils.isEmpty(mailbox.mMessageOldesetServerId)) {
                Message message = DatasourceManager.getConversationDatasource().getMessage(mailbox.mAccountKey, mailbox.mId);
                if (message != null) {
                    mailbox.mMessageOldesetServerId = message.mServerId;
                }
            }
            CMailLogger.logVerbose("MailApiImpl loadHistoryMails syncMoreMails: windowSize=" + windowSize + " support=" + support + " summarySize=" + summarySize);
            // One request for the next page of the folder, anchored at mMessageOldesetServerId. It
            // uses window size, support type and summary size from DefaultConfig and the support
            // flag for syncType, and answers through syncCallback.
            mailService.syncMoreMails(mailbox.mServerId, syncType, mailbox.mMessageOldesetServerId, windowSize, support, summarySize, FolderTypeConverter.getSyncSupport(syncType), syncCallback);
        }
    }

    /**
     * Batch form of the history load. It keeps only folders whose type isSyncableFolderType
     * rejects, builds parallel request arrays and makes one syncMultipleMoreMails call. result
     * becomes TRUE if any folder's page added mails. folderTypeList is read with folderIdList's
     * indices, so it must be at least as long as folderIdList.
     */
    private void loadMultipleHistoryMailsFromServer(final ApiResult apiResult, final UserAccountModel account, long[] folderIdList, int[] folderTypeList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "233987564")) {
            ipChange.ipc$dispatch("233987564", new Object[]{this, apiResult, account, folderIdList, folderTypeList});
            return;
        }
        int syncFolderCount = 0;
        // Null or empty arrays report FALSE at once, with no database read or request.
        if (folderIdList == null || folderIdList.length <= 0 || folderTypeList == null || folderTypeList.length <= 0) {
            apiResult.result = Boolean.FALSE;
            return;
        }
        int folderCount = folderIdList.length;
        final List<Long> syncFolderIds = new ArrayList<>(folderCount);
        List<Integer> syncFolderTypes = new ArrayList<>(folderCount);
        // Mirrors the single-folder path: only types that isSyncableFolderType rejects are sent to
        // the server. Example: ids {10, 11, 12} where only 11's type is syncable give
        // syncFolderIds {10, 12}, types in the same order, and syncFolderCount 2.
        for (int i = 0; i < folderCount; i++) {
            if (!FolderTypeConverter.isSyncableFolderType(folderTypeList[i])) {
                syncFolderCount++;
                syncFolderIds.add(Long.valueOf(folderIdList[i]));
                syncFolderTypes.add(Integer.valueOf(folderTypeList[i]));
            }
        }
        // If no folder remains, the types are logged and the method returns without setting result
        // or exception. The task then reports neither a value nor an error.
        if (syncFolderCount <= 0) {
            StringBuilder errorLogs = new StringBuilder();
            errorLogs.append("MailApiImpl ");
            errorLogs.append(", can not load history mails for folderTypes = ");
            for (int i = 0; i < folderCount; i++) {
                errorLogs.append(folderTypeList[i]);
                errorLogs.append(", ");
            }
            // Removes the ", " written after the last type. folderCount is at least 1 on this
            // path, so lastIndexOf finds a separator. Example: types 3 and 5 log "…folderTypes =
            // 3, 5".
            errorLogs.delete(errorLogs.lastIndexOf(", "), errorLogs.length());
            CMailLogger.logError(errorLogs.toString());
            return;
        }
        // Only the folders collected above are requested from the server
        Mailbox[] mailboxes = new Mailbox[syncFolderCount];
        // The parallel arrays are sized by syncFolderCount. Index i in each array describes
        // syncFolderIds.get(i) and syncFolderTypes.get(i).
        int[] syncTypes = new int[mailboxes.length];
        String[] serverIds = new String[mailboxes.length];
        String[] oldestServerIds = new String[mailboxes.length];
        Boolean[] supports = new Boolean[mailboxes.length];
        for (int i = 0; i < mailboxes.length; i++) {
            syncTypes[i] = FolderTypeConverter.toSyncFolderType(syncFolderTypes.get(i).intValue());
            // The support flag is derived from the translated sync type, as in the single-folder
            // path.
            supports[i] = FolderTypeConverter.getSyncSupport(syncTypes[i]);
            Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
            select.addColumns("_id", "accountKey", "serverId", "syncKey", "messageOldestServerId");
            select.where("_id=?", new Object[]{syncFolderIds.get(i)});
            // One Select per kept folder. The row's server id is copied into serverIds, and its
            // stored oldest id is the starting value for oldestServerIds.
            Mailbox mailbox = (Mailbox) select.executeSingle();
            mailboxes[i] = mailbox;
            serverIds[i] = mailbox.mServerId;
            oldestServerIds[i] = mailbox.mMessageOldesetServerId;
            // Same fallback as the single-folder path. The substitute server id is written only
            // into the request array, not into the Mailbox object.
            if (TextUtils.isEmpty(oldestServerIds[i])) {
                Message message = DatasourceManager.getConversationDatasource().getMessage(mailbox.mAccountKey, mailbox.mId);
                if (message != null) {
                    oldestServerIds[i] = message.mServerId;
                }
            }
        }
        RpcCallback<SyncMailResult[]> syncCallback = new RpcCallback<SyncMailResult[]>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(SyncMailResult[] results) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-421720167")) {
                    ipChange.ipc$dispatch("-421720167", new Object[]{this, results});
                    return;
                }
                // The array overload of the hook sees every folder's result before anything is
                // stored.
                MailApiImpl.this.onHandleMailSyncResultBefore(account, results);
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                // Flag arrays are sized by the server's results. folderIds[i] is taken from
                // syncFolderIds at the same index, so the results must come back in request order
                // and be no longer than syncFolderIds, or get(i) fails.
                boolean[] isLoadMore = new boolean[results.length];
                boolean[] appendOnly = new boolean[results.length];
                boolean[] isDeletes = new boolean[results.length];
                boolean[] isUpdate = new boolean[results.length];
                long[] folderIds = new long[results.length];
                boolean hasAddAction = false;
                for (int i = 0; i < results.length; i++) {
                    // Each folder is stored as an appending load-more page, never as an update or
                    // a delete, matching the single-folder history call.
                    appendOnly[i] = true;
                    folderIds[i] = syncFolderIds.get(i).longValue();
                    isLoadMore[i] = true;
                    isDeletes[i] = false;
                    isUpdate[i] = false;
                    // The try block guards only the logging and the hasAddAction check. A
                    // Throwable there is logged, the flags for that index are already set, and the
                    // store step below still runs.
                    try {
                        if (results[i] != null) {
                            List<Mail> addedMails = results[i].getAddedMails();
                            if (addedMails != null) {
                                if (addedMails.size() > 0) {
                                    hasAddAction = true;
                                }
                                CMailLogger.logErrorTagged("MailApiImpl ", "loadMultipleHistoryMails added count = " + addedMails.size());
                            }
                        } else {
                            CMailLogger.logErrorTagged("MailApiImpl ", "loadMultipleHistoryMails results contains null ~! results[" + i + "]");
                        }
                    } catch (Throwable t) {
                        // fillInStackTrace records the current stack into the caught Throwable
                        // before it is logged.
                        t.fillInStackTrace();
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "loadMultipleHistoryMails print logs error", t);
                    }
                }
                // One syncMailGroups call stores every folder's page together, after the loop.
                mailDataService.syncMailGroups(account.getId(), account.accountName, folderIds, isUpdate, isDeletes, results, appendOnly, isLoadMore, false, 0, MailApiImpl.this);
                // hasAddAction is true when at least one non-null result had a non-empty added
                // list. Null results count as no additions.
                apiResult.result = hasAddAction;
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1033274147")) {
                    ipChange.ipc$dispatch("1033274147", new Object[]{this, networkException});
                    return;
                }
                apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                CMailLogger.logError("MailApiImpl loadMultipleHistoryMails:" + apiResult.exception);
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1285795727")) {
                    ipChange.ipc$dispatch("-1285795727", new Object[]{this, serviceException});
                    return;
                }
                apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                CMailLogger.logError("MailApiImpl loadMultipleHistoryMails:" + apiResult.exception);
            }

            @Override
            public void onPostExecute(SyncMailResult[] results) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-612562485")) {
                    ipChange.ipc$dispatch("-612562485", new Object[]{this, results});
                }
            }

            @Override
            public void onPreExecute(String requestUrl, Map headerMap) throws IOException {
                RpcCallbackHelper.handlePreExecute(this, requestUrl, headerMap);
            }
        };
        RpcMailService rpcMailService = AlimeiResfulApi.getMailService(getAccountName(), false);
        int windowSize = MailSyncConfig.DefaultConfig.getWindowSize();
        int support = MailSyncConfig.DefaultConfig.getSupportType();
        int summarySize = MailSyncConfig.DefaultConfig.getSummarySize();
        // Request arrays, in the same order, plus the shared DefaultConfig sizes go out in one
        // batch call answered by syncCallback.
        rpcMailService.syncMultipleMoreMails(serverIds, syncTypes, oldestServerIds, windowSize, support, summarySize, supports, syncCallback);
    }

    /**
     * Broadcasts mails found locally so listeners can show them without a server round trip. It
     * builds a MailGroupModel for this account, passing the constant -9 as the third argument.
     * Each of the three lists is turned into a per-folder map by getMailsMap, and null or empty
     * lists leave their slot null. The history loaders pass only the added list.
     */
    private void notifyGroupMails(long accountId, List<MailSnippetModel> addMails, List<MailSnippetModel> updateMails, List<MailSnippetModel> deleteMails) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1401792494")) {
            ipChange.ipc$dispatch("-1401792494", new Object[]{this, Long.valueOf(accountId), addMails, updateMails, deleteMails});
            return;
        }
        MailGroupModel mailGroup = new MailGroupModel(accountId, getAccountName(), -9);
        mailGroup.setAddedMails(getMailsMap(addMails));
        mailGroup.setChangedMails(getMailsMap(updateMails));
        mailGroup.setDeletedMails(getMailsMap(deleteMails));
        // A group with nothing to announce is not sent, for example when all three lists were null
        // or empty.
        if (!mailGroup.isEmpty()) {
            DatasourceManager.getInstance().notifyMailChanged(mailGroup);
        }
    }

    @Override
    public void approveMailAction(String mailId, String action, Callback2<ApproveActionResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1975327910")) {
            ipChange.ipc$dispatch("1975327910", new Object[]{this, mailId, action, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ApproveActionResult>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "438796492")) {
                    ipChange.ipc$dispatch("438796492", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<ApproveActionResult> approveCallback = new RpcCallback<ApproveActionResult>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(ApproveActionResult result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "2035673413")) {
                            ipChange.ipc$dispatch("2035673413", new Object[]{this, result});
                            return;
                        }
                        apiResult.result = result;
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-12730117")) {
                            ipChange.ipc$dispatch("-12730117", new Object[]{this, networkException});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                    }

                    @Override
                    public void onPostExecute(ApproveActionResult result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "2122597623")) {
                            ipChange.ipc$dispatch("2122597623", new Object[]{this, result});
                        }
                    }

                    @Override
                    public void onPreExecute(String requestUrl, Map headerMap) throws IOException {
                        RpcCallbackHelper.handlePreExecute(this, requestUrl, headerMap);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1963167305")) {
                            ipChange.ipc$dispatch("1963167305", new Object[]{this, serviceException});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    }
                };
                // The service is fetched for getAccountName(), the same account the runnable
                // checked.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .approveMailAction(mailId, action, approveCallback);
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelAutoDownloadMailDetailTask() {
        // Builds a new DownloadMailDetailCommand for the account only to call cancelCommand on it.
        // startAutoDownloadMailDetailTask builds one the same way and executes it.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "158554573")) {
            ipChange.ipc$dispatch("158554573", new Object[]{this});
            return;
        }
        new DownloadMailDetailCommand(getAccountName()).cancelCommand();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailReadStatus(final boolean isRead, final Callback2<ResultCallback.Singleton> callback,
                                     final String... serverIds) {
        // The base implementation runs first. Then the ids are validated, so an empty array
        // reaches BaseMailApiImpl before this method throws. The queued task writes the read flag
        // locally and starts ChangeReadStatusCommand.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1316779686")) {
            ipChange.ipc$dispatch("-1316779686", new Object[]{this, Boolean.valueOf(isRead), callback, serverIds});
            return;
        }
        super.changeMailReadStatus(isRead, callback, serverIds);

        checkArguments(serverIds);

        CMailLogger.logMailDebugPair("MailApiImpl ", StringUtils.getAppendString("[changeMailReadStatus] accountName: ", getAccountName(),
                ", mailServerIds len: ", serverIds.length + ", index0: ", serverIds[0]));

        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1821521288")) {
                    ipChange.ipc$dispatch("1821521288", new Object[]{this, result, user});
                    return;
                }

                // The local change is written before the command starts. ChangeReadStatusCommand
                // is built from only the account name and id, without the server ids, so what it
                // pushes comes from what the datasource recorded.
                DatasourceManager.getConversationDatasource().changeMailReadStatus(user.getId(), MailApiImpl.this.getAccountName(),
                        isRead, serverIds);

                CMailLogger.logMailDebugPair("MailApiImpl ", StringUtils.getAppendString("[changeMailReadStatus] accountName: ", user.accountName,
                        ", start ChangeReadStatusCommand"));

                // executeCommand is called inside the task body, so the command starts on the
                // task's thread after the local write has returned.
                new ChangeReadStatusCommand(user.accountName, user.getId())
                        .executeCommand();

                // ResultCallback.Singleton stands in for "no value" on operations that only report
                // completion.
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailReadStatusByTag(String tagName, final boolean isRead,
                                          Callback2<ResultCallback.Singleton> callback) {
        // Same local-then-command sequence as changeMailReadStatus, selecting mails by tag. There
        // is no validation of tagName here, and the generic ChangeReadStatusCommand is started
        // afterwards.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "857488940")) {
            ipChange.ipc$dispatch("857488940", new Object[]{this, tagName, Boolean.valueOf(isRead), callback});
            return;
        }
        // Copied into a final local so the anonymous runnable can capture it. isRead is already
        // declared final.
        final String tag = tagName;
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1324308390")) {
                    ipChange.ipc$dispatch("1324308390", new Object[]{this, result, user});
                    return;
                }
                DatasourceManager.getConversationDatasource().changeMailReadStatusByTag(user.getId(),
                        MailApiImpl.this.getAccountName(), tag, isRead);

                new ChangeReadStatusCommand(user.accountName, user.getId())
                        .executeCommand();
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailAllReadStatusByTag(String tagName, final boolean isRead,
                                             Callback2<ResultCallback.Singleton> callback) {
        // Marks the tag's mails locally with changeAllMailReadStatusByTag. Unlike the per-mail
        // path, the command that follows is built with the tag and isRead themselves, not just the
        // account.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1717987315")) {
            ipChange.ipc$dispatch("-1717987315", new Object[]{this, tagName, Boolean.valueOf(isRead), callback});
            return;
        }
        // The account name is read once here and used for the runnable's account check. The
        // datasource call inside still asks getAccountName() again.
        final String accountName = getAccountName();
        final String tag = tagName;
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(accountName) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "202029191")) {
                    ipChange.ipc$dispatch("202029191", new Object[]{this, result, user});
                    return;
                }
                DatasourceManager.getConversationDatasource().changeAllMailReadStatusByTag(user.getId(),
                        MailApiImpl.this.getAccountName(), tag, isRead);
                new ChangeMailTagAllReadStatusCommand(user.accountName, user.getId(), tag, isRead)
                        .executeCommand();
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailFavorite(final boolean isFavorite,
                                   final Callback2<ResultCallback.Singleton> callback, final String... serverIds) {
        // Unlike changeMailReadStatus there is no super call. Validation is the first step, so an
        // empty array throws before anything else happens. The favorite flag is written locally,
        // then ChangeFavoriteFlagCommand is started.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1212576986")) {
            ipChange.ipc$dispatch("-1212576986", new Object[]{this, Boolean.valueOf(isFavorite), callback, serverIds});
            return;
        }

        checkArguments(serverIds);
        CMailLogger.logMailDebugPair("MailApiImpl ", StringUtils.getAppendString("[changeMailFavorite] accountName: ", getAccountName(),
                ", mailServerIds len: ", String.valueOf(serverIds.length), ", index0: ", serverIds[0]));
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1351166809")) {
                    ipChange.ipc$dispatch("-1351166809", new Object[]{this, result, user});
                    return;
                }

                DatasourceManager.getConversationDatasource().changeMailFavorite(user.getId(),
                        MailApiImpl.this.getAccountName(), isFavorite, serverIds);
                new ChangeFavoriteFlagCommand(user.accountName, user.getId()).executeCommand();
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeMailAllReadStatus(final long boxId, final boolean isRead,
                                        final String beforeServerId, final Callback2<ResultCallback.Singleton> callback) {
        // Passes boxId, beforeServerId and isRead to changeAllMailReadStatus for the local rows.
        // It then starts ChangeAllReadStatusCommand only when the folder model exists and
        // isSyncableFolder is true. In every branch the caller gets a Singleton, even when the
        // folder could not be found.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2005193860")) {
            ipChange.ipc$dispatch("2005193860", new Object[]{this, Long.valueOf(boxId), Boolean.valueOf(isRead), beforeServerId, callback});
            return;
        }
        CMailLogger.logMailDebugPair("MailApiImpl ", "changeAllMailReadStatus mailboxId=" + boxId);

        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-920250008")) {
                    ipChange.ipc$dispatch("-920250008", new Object[]{this, result, user});
                    return;
                }

                DatasourceManager.getConversationDatasource().changeAllMailReadStatus(user.getId(), MailApiImpl.this.getAccountName(),
                        boxId, beforeServerId, isRead);

                FolderModel folder = DatasourceManager.getFolderDatasource().queryFolderModelById(user.getId(), boxId);
                // A missing folder logs an error but still reports success, because the local
                // change above has already been made.
                if (folder == null) {
                    CMailLogger.logErrorTagged("MailApiImpl ", "changeMailAllReadStatus fail for folderModel is null");
                    result.result = ResultCallback.Singleton.getInstance();
                    return;
                }

                // For folders that are not syncable the change stays local, and no command is
                // started.
                if (folder.isSyncableFolder()) {
                    new ChangeAllReadStatusCommand(user.accountName, user.getId(), boxId, isRead).executeCommand();
                }

                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void containsExternOrGroupMail(List<String> serverIds, Callback2<Boolean> callback) {
        // Sends the given ids unchanged to the server's containsExternOrGroupMail request. The
        // EmailInfos answer is reduced to one Boolean by EmailInfosModel.hasExteralOrGroupMail,
        // and a null answer yields false rather than an exception.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1392880407")) {
            ipChange.ipc$dispatch("-1392880407", new Object[]{this, serverIds, callback});
            return;
        }

        // Copied into a final local for capture by the runnable and the RPC callback.
        final List<String> mailServerIds = serverIds;
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<Boolean> apiResult, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "827095492")) {
                    ipChange.ipc$dispatch("827095492", new Object[]{this, apiResult, user});
                    return;
                }

                // This RpcCallback is named callback and shadows the method's Callback2 parameter
                // inside handleExecuteResult. The Callback2 reaches executeInAnAsyncTask outside
                // the runnable, and this one goes to the RPC.
                RpcCallback<EmailInfos> callback = new RpcCallback<EmailInfos>() {

                    private static transient IpChange $ipChange;

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1060680691")) {
                            ipChange.ipc$dispatch("1060680691", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyAllMail fail for NetworkException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1258389183")) {
                            ipChange.ipc$dispatch("-1258389183", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyAllMail fail for serviceException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(EmailInfos emailInfos) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1940897683")) {
                            ipChange.ipc$dispatch("-1940897683", new Object[]{this, emailInfos});
                        }
                    }

                    @Override
                    public void onSuccess(EmailInfos emailInfos) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "35200607")) {
                            ipChange.ipc$dispatch("35200607", new Object[]{this, emailInfos});
                            return;
                        }
                        // A null answer is false. Otherwise the answer is wrapped in
                        // EmailInfosModel and its hasExteralOrGroupMail value becomes the result.
                        if (emailInfos != null) {
                            EmailInfosModel model = new EmailInfosModel(emailInfos);
                            apiResult.result = model.hasExteralOrGroupMail();
                        } else {
                            apiResult.result = false;
                        }
                    }
                };

                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).containsExternOrGroupMail(mailServerIds, callback);
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createReplyAllMail(final String serverId, Callback2<ReplyMailModel> callback) {
        // Asks the server to build a reply-all draft for serverId and converts the reply's message
        // with MailModelConverter.toReplyMailModel. Nothing is stored locally.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "180752632")) {
            ipChange.ipc$dispatch("180752632", new Object[]{this, serverId, callback});
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<ReplyMailModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<ReplyMailModel> apiResult, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "632945992")) {
                    ipChange.ipc$dispatch("632945992", new Object[]{this, apiResult, user});
                    return;
                }

                RpcCallback<ReplyMailResult> callback = new RpcCallback<ReplyMailResult>() {

                    private static transient IpChange $ipChange;

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "523975287")) {
                            ipChange.ipc$dispatch("523975287", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyAllMail fail for NetworkException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1795094587")) {
                            ipChange.ipc$dispatch("-1795094587", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyAllMail fail for serviceException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(ReplyMailResult replyMailResult) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "2004925883")) {
                            ipChange.ipc$dispatch("2004925883", new Object[]{this, replyMailResult});
                        }
                    }

                    @Override
                    public void onSuccess(ReplyMailResult replyMailResult) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "2141901997")) {
                            ipChange.ipc$dispatch("2141901997", new Object[]{this, replyMailResult});
                            return;
                        }
                        // A null server reply returns without setting result or exception, so the
                        // caller is left with an empty result.
                        if (replyMailResult == null) {
                            return;
                        }
                        apiResult.result = MailModelConverter.toReplyMailModel(replyMailResult.getMessage());
                    }
                };

                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).createReplyAllMail(serverId, callback);
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkSecondSpamMail(final String mailServerId,
                                    final Callback2<SpamRecallModel> callback) {
        // Requests a second spam verdict for a stored mail. It finds the local message by server
        // id, resolves a sender address, records security check state 1 before the request, and on
        // a reply with a security reminder records state 2 and copies the suggestion. An unknown
        // mail ends with a null result and no request.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "907741178")) {
            ipChange.ipc$dispatch("907741178", new Object[]{this, mailServerId, callback});
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<SpamRecallModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(final ApiResult<SpamRecallModel> apiResult, UserAccountModel users) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1561075691")) {
                    ipChange.ipc$dispatch("1561075691", new Object[]{this, apiResult, users});
                    return;
                }

                // Copied into a final local so the RPC callback can use the account id when it
                // updates the security state.
                final UserAccountModel account = users;
                Message detail = DatasourceManager.getConversationDatasource().queryMessageByServerId(account.getId(),
                        mailServerId);
                if (null == detail) {
                    apiResult.result = null;
                    return;
                }
                String mailFrom = detail.mailfrom;
                String from = detail.mFrom;
                // mailfrom is used when present. Otherwise the From header is parsed with
                // parseAddressModel and that single address is taken.
                if (TextUtils.isEmpty(mailFrom) && !TextUtils.isEmpty(from)) {
                    AddressModel fromModel = EmailDataFormat.parseAddressModel(from);
                    if (fromModel != null) {
                        mailFrom = fromModel.address;
                    }
                }

                // Second fallback on the same header: if the single parse still left mailFrom
                // empty, parseAddressModels is tried and the first entry's address is used. If
                // both fail, mailFrom stays as it was, empty or null.
                if (TextUtils.isEmpty(mailFrom) && !TextUtils.isEmpty(detail.mFrom)) {
                    List<AddressModel> addressModels = EmailDataFormat.parseAddressModels(detail.mFrom);
                    if (addressModels != null && !addressModels.isEmpty()) {
                        mailFrom = addressModels.get(0).address;
                    }
                }

                RpcCallback<SpamRecallResult> callback = new RpcCallback<SpamRecallResult>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onPostExecute(SpamRecallResult spamRecallResult) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1991441155")) {
                            ipChange.ipc$dispatch("1991441155", new Object[]{this, spamRecallResult});
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1195188058")) {
                            ipChange.ipc$dispatch("1195188058", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("checkSecondSpamMail fail, exception = " + e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1123881816")) {
                            ipChange.ipc$dispatch("-1123881816", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("checkSecondSpamMail fail, exception = " + e);
                    }

                    @Override
                    public void onSuccess(SpamRecallResult result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "451113461")) {
                            ipChange.ipc$dispatch("451113461", new Object[]{this, result});
                            return;
                        }
                        // A model is created even for a null reply, so the caller receives a
                        // SpamRecallModel with default flags rather than null.
                        SpamRecallModel model = new SpamRecallModel();
                        if (result != null) {
                            model.setSpam(result.isSpam());
                            model.setSecurityReminder(result.isSecurityReminder());
                            // The suggestion and the state-2 write happen only when the reminder
                            // flag is set. A spam verdict without the reminder changes no local
                            // state.
                            if (result.isSecurityReminder()) {
                                model.setSuggest(result.suggest);
                                // 2: the security reminder is to be shown for this mail
                                DatasourceManager.getConversationDatasource().updateSecurityCheckState(account.getId(),
                                        mailServerId, 2, true);
                            }
                        }
                        apiResult.result = model;
                    }
                };

                // 1: the second spam check has been requested for this mail
                DatasourceManager.getConversationDatasource().updateSecurityCheckState(account.getId(),
                        mailServerId, 1, true);
                // The request carries the stored message's mServerId, not the mailServerId
                // argument, plus the resolved sender, which may still be empty or null.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .checkSecondSpam(detail.mServerId, mailFrom, callback);
            }
        }, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeCalendarStatus(final String calendarId, final String recurs,
                                     final int type, final int status, final String changeHint, final String linkid,
                                     final Callback2<ResultCallback.Singleton> callback) {

        // Updates the calendar status locally first. The server update through the calendar API of
        // MailFacade runs only when updateCalendarStatus returns true. No line here sets result,
        // so the callback is handed an ApiResult with neither value nor exception set.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1704131808")) {
            ipChange.ipc$dispatch("-1704131808", new Object[]{this, calendarId, recurs, Integer.valueOf(type), Integer.valueOf(status), changeHint, linkid, callback});
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> result, UserAccountModel user) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1518457890")) {
                    ipChange.ipc$dispatch("1518457890", new Object[]{this, result, user});
                    return;
                }

                if (DatasourceManager.getConversationDatasource().updateCalendarStatus(user.getId(),
                        user.accountName, status, calendarId)) {
                    // recurs, type and status are forwarded unchanged. changeHint and linkid are
                    // not part of this server call.
                    MailFacade.getCalendarApi(MailApiImpl.this.getAccountName()).updateCalendarStatusToServer(calendarId,
                            recurs, type, status, null);
                }
            }
        }, callback);
    }

    // <editor-fold defaultstate="collapsed" desc="@override BaseMailApiImpl">
    @Override
    public void createReplyMail(String mailId, final Callback2<ReplyMailModel> listener) {
        // Fetches a server-built reply for mailId and converts the reply's message with
        // toReplyMailModel. A null reply leaves result unset, and nothing is stored locally.
        executeInAnAsyncTask(new AccountCheckRunnable<ReplyMailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<ReplyMailResult> rpcCallback = new RpcCallback<ReplyMailResult>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyMail fail for serviceException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "createReplyMail fail for NetworkException", e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onSuccess(ReplyMailResult replyMailResult) {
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
                // mailId is captured without a final modifier, which the language allows because
                // it is never reassigned.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .createReplyMail(mailId, rpcCallback);
            }
        }, listener);
    }

    @Override
    public void deleteMailByServerId(Callback2<ResultCallback.Singleton> listener, final String... mailServerIds) {
        // The base implementation runs before validation, as in changeMailReadStatus, so an empty
        // array reaches the base class before this method throws.
        super.deleteMailByServerId(listener, mailServerIds);

        checkArguments(mailServerIds);
        CMailLogger.logMailDebugPair("MailApiImpl ", "deleteMailByServerId mailServerIds len" + mailServerIds.length + ", index0: " + mailServerIds[0]);

        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                // The rest of this method sorts the ids by the folder each mail is in. Without a
                // type-6 folder every id is deleted outright. With one, outgoing mails are only
                // unpinned, mails in draft or trash folders are deleted, and any other mail is
                // moved into the type-6 folder. Example: ids a in an ordinary folder, b in drafts
                // and c in outgoing give a moved, b deleted and c unpinned, and both commands run.
                CMailLogger.logMailDebugPair("MailApiImpl ", "deleteMailByServerId handleExecuteResult mailServerIds len" + mailServerIds.length + ", index0: " + mailServerIds[0]);
                // 文件夹类型 6
                Mailbox trashFolder = DatasourceManager.getFolderDatasource().queryMailboxByType(account.getId(), 6);
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();

                ArrayList<String> deleteServerIds = new ArrayList<String>(mailServerIds.length);
                ArrayList<String> sentServerIds = new ArrayList<String>(mailServerIds.length);

                String[] targetIds = null;
                // With no type-6 folder the whole input array becomes the delete list, and
                // getFolders is not consulted.
                if (trashFolder == null) {
                    targetIds = mailServerIds;
                } else {
                    Map<String, FolderModel> mailFolderMaps = mailDataService.getFolders(account.getId(),
                            mailServerIds);
                    // A null folder map fails the whole call with FolderNotFound and raises a VIP
                    // alarm carrying the error code and message. Nothing is deleted or moved.
                    if (mailFolderMaps == null) {
                        CMailLogger.logErrorTagged("MailApiImpl ", "handle deleteMailByServerId fail for mailFolderMaps is null");
                        result.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
                        VipAlarmUtils.alarm("sdk.mail.deletemail", result.exception.getApiError().getErrorCode(), result.exception.getErrorMsg(), "");
                        return;
                    }

                    // Only ids present in the map's keys are visited. An id that getFolders did
                    // not return is skipped without any log.
                    for (String serverId : mailFolderMaps.keySet()) {
                        FolderModel folder = mailFolderMaps.get(serverId);
                        if (folder.isOutgoingFolder()) {
                            // Unpinning with false is the only action for mails in an outgoing
                            // folder. They join neither the delete list nor the move list.
                            mailDataService.setMailsPinned(account.getId(), account.accountName, false, serverId);
                            continue;
                        }

                        if (folder.isDraftFolder() || folder.isTrashFolder()) {
                            deleteServerIds.add(serverId);
                            // targetIds is rebuilt from the growing list on every delete
                            // candidate, so after the loop it holds all of them.
                            targetIds = deleteServerIds.toArray(new String[deleteServerIds.size()]);
                        } else {
                            // 非草稿箱、非垃圾箱的邮件移动到垃圾箱
                            sentServerIds.add(serverId);
                            // Moves are applied one id at a time, each with the target folder's
                            // row id and server id. sentServerIds only records which ids were
                            // moved, for the command decision below.
                            mailDataService.moveMailsToFolder(account.getId(), account.accountName,
                                    trashFolder.mId, trashFolder.mServerId, serverId);
                        }
                    }
                }

                // Local deletion and MailDeleteCommand run only when at least one id was
                // collected. The command then pushes the deletions for the account.
                if (targetIds != null && targetIds.length > 0) {
                    mailDataService.deleteMailsByIds(account.getId(), account.accountName, targetIds);
                    CMailLogger.logMailDebugPair("MailApiImpl ", "deleteMailByServerId targetIds=" + targetIds);
                    new MailDeleteCommand(account.accountName, account.getId()).executeCommand();
                }

                // MailMoveCommand starts only if some mail was moved into the type-6 folder in
                // this call.
                if (sentServerIds.size() > 0) {
                    CMailLogger.logMailDebugPair("MailApiImpl ", "deleteMailByServerId moveServerIds=" + sentServerIds);
                    new MailMoveCommand(account.accountName, account.getId()).executeCommand();
                }

                // The Singleton is reported on every path that does not return early, including
                // when every id was skipped.
                result.result = ResultCallback.Singleton.getInstance();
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
                        String realMailId = mailServerId;
                        // 灰度开启时使用服务端返回的 itemId
                        if (GrayConfig.isFixQueryDeleteMailDetailEnable()
                                && mail != null && !TextUtils.isEmpty(mail.getItemId())) {
                            realMailId = mail.getItemId();
                        }

                        // The hook runs with the resolved id before anything is written, so a
                        // subclass sees the same id the store uses.
                        MailApiImpl.this.handleMailBodyBeforeSave(account, realMailId, mail);

                        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                        // Bodies are stored under the account id and resolved id, then read back
                        // through fetchMailDetail to build the result from local data.
                        mailDataService.renameMailFolder(account.getId(), realMailId, mail.bodyHTML, mail.bodyPlain);

                        apiResult.result = mailDataService.fetchMailDetail(account.getId(), realMailId);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  fetchSearchMailFromServer onServiceException: " + e);
                        // Service failures also raise a load_mail_detail alarm with the result
                        // code, message and stack trace. Network failures only log.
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
                    MailApiImpl.this.getAttachmentFromDetail(mailId, attachmentId, listener);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                // A failed local query is not reported to the caller. It is replaced by the server
                // attempt, whose own outcome is what listener receives.
                MailApiImpl.this.getAttachmentFromDetail(mailId, attachmentId, listener);
            }
        });
    }

    @Override
    public void getOnlinePreviewUrl(final AttachmentModel attachmentModel, final Callback2<String> listener) {
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<String>(accountName) {

            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                MailSnippetModel storedMail = DatasourceManager.getConversationDatasource().getMailDetailById(account.getId(),
                        attachmentModel.messageId);
                String bizType = attachmentModel.bizType;
                // The dentry service is taken with the name captured before queuing, which is also
                // the account the runnable checks.
                RpcDentryService dentryService = AlimeiResfulApi.getDentryService(accountName, false);

                // Example: no stored mail and a set parentItemServerId sends that id. When both
                // are empty, the empty string is sent.
                String itemServerId = (storedMail != null) ? storedMail.serverId : "";
                // 本地取不到 itemId 时使用附件所属邮件的服务端 id
                if (TextUtils.isEmpty(itemServerId) && !TextUtils.isEmpty(attachmentModel.parentItemServerId)) {
                    itemServerId = attachmentModel.parentItemServerId;
                }

                dentryService.previewDoc(attachmentModel.attachmentId, null, bizType, itemServerId, attachmentModel.name, new RpcCallback<PreviewDocUrlResult>() {
                    @Override
                    public void onSuccess(PreviewDocUrlResult docUrlResult) {
                        if (docUrlResult != null) {
                            // Both the status and non-null content are required. "000000" with
                            // null content fails the second check, is not "200001", and ends as
                            // DentryPreviewDocError.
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

                        // The alarm fires for either error mapping, or a null reply, but not when
                        // a URL was found.
                        if(apiResult.exception != null) {
                            VipAlarmUtils.alarm("attachment_preview", "preview error", apiResult.exception.getErrorMsg(), "");
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  getOnlinePreviewUrl onServiceException: " + e);
                        // The exception was just built, so the check only guards the getErrorMsg
                        // call used for the alarm.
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
        // Forwards unchanged to the base implementation.
        return super.hasMoreHistoryMails(serverFolderId, accountId);
    }

    @Override
    public void loadHistoryMails(final long folderId, final int folderType, final String oldestSerId,
                                 final Callback2<Boolean> listener) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "loadHistoryMails " + folderId);
        if (TextUtils.isEmpty(oldestSerId)) {
            // A null listener is tolerated on this early path and passed as is to
            // executeInAnAsyncTask on the other path.
            if (listener != null) {
                listener.onSuccess(false);
            }
            return;
        }
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(final ApiResult result, final UserAccountModel account) {
                // 先查询本地邮件
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                // getThreadSnippets is given the folder id and oldestSerId, and its result decides
                // whether the server is needed.
                final List<MailSnippetModel> threadMails = mailDataService.getThreadSnippets(account.getId(), folderId, oldestSerId);
                if (threadMails != null && threadMails.size() > 0) {
                    result.result = true;
                    MailApiImpl.this.notifyGroupMails(account.getId(), threadMails, null, null);
                    // A page that reaches the window size is treated as complete, so no server
                    // request is made.
                    if (threadMails.size() >= MailSyncConfig.DefaultConfig.getWindowSize()) {
                        return;
                    }
                } else if (FolderTypeConverter.isLocalFolder(folderType)) {
                    result.result = false;
                    return;
                }

                // Server step for both remaining cases: a partial local page, or an empty local
                // result in a folder that is not local. The result set above may be overwritten
                // there.
                MailApiImpl.this.loadHistoryMailsFromServer(result, account, folderId, folderType, listener);
            }
        }, listener);
    }
    // </editor-fold>


    @Override
    public void loadMailBodyFromServer(String mailServerId, Callback2<MailDetailModel> request) {

        // Fetches a mail with fetchMailDetail(id, true, ...), runs the body hook, stores the HTML
        // and plain bodies with setMailLabel, and returns getMailDetail for mailServerId. Unlike
        // queryMailDetail and fetchSearchMailFromServer, this path does not apply the server's
        // item id, so saving and reading use the requested id.
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult result, final UserAccountModel account) {

                RpcCallback<Mail> loadBodyCallback = new RpcCallback<Mail>() {
                    @Override
                    public void onSuccess(Mail mailBody) {
                        handleMailBodyBeforeSave(account, mailServerId, mailBody);
                        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                        CMailLogger.logMailDebugPair("MailApiImpl ", "loadMailHtmlBodyFromServer account=" + account.accountName + " mailServerId=" + mailServerId);
                        mailDataService.setMailLabel(account.getId(), mailServerId, mailBody.bodyHTML, mailBody.bodyPlain);

                        result.result = mailDataService.getMailDetail(account.getId(), mailServerId);
                    }

                    @Override
                    public void onPostExecute(Mail mailBody) {

                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  loadMailBodyFromServer onNetworkException: " + e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  loadMailBodyFromServer onServiceException: " + e);
                        // Only the service-failure path raises the load_mail_detail alarm, and the
                        // network path only logs.
                        VipAlarmUtils.alarm("load_mail_detail", String.valueOf(e.getResultCode()), e.getResultMsg(), StackTraceFormatter.getStackTraceString(e));

                    }

                };

                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(mailServerId, true, loadBodyCallback);

            }
        }, request);
    }

    @Override
    public void loadMailHistoryByTag(final String tag,
            final long startTime, final long endTime,
            final Callback2<Boolean> callback) {
        if (TextUtils.isEmpty(tag)) {
            callback.onSuccess(null);
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                String accountName = account.accountName;
                long accountId = account.getId();

                MailDataService dataService = DatasourceManager.getConversationDatasource();

                // Local rows are selected by tag and endTime only, and startTime plays no part in
                // the local step.
                List<MailSnippetModel> locSnippets = dataService.getMailSnippets(accountId, tag, endTime);
                final int requestCount = MailSyncConfig.DefaultConfig.getWindowSize();

                Boolean retVal = false;
                // A null list skips both the count check and the broadcast and leads straight to
                // the server search.
                if (locSnippets != null) {
                    if (locSnippets.size() >= requestCount) {
                        retVal = true;
                    }

                    notifyGroupMails(accountId, locSnippets, null, null);
                }

                if (!retVal) {
                    // The server step writes its SearchMailResult into this task's result. On this
                    // path the Boolean task carries the search result object, or an exception,
                    // rather than true or false.
                    loadHistoryMailsByTagFromServer(accountName, accountId, result, tag, startTime, endTime, callback);
                }
            }
        }, callback);
    }

    @Override
    public void loadMailHtmlBodyFromServer(String mailServerId, Callback2<String> request) {
        // Delegates with isSave true, so the fetched body is also stored locally.
        loadMailHtmlBodyFromServer(mailServerId, true, request);
    }

    @Override
    public void loadMultipleHistoryMails(final long[] folderIds, final int[] folderTypes, final String[] oldestSerIds, final Callback2<Boolean> callback2) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "loadMultipleHistoryMails");
        String accountName = getAccountName();

        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                // folderTypes is iterated without a null check, so a null array fails inside the
                // task.
                for (int folderType : folderTypes) {
                    if (FolderTypeConverter.isHistoryExcluded(folderType)) {
                        result.result = false;
                        return;
                    }
                }

                ArrayList<MailSnippetModel> allMails = new ArrayList<>();
                // allMails is filled in place by the datasource. The returned flag, not the list
                // size, decides whether the server is asked.
                boolean flag = DatasourceManager.getConversationDatasource().fillMailSnippets(account.getId(), folderIds, oldestSerIds, allMails);
                if (allMails.size() > 0) {
                    result.result = true;
                    notifyGroupMails(account.getId(), allMails, null, null);
                }
                if (!flag) {
                    loadMultipleHistoryMailsFromServer(result, account, folderIds, folderTypes);
                }

            }
        }, callback2);
    }

    @Override
    public void loadSearchMailFromServer(String mailServerId,
            Callback2<MailDetailModel> callback) {
        // Wraps the id in a LoadSearchMailModel, leaving isSave and password at their field
        // defaults, and delegates to the model overload below.
        LoadSearchMailModel model = new LoadSearchMailModel();
        model.mailServerId = mailServerId;
        loadSearchMailFromServer(model, callback);
    }

    @Override
    public void moveMailToNewFolder(final long targetFolderId,
            Callback2<ResultCallback.Singleton> callback, final String... mailServerIds) {
        // Validation and the log line run on the caller's thread before queuing. The move itself
        // happens in the task.
        checkArguments(mailServerIds);
        CMailLogger.logMailDebugPair("MailApiImpl ", "moveMailToNewFolder mailServerIds len" + mailServerIds.length + ", index0: " + mailServerIds[0]);
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {

                Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(targetFolderId);
                // A targetFolderId with no mailbox row moves nothing and starts no command, yet
                // the caller still receives the Singleton.
                if (mailbox != null) {
                    DatasourceManager.getConversationDatasource().moveMailsToFolder(account.getId(), account.accountName, mailbox.mId,
                            mailbox.mServerId, mailServerIds);
                    //同步邮件移动状态
                    new MailMoveCommand(account.accountName, account.getId()).executeCommand();
                }
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);

    }

    @Override
    public void queryAllLocalMails(long folderId, Callback2<List<MailSnippetModel>> callback) {
        // Forwards unchanged. The same holds for the query overrides up to queryMailById.
        super.queryAllLocalMails(folderId, callback);
    }

    @Override
    public AttachmentModel queryAttachmentByContentUri(String contentUri) {
        return super.queryAttachmentByContentUri(contentUri);
    }

    @Override
    public void queryMailAttachmentNumber(String query, boolean isLocal,
            Callback2<Integer> callback) {
        super.queryMailAttachmentNumber(query, isLocal, callback);
    }

    @Override
    public MailSnippetModel queryMailById(long mailId) {
        return super.queryMailById(mailId);
    }

    @Override
    public void queryMailByTagFromServer(final String tag,
            final long startTime, final long endTime, Callback2<SearchMailResult> callback) {
        if (TextUtils.isEmpty(tag)) {
            callback.onSuccess(null);
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<SearchMailResult>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult result, final UserAccountModel account) {

                final String mAccountName = account.accountName;
                final long mAccountId = account.getId();

                // This RpcCallback shadows the method's Callback2 parameter inside
                // handleExecuteResult. The Callback2 is handed to executeInAnAsyncTask outside it.
                RpcCallback<SearchMailResult> callback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onPostExecute(SearchMailResult mailSearchResult) {

                    }

                    @Override
                    public void onSuccess(SearchMailResult mailSearchResult) {
                        // The hook sees the result before the null check, as in the history
                        // variant.
                        handleMailSearchResult(account, mailSearchResult);

                        if (mailSearchResult != null) {
                            int resultCount = 0;
                            if (mailSearchResult.getMailList() != null) {
                                resultCount = mailSearchResult.getMailList().size();
                            }

                            CMailLogger.logErrorTagged("MailApiImpl ", "queryMailByTagFromServer tag: " + tag + ", result size: " + resultCount);

                            // Found mails are stored locally through searchMailsRemote, and an
                            // empty page writes nothing.
                            if (resultCount > 0) {
                                DatasourceManager.getConversationDatasource().searchMailsRemote(mAccountId, mAccountName, tag, mailSearchResult);
                            }
                        } else {
                            CMailLogger.logErrorTagged("MailApiImpl ", "queryMailByTagFromServer error for result is null");
                        }
                        result.result = mailSearchResult;
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "queryMailByTagFromServer onNetworkException",
                                AlimeiSdkException.buildSdkException(e));
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "queryMailByTagFromServer onServiceException",
                                AlimeiSdkException.buildSdkException(e));
                    }

                };

                // The request is capped at the DefaultConfig window size, as in the tag history
                // load.
                final int requestCount = MailSyncConfig.DefaultConfig.getWindowSize();

                AlimeiResfulApi.getMailService(mAccountName, false).searchMail(null, 0,
                        requestCount, 0, tag, 1, startTime, endTime, callback);
            }
        }, callback);

    }

    @Override
    public void queryMailDetail(final String mailServerId, final boolean forceLoadFromServer,
            final Callback2<MailDetailModel> request) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult result, final UserAccountModel account) {

                final MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                if (!forceLoadFromServer) {
                    // The local lookup is stored straight into result. A null return falls through
                    // to the server, which then sets result again.
                    result.result = mailDataService.fetchMailDetail(account.getId(), mailServerId);
                    if (result.result != null) {
                        return;
                    }
                }


                RpcCallback<Mail> loadBodyCallback = new RpcCallback<Mail>() {
                    @Override
                    public void onSuccess(Mail mailBody) {
                        String serverId = mailServerId;
                        // Prefer the item id returned by the server when the gray switch is on
                        if (GrayConfig.isFixQueryDeleteMailDetailEnable() && mailBody != null && !TextUtils.isEmpty(mailBody.getItemId())) {
                            serverId = mailBody.getItemId();
                        }
                        handleMailBodyBeforeSave(account, serverId, mailBody);

                        MailDataService dataService = DatasourceManager.getConversationDatasource();
                        // The fetched Mail is written through the datasource method named
                        // sendMail. The detail is then read back by the resolved serverId, not by
                        // mailServerId.
                        dataService.sendMail(account.getId(), account.accountName, mailBody);
                        result.result = dataService.fetchMailDetail(account.getId(), serverId);
                    }

                    @Override
                    public void onPostExecute(Mail mailBody) {

                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  queryMailDetail NetworkException: " + e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  queryMailDetail onServiceException: " + e);
                        // Service failures raise the load_mail_detail alarm with the result code,
                        // message and stack trace.
                        VipAlarmUtils.alarm("load_mail_detail", String.valueOf(e.getResultCode()), e.getResultMsg(), StackTraceFormatter.getStackTraceString(e));

                    }

                };

                // The second argument is false here, where loadMailBodyFromServer and the HTML
                // loader pass true.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(mailServerId, false, loadBodyCallback);


            }
        }, request);
    }

    @Override
    public void queryMailSignature(Callback2<MailSignatureModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailSignatureModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                MailSignatureModel mailSignModel = new MailSignatureModel();

                MailDataService mailDataService = DatasourceManager.getConversationDatasource();

                // The local row id of the first signature entry is kept, and the HTML body below
                // comes from the same key.
                MailSnippetModel mailSnippetModel = mailDataService.getMailSnippet(account.getId(), "TagsignatureIdForNew");
                if (mailSnippetModel != null) {
                    mailSignModel.setSignatureForNewLocalId(mailSnippetModel.getId());
                }
                Body body = mailDataService.getMailBody(account.getId(), "TagsignatureIdForNew");
                if (body != null) {
                    mailSignModel.setSignatureServerForNew(body.mHtmlContent);
                }
                List<AttachmentModel> attachmentModels = mailDataService.getMailAttachments(account.getId(), "TagsignatureIdForNew");
                if (attachmentModels != null) {
                    mailSignModel.setSignatureForNewResourceList(attachmentModels);
                }

                mailSnippetModel = mailDataService.getMailSnippet(account.getId(), "TagsignatureIdForResponse");
                if (mailSnippetModel != null) {
                    mailSignModel.setSignatureForResponseLocalId(mailSnippetModel.getId());
                }
                body = mailDataService.getMailBody(account.getId(), "TagsignatureIdForResponse");
                if (body != null) {
                    mailSignModel.setSignatureServerForResponse(body.mHtmlContent);
                }
                attachmentModels = mailDataService.getMailAttachments(account.getId(), "TagsignatureIdForResponse");
                if (attachmentModels != null) {
                    mailSignModel.setSignatureForResponseResourceList(attachmentModels);
                }

                // loadSignature is keyed by account name, while the lookups above use the account
                // id.
                MailSignatureModel model = DatasourceManager.getCertificateDatasource().loadSignature(MailApiImpl.this.getAccountName());
                if (model != null) {
                    mailSignModel.setSignature(model.getSignature());
                    mailSignModel.setSignatureType(model.getSignatureType());
                }

                result.result = mailSignModel;
            }
        }, callback);
    }

    @Override
    public void refreshMails(final long y, final int count,
            Callback2<MailGroupModel> callback) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "refreshMails " + y);
        String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<MailGroupModel>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, final UserAccountModel account) {
                final MailDataService mailConversationService = DatasourceManager.getConversationDatasource();
                // Up to count snippets are read locally for y. Their number decides between the
                // local answer and the sync below.
                final List<MailSnippetModel> currentMailList = mailConversationService.queryMailSnippetList(account.getId(), y, count);
                // A null list, or fewer than count local snippets, goes to the remote load of the
                // folder (MailApiImpl$8), which fills this task's result. For example, count 20
                // with 12 local rows goes remote.
                if (currentMailList == null || currentMailList.size() < count) {
                    FolderModel folder = DatasourceManager.getFolderDatasource().queryFolderModelById(account.getId(), y);
                    // The MailApiImpl$8 runnable is not queued. Its handleExecuteResult is called
                    // inline with this task's result and account. accountName is passed twice,
                    // once for the runnable's account check and once as the name used when storing
                    // the sync. folder.type selects whether a sync request is made.
                    new MailApiImpl$8(MailApiImpl.this, accountName, folder.type, y, accountName).handleExecuteResult(result, account);
                } else {
                    // Enough local rows: the group is built from currentMailList with true and 1,
                    // and null for the other two lists.
                    result.result = mailConversationService.getMailDataGroupModel(account.getId(), account.accountName, true, 1, currentMailList, null, null);
                }
            }
        }, callback);
    }

    /**
     * 举报钓鱼，变更为垃圾
     * @param callback
     */
    @Override
    public void reportFishingMail(final String mailServerId, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {

            @Override
            public void handleExecuteResult(final ApiResult<Boolean> result, final UserAccountModel userAccount) {
                // The target mailbox is looked up before the request so its server id can be sent
                // with it.
                FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
                // 垃圾邮件文件夹
                final Mailbox mailbox = folderDatasource.queryMailboxByRole(userAccount.getId(), 7);

                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        Boolean reportResult = false;
                        // Only Boolean.TRUE counts as success. null and FALSE both end with a
                        // false result, not an exception.
                        if (aBoolean != null && aBoolean) {
                            reportResult = true;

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

                String fromAddress = null;
                // The sender is taken from the stored message's From header. A missing message or
                // header sends a null address.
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
    public void reportOrTrustSpamMail(final String mailServerId, final boolean isSpam, Callback2<Boolean> callback) {
        // isSpam picks the target mailbox by role: 7 when reporting and 0 when trusting. The
        // message is read before the request so that the success handler can compare its current
        // folder with the target. Example: trusting a mail whose mMailboxKey already equals the
        // role-0 mailbox id keeps its row pinned, while any reported mail is unpinned.
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> result, final UserAccountModel userAccount) {
                FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
                final Mailbox mailbox;

                // The chosen mailbox supplies the server id sent with the request and, for trusted
                // mails, the id compared with the message's folder.
                if (isSpam) {
                    //举报垃圾邮件
                    mailbox = folderDatasource.queryMailboxByRole(userAccount.getId(), 7);
                } else {
                    //将垃圾邮件变为正常邮件
                    mailbox = folderDatasource.queryMailboxByRole(userAccount.getId(), 0);
                }

                // message may be null. Then the sender address stays null, and a successful reply
                // unpins the mail because the first null check in the condition below is true.
                Message message = DatasourceManager.getConversationDatasource().getMessageByKey(userAccount.getId(), mailServerId);

                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                        Boolean reportResult = false;
                        if (aBoolean != null && aBoolean) {
                            reportResult = true;

                            // a mail trusted where it already is (the inbox) keeps its row; a reported one leaves its folder
                            if (isSpam || message == null || message.mMailboxKey != mailbox.mId) {
                                // setMailsPinned with false is the only local change, and no move
                                // command is started here.
                                DatasourceManager.getConversationDatasource().setMailsPinned(userAccount.getId(), userAccount.accountName, false, mailServerId);
                            }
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
                if (message != null && !TextUtils.isEmpty(message.mFrom)) {
                    AliAddress address = EmailDataFormat.parseAddress(message.mFrom);

                    if (address != null) {
                        fromAddress = address.address;
                    }
                }

                // isSpam is forwarded, so one server call serves both directions.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).reportOrTrustSpamMail(mailServerId, fromAddress, mailbox.mServerId, isSpam, rpcCallback);
            }

        }, callback);
    }

    /**
     * 举报垃圾邮件
     * @param callback
     */
    @Override
    public void reportSpam(final String mailServerId, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            // Reports spam and judges success by ReportResult.resultCode equal to 200. On success
            // the mail is moved locally into the role-7 mailbox and MailMoveCommand pushes the
            // move. Any other code logs resultMsg and reports false. A null reply reports false
            // without a log.
            @Override
            public void handleExecuteResult(final ApiResult<Boolean> result, final UserAccountModel userAccount) {

                RpcCallback<ReportResult> rpcCallback = new RpcCallback<ReportResult>() {


                    @Override
                    public void onSuccess(ReportResult aBoolean) {

                        Boolean reportResult = false;
                        if (aBoolean != null) {
                            if (200 == aBoolean.resultCode) {
                                reportResult = true;

                                // The junk mailbox is looked up only after a success, so a failed
                                // report makes no folder query.
                                Mailbox junkFolder = DatasourceManager.getFolderDatasource().queryMailboxByRole(userAccount.getId(), 7);

                                DatasourceManager.getConversationDatasource().moveMailsToFolder(userAccount.getId(), userAccount.accountName, junkFolder.mId, junkFolder.mServerId, mailServerId);
                                // The command runs after the local move so it has the moved row to
                                // push.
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
    public void refreshMailsAndQueryAllLocal(long folderId, int firstPageCount, Callback2<List<MailSnippetModel>> callback) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "refreshMailsAndQueryAllLocal " + folderId);
        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<List<MailSnippetModel>>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<List<MailSnippetModel>> result, UserAccountModel baseResult) {
                MailDataService datasource = DatasourceManager.getConversationDatasource();
                datasource.syncMailSnippets(baseResult.getId(), accountName, folderId, 0,
                        0, firstPageCount);

                List<Message> queryList = datasource.queryMailSnippets(baseResult.getId(), accountName, folderId, 0, 0, -1);
                List<MailSnippetModel> resultList = MessageDatasource.toSnippets(queryList);
                result.result = resultList;
            }
        }, callback);
    }

    /**
     * 重置所有文件夹的同步状态
     * @param callback
     */
    @Override
    public void resetFoldersSyncStatus(Callback2<ResultCallback.Singleton> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            // Calls clearMailCache for the account and reports the Singleton. No command is
            // started and no server call is made here.
            @Override
            public void handleExecuteResult(ApiResult<ResultCallback.Singleton> result,
                                            UserAccountModel baseResult) {
                DatasourceManager.getConversationDatasource().clearMailCache(baseResult.getId(), baseResult.accountName);
                result.result = ResultCallback.Singleton.getInstance();
            }
        }, callback);
    }

    @Override
    public void saveMailDraft(final NewMailModel newMail, final boolean syncToServer, Callback2<Long> callback) {
        super.saveMailDraft(newMail, syncToServer, callback);

        if ((!newMail.hasValidRecipients()) && (!newMail.hasContent()) && (!newMail.hasSubject()) &&
                (!newMail.hasAttachment())) {
            throw new IllegalArgumentException("Invalid Argument: Cannot save an completely empty email as draft!!");
        }

        final String accountName;
        accountName = getAccountName();

        executeInAnAsyncTask(new AccountCheckRunnable<Long>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Long> result, UserAccountModel baseResult) {
                // The sender of the saved draft is the account's own address, with its nickname as
                // alias.
                AddressModel fromAddr = new AddressModel();
                fromAddr.address = baseResult.accountName;
                fromAddr.alias = baseResult.nickName;

                CMailLogger.logErrorTagged("MailApiImpl ", StringUtils.getAppendString("saveMailDraft accountName: ", accountName, ", newMail: ", newMail.getBriefInfo()));
                MailDataService datasource = DatasourceManager.getConversationDatasource();
                // saveNewMail stores the draft and returns its row id, which is also the result
                // handed back to the caller.
                long mailDraftId = datasource.saveNewMail(baseResult.getId(), accountName, true, fromAddr, newMail, false);

                if (syncToServer) {
                    CMailLogger.logMailDebugPair("MailApiImpl ", "saveMailDraft syncToServer account=" + baseResult.accountName
                            + " msgId=" + mailDraftId);
                    // The sync record for the new row is loaded before the draft command is built.
                    datasource.getMessageSyncById(baseResult.getId(), mailDraftId);

                    AbstractTaskCommand command = new SingleDraftTaskCommand(baseResult.accountName, baseResult.getId(),
                            mailDraftId);
                    // cancelCommand is called on the new command before executeCommand, in that
                    // order, for this draft id.
                    command.cancelCommand();
                    command.executeCommand();
                }

                result.result = mailDraftId;
            }
        }, callback);
    }

    @Override
    public void scanAttachmentVirus(final long msgId, Callback2<List<AttachmentVirusModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<AttachmentVirusModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult<List<AttachmentVirusModel>> result, UserAccountModel baseResult) {
                final long accountId = baseResult.getId();
                final String accountName = baseResult.accountName;

                // The -1 is passed as the third argument to queryAttachmentModels, and the list
                // decides the local-or-server step.
                List<AttachmentModel> attachmentModels = DatasourceManager.getAttachmentDatasource().queryAttachmentModels(accountId, msgId, -1);

                if (attachmentModels == null || attachmentModels.isEmpty()) {
                    result.result = null;
                    return;
                }

                // 只要有附件的病毒状态不是 1 或 2，就需要服务端扫描
                boolean isNeedServiceScan = false;
                // The loop stops at the first attachment whose status is neither 1 nor 2, since
                // one such attachment is enough to need a scan.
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

                // Local answer: each stored attachment is converted with toVirusModel, in list
                // order.
                if (!isNeedServiceScan) {
                    for (AttachmentModel attachmentModel : attachmentModels) {
                        virusModelList.add(AttachmentDatasourceImpl.toVirusModel(attachmentModel));
                    }
                    result.result = virusModelList;
                    return;
                }

                // The Message is selected by account key and row id, and its server id becomes the
                // scan request's argument.
                Select select = new Select(Message.class, "EmailProvider.db", "Message");
                select.addColumns("syncServerId");
                select.columnAnd("accountKey", accountId);
                select.columnAnd("_id", msgId);
                Message message = (Message) select.executeSingle();

                // A message row that cannot be found gives a null result and no request.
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
                        if (attachmentVirusScanResult == null) {
                            result.result = null;
                            return;
                        }

                        List<VirusItem> virusItems = attachmentVirusScanResult.attachList;

                        // A missing or empty item list gives null, and no attachment row is
                        // updated.
                        if (virusItems == null || virusItems.isEmpty()) {
                            result.result = null;
                            return;
                        }

                        // One Update object is reused for every item. resetUpdate clears the
                        // previous item's column and conditions before each new row is described.
                        Update update = new Update(Attachment.class, "EmailProvider.db", "Attachment");

                        for (VirusItem virusItem : virusItems) {
                            AttachmentVirusModel virusModel = new AttachmentVirusModel();
                            virusModel.virus = virusItem.getResult();
                            virusModel.attachmentId = virusItem.getId();

                            update.resetUpdate();
                            // virusStatus is set to the server's result for the row matching
                            // account, message and attachment_id. The same value goes into the
                            // returned model.
                            update.addUpdateColumn("virusStatus", virusItem.getResult());
                            update.columnAnd("accountKey", accountId);
                            update.columnAnd("messageKey", msgId);
                            update.columnAnd("attachment_id", virusItem.getId());

                            update.execute();
                            virusModelList.add(virusModel);
                        }

                        // The result lists only attachments the server reported. Stored
                        // attachments absent from the reply are not included.
                        result.result = virusModelList;
                    }

                    @Override
                    public void onPostExecute(AttachmentVirusScanResult attachmentVirusScanResult) {
                    }
                };

                com.alibaba.alimei.restfulapi.AlimeiResfulApi.getAttachmentService(accountName, false).
                        virusScan(message.mServerId, rpcCallback);
                return;
            }
        }, callback);
    }

    @Override
    public void searchAttachmentFromServer(final String keyword, final int length, final int offset,
                                           final Callback2<MailAttachmentSearchResultModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailAttachmentSearchResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<SearchMailResult> rpcCallback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onSuccess(SearchMailResult result) {
                        if (result == null) {
                            CMailLogger.logErrorTagged("MailApiImpl ", "searchAttachmentFromServer return null!!!");
                            return;
                        }

                        // The hook runs only for a non-null result here, unlike the mail search
                        // methods.
                        handleMailSearchResult(account, result);
                        MailAttachmentSearchResultModel attachmentSearchResultModel = new
                                MailAttachmentSearchResultModel();
                        attachmentSearchResultModel.setSearchKey(keyword);
                        List<MailSearchItem> mailSearchItems = result.getMailList();
                        if (mailSearchItems != null) {
                            List<MailAttachmentSearchModel> searchModels = new ArrayList<MailAttachmentSearchModel>
                                    (mailSearchItems.size());
                            attachmentSearchResultModel.setMailCount(mailSearchItems.size());
                            for (MailSearchItem item : mailSearchItems) {
                                if (item == null) {
                                    continue;
                                }
                                List<Attach> attachs = item.getAttachList();
                                if (attachs != null && !attachs.isEmpty()) {
                                    for (Attach attach : attachs) {
                                        if (attach == null) {
                                            continue;
                                        }
                                        String attachName = attach.name;
                                        // keyword is lowercased for each attachment, so a null
                                        // keyword fails here. The comparison uses the default
                                        // locale's lowercase rules.
                                        if (!TextUtils.isEmpty(attachName) && attachName.toLowerCase().contains
                                                (keyword.toLowerCase())) {
                                            searchModels.add(FolderTypeConverter.toAttachmentSearchModel(
                                                    account.getId(), item, attach));
                                        }
                                    }
                                }
                            }
                            attachmentSearchResultModel.setSearchList(searchModels);
                        }
                        // Example: length 20 with total 20 gives hasMore true, and total 7 gives
                        // false.
                        attachmentSearchResultModel.setHasMore(result.getTotal() < length ? false : true);
                        apiResult.result = attachmentSearchResultModel;
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer NetworkException: " +
                                networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer onServiceException: " +
                                serviceException);
                    }

                    @Override
                    public void onPostExecute(SearchMailResult result) {
                    }
                };
                // search type 6 is used for attachment searches
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).searchMail(keyword, 6,
                        length, offset, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void searchAttachmentFromServerByFilter(final String keyword, final SearchMailFilter filter, final int
            offset, final int length, final Callback2<MailAttachmentSearchResultModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailAttachmentSearchResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<SearchMailResult> rpcCallback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onSuccess(SearchMailResult result) {
                        if (result == null) {
                            CMailLogger.logErrorTagged("MailApiImpl ", "searchAttachmentFromServer return null!!!");
                            return;
                        }

                        handleMailSearchResult(account, result);
                        MailAttachmentSearchResultModel attachmentSearchResultModel = new
                                MailAttachmentSearchResultModel();
                        attachmentSearchResultModel.setSearchKey(keyword);
                        List<MailSearchItem> mailSearchItems = result.getMailList();
                        if (mailSearchItems != null) {
                            List<MailAttachmentSearchModel> searchModels = new ArrayList<MailAttachmentSearchModel>
                                    (mailSearchItems.size());
                            attachmentSearchResultModel.setMailCount(mailSearchItems.size());
                            for (MailSearchItem item : mailSearchItems) {
                                if (item == null) {
                                    continue;
                                }
                                List<Attach> attachs = item.getAttachList();
                                if (attachs != null && !attachs.isEmpty()) {
                                    for (Attach attach : attachs) {
                                        if (attach == null) {
                                            continue;
                                        }
                                        String attachName = attach.name;
                                        // Example: keyword "" matches any non-empty name.
                                        // Attachments with an empty or null name are still
                                        // dropped.
                                        if (!TextUtils.isEmpty(attachName) && (attachName.toLowerCase().contains
                                                (keyword.toLowerCase()) || keyword.isEmpty())) {
                                            searchModels.add(FolderTypeConverter.toAttachmentSearchModel(
                                                    account.getId(), item, attach));
                                        }
                                    }
                                }
                            }
                            attachmentSearchResultModel.setSearchList(searchModels);
                        }
                        attachmentSearchResultModel.setHasMore(result.getTotal() < length ? false : true);
                        apiResult.result = attachmentSearchResultModel;
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer NetworkException: " +
                                networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer onServiceException: " +
                                serviceException);
                    }

                    @Override
                    public void onPostExecute(SearchMailResult result) {
                    }
                };
                // Sets the type on the caller's own filter object, so the caller sees the change
                // after this call.
                filter.setMailFilterType(6);
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).searchMail(keyword, filter,
                        length, offset, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void searchMailFromServer(final String keyword, final int searchType, final int length, final int offset,
                                     final
                                     Callback2<MailSearchResultModel> callback) {

        executeInAnAsyncTask(new AccountCheckRunnable<MailSearchResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                final MailSearchResultModel searchResultModel = new MailSearchResultModel();
                searchResultModel.searchKey = keyword;
                RpcCallback<SearchMailResult> rpcCallback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onSuccess(SearchMailResult result) {
                        // The hook receives the result before the null check, so it also sees null
                        // replies.
                        handleMailSearchResult(account, result);
                        if (result == null) {
                            return;
                        }

                        searchResultModel.total = result.getTotal();
                        List<MailSearchItem> mailSearchItems = result.getMailList();
                        if (mailSearchItems != null) {
                            List<MailSearchModel> searchModels =
                                    new ArrayList<MailSearchModel>(mailSearchItems.size());
                            for (MailSearchItem item : mailSearchItems) {
                                // Each server item is converted with
                                // FolderTypeConverter.toMailSearchModel, in server order, without
                                // filtering.
                                searchModels.add(FolderTypeConverter.toMailSearchModel(item));
                            }
                            searchResultModel.mails = searchModels;
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer NetworkException: " +
                                networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer onServiceException: " +
                                serviceException);
                    }

                    @Override
                    public void onPostExecute(SearchMailResult result) {
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).searchMail(keyword,
                        searchType, length, offset, rpcCallback);
                // result is assigned after the request call returns, pointing at the object the
                // callback fills.
                apiResult.result = searchResultModel;
            }
        }, callback);
    }

    @Override
    public void searchMailFromServerByFilter(final String keyword, final SearchMailFilter filter, final int offset, final int length,
                                             final Callback2<MailSearchResultModel> callback) {

        executeInAnAsyncTask(new AccountCheckRunnable<MailSearchResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                final MailSearchResultModel searchResultModel = new MailSearchResultModel();
                searchResultModel.searchKey = keyword;
                RpcCallback<SearchMailResult> rpcCallback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onSuccess(SearchMailResult result) {
                        handleMailSearchResult(account, result);
                        if (result == null) {
                            return;
                        }

                        searchResultModel.total = result.getTotal();
                        List<MailSearchItem> mailSearchItems = result.getMailList();
                        if (mailSearchItems != null) {
                            List<MailSearchModel> searchModels =
                                    new ArrayList<MailSearchModel>(mailSearchItems.size());
                            for (MailSearchItem item : mailSearchItems) {
                                searchModels.add(FolderTypeConverter.toMailSearchModel(item));
                            }
                            searchResultModel.mails = searchModels;
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer NetworkException: " +
                                networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer onServiceException: " +
                                serviceException);
                    }

                    @Override
                    public void onPostExecute(SearchMailResult result) {
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).searchMail(keyword, filter,
                        length, offset, rpcCallback);
                // As in the unfiltered search, result refers to the model that onSuccess fills in
                // place.
                apiResult.result = searchResultModel;
            }
        }, callback);
    }

    @Override
    public void searchMailsAliasShow(final String keyword, final List<String> emails, final
    Callback2<SearchEmailInfoModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SearchEmailInfoModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel model) {
                RpcCallback<EmailInfos> rpcCallback = new RpcCallback<EmailInfos>() {
                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "[convertMailsAliasShow] fail for " +
                                "networkException", networkException);
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);

                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "[convertMailsAliasShow] fail for " +
                                "serviceException", serviceException);
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    }

                    @Override
                    public void onSuccess(EmailInfos infos) {
                        // Starts from an identity map. Duplicate input addresses collapse into one
                        // key, and the later position's reply wins below.
                        Map<String, String> aliasAndRealMailMap = new HashMap<>(emails.size());
                        for (String key : emails) {
                            aliasAndRealMailMap.put(key, key);
                        }
                        if (infos == null || CollectionUtils.isEmpty(infos.getInfos())) {
                            apiResult.result = new SearchEmailInfoModel(keyword, aliasAndRealMailMap);
                            return;
                        }
                        if (emails.size() != infos.getInfos().size()) {
                            CMailLogger.logErrorTagged("MailApiImpl ", "[searchMailsAliasShow] fail for email size " +
                                    "not equals result getInfo size");
                            apiResult.result = new SearchEmailInfoModel(keyword, aliasAndRealMailMap);
                            return;
                        }

                        EmailInfosModel infosModel = new EmailInfosModel(infos);
                        List<EmailInfoModel> emailInfoModels = infosModel.getInfoModels();
                        int index = 0;
                        for (String key : emails) {
                            // Replies are matched by position. That relies on the equal-size check
                            // above, so get(index) stays in range.
                            EmailInfoModel emailInfoModel = emailInfoModels.get(index);
                            if (emailInfoModel != null) {
                                if (emailInfoModel.getUser() != null) {
                                    aliasAndRealMailMap.put(key, emailInfoModel.getUser().getEmail());
                                } else if (emailInfoModel.getGroup() != null) {
                                    aliasAndRealMailMap.put(key, emailInfoModel.getGroup().getEmail());
                                } else if (!TextUtils.isEmpty(emailInfoModel.getEmail())) {
                                    // An entry with neither user nor group adds its own email as a
                                    // new key mapped to itself. The input key keeps its identity
                                    // value.
                                    aliasAndRealMailMap.put(emailInfoModel.getEmail(), emailInfoModel.getEmail());
                                }
                            }
                            index++;
                        }
                        apiResult.result = new SearchEmailInfoModel(keyword, aliasAndRealMailMap);
                    }

                    @Override
                    public void onPostExecute(EmailInfos infos) {
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .containsExternOrGroupMail(emails, rpcCallback);
            }
        }, callback);
    }


    @Override
    public void sendMail(NewMailModel newMailModel) {
        // Delegates with a null callback, so the caller gets no report of the saved message id.
        sendMail(newMailModel, null);
    }

    @Override
    public void sendMailById(final long mailId) {
        super.sendMailById(mailId);
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                DatasourceManager.getConversationDatasource().prepareMailForSend(account.getId(), mailId);

                new SingleMailSendTaskCommand(account.accountName, account.getId(), mailId, null, true).executeCommand();
                apiResult.result = ResultCallback.Singleton.getInstance();
            }
        }, null);
    }

    @Override
    public void startAutoDownloadMailDetailTask() {
        // Starts the download command directly on the caller's thread, with no account check, the
        // counterpart of cancelAutoDownloadMailDetailTask.
        new DownloadMailDetailCommand(getAccountName()).executeCommand();
    }

    @Override
    public void startSyncHistoryMails(long folderId, int folderType) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "startSyncHistoryMails " + folderId);
        if (FolderTypeConverter.shouldSkipSync(folderType)) {
            return;
        }
        SyncMailsTaskCommnad.buildHistoryMailTaskCommnad(getAccountName(), folderId).executeCommand();
    }

    @Override
    public void startSyncMailByTagFromServer(String tag, long lastTime, long endTime) {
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
        executeInAnAsyncTask(new AccountCheckRunnable<SearchMailResult>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // folder type 5: sent folder
                FolderModel mailTable = DatasourceManager.getFolderDatasource().queryFolderByType(account.getId(), 5);
                if (null != mailTable) {
                    SyncMailsTaskCommnad.buildNewMailTaskCommnad(MailApiImpl.this.getAccountName(), mailTable.getId(), isPush).executeCommand();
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
                FolderModel model = DatasourceManager.getFolderDatasource().queryFolderByType(account.getId(), 21);
                if (null != model) {
                    if (FolderTypeConverter.shouldSkipSync(model.type)) {
                        return;
                    }
                    SyncMailsTaskCommnad.buildSignatureMailTaskCommand(MailApiImpl.this.getAccountName(), model.getId()).executeCommand();
                }
            }
        }, null);
    }

    @Override
    public void hasMoreHistoryMails(long folderId, int accountType, Callback2<Boolean> callback) {
        // Forwards unchanged to the base implementation.
        super.hasMoreHistoryMails(folderId, accountType, callback);
    }

    @Override
    public void loadMailHtmlBodyFromServer(String mailServerId, boolean isSave, Callback2<String> callback) {
        LoadMailHtmlBodyModel loadMailHtmlBodyModel = new LoadMailHtmlBodyModel();
        loadMailHtmlBodyModel.mailServerId = mailServerId;
        loadMailHtmlBodyModel.isSave = isSave;
        loadMailHtmlBodyFromServer(loadMailHtmlBodyModel, callback);
    }

    @Override
    public void queryAllLocalMails(Callback2<List<MailSnippetModel>> callback) {
        super.queryAllLocalMails(callback);
    }

    @Override
    public void queryAttachmentByContentUri(String contentUri, Callback2<AttachmentModel> callback) {
        super.queryAttachmentByContentUri(contentUri, callback);
    }

    @Override
    public int queryMailAttachmentNumber(String mailServerId, boolean isCalculateInlineAttachment) {
        return super.queryMailAttachmentNumber(mailServerId, isCalculateInlineAttachment);
    }

    @Override
    public void queryMailById(long id, Callback2<MailSnippetModel> callback) {
        super.queryMailById(id, callback);
    }

    @Override
    public void sendMail(final NewMailModel newMail, Callback2<Long> callback) {
        super.sendMail(newMail, callback);
        CMailLogger.logMailDebugPair("MailApiImpl ", "sendMail");

        if (!newMail.hasValidRecipients()) {
            throw new IllegalArgumentException(
                    "Invalid Argument: NewMailModel must have a recipient at least");
        }

        final String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                AddressModel senderModel = new AddressModel();
                senderModel.address = account.accountName;
                senderModel.alias = account.nickName;

                boolean inline = true;
                MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
                // proxySender is used as the sender when set. Otherwise the account's own address
                // and nickname are used. The inline flag is true.
                long msgId = conversationDatasource.saveSendingMail(account.getId(), accountName, true, newMail.proxySender != null ? newMail.proxySender : senderModel, newMail, inline);
                CMailLogger.logMailDebugPair("MailApiImpl ", "sendMail msgId=" + msgId + ", newMail id : " + newMail.id
                        + ", sourceId: " + newMail.sourceId);
                String srcServerId = null;
                // A sourceId of -1 skips the lookup, and srcServerId stays null. Any other value
                // is looked up by row id.
                if (newMail.sourceId != -1) {
                    Message srcMessage = conversationDatasource.queryMessageById(account.getId(), newMail.sourceId);
                    if (srcMessage == null) {
                        CMailLogger.logTagError("MailApiImpl ",
                                StringConcat.concat("sourceId: ", String.valueOf(newMail.sourceId), " but query mail from db is null"));
                        AlarmUtils.sendCoreAlarm("SendMail", "Invalid status",
                                StringConcat.concat("sourceId: ", String.valueOf(newMail.sourceId), " but query mail from db is null"), null);
                        // A source id with no stored row logs, raises a core alarm and falls back
                        // to the srcServerId carried by the model.
                        srcServerId = newMail.srcServerId;
                    } else {
                        srcServerId = srcMessage.mServerId;
                    }
                }
                // The mail is saved first so that msgId exists. Its sync record, which the send task
                // loads, holds the source server id before the send command starts.
                conversationDatasource.getMessageSyncById(account.getId(), msgId);
                // The source server id is written onto the new row before the send command starts.
                conversationDatasource.updateSrcServerId(account.getId(), msgId, srcServerId);
                new SingleMailSendTaskCommand(account.accountName, account.getId(), msgId, srcServerId, true).executeCommand();
                // The result is the local row id returned by saveSendingMail.
                apiResult.result = msgId;
            }
        }, callback);
    }

    @Override
    public void queryMailDetail(String mailServerId, String fromAddress, boolean forceLoadFromServer,
                                boolean shouldStoreIntoLocal, Callback2<MailDetailModel> callback) {
        // Delegates with a null messageId to the full queryMailDetail overload.
        queryMailDetail(mailServerId, fromAddress, null, forceLoadFromServer, shouldStoreIntoLocal, callback);
    }

    @Override
    public void getOnlinePreviewUrl(String mailServerId, final AttachmentModel model) {
        // Runs MailPreviewDocCommand directly, with no account check and no callback.
        new MailPreviewDocCommand(getAccountName(), mailServerId, model).executeCommand();
    }

    @Override
    public void loadSearchMailFromServer(final LoadSearchMailModel requestModel, Callback2<MailDetailModel> callback) {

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
                        // Starts from the requested id and switches to the server's item id when
                        // the GrayConfig switch is on and one was returned.
                        String mailId = requestModel.mailServerId;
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
                            // Confidential mails get the fetched HTML and plain bodies copied onto
                            // the returned model, taken from the reply rather than from storage.
                            if (mailDetailModel != null && mailDetailModel.isConfientialityMail()) {
                                mailDetailModel.htmlContent = mail.getBodyHTML();
                                mailDetailModel.textContent = mail.getBodyPlain();
                            }
                        } else {
                            // query the folder model
                            Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxByName(account.getId(), mail.folderId);
                            // The local row id, or -1 when the mail is not stored, is combined
                            // with the mailbox named by mail.folderId to build the detail without
                            // saving.
                            MailTableEntry tempMailTable = DatasourceManager.getConversationDatasource().queryMailByServerId(account.getId(), mail.getItemId());
                            long mailId1 =  tempMailTable != null ? tempMailTable.mId : -1;
                            mailDetailModel = MailDetailFactory.buildMailDetail(mailId1, account, mailbox, mail);
                        }
                        if (mailDetailModel != null) {
                            mailDetailModel.hasMailHtmlBodyLoaded = true;
                        }
                        apiResult.result = mailDetailModel;
                    }
                };
                // !isSave is passed as a flag, and the model's password goes with the request.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(
                        requestModel.mailServerId, false, null, null, !requestModel.isSave, requestModel.password, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void queryMailDetail(final String mailServerId, final String fromAddress, final String messageId,
                                final boolean forceLoadFromServer, final boolean shouldStoreIntoLocal, Callback2<MailDetailModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {

                final MailDataService datasource = DatasourceManager.getConversationDatasource();
                if (!forceLoadFromServer) {
                    // A local hit returns at once, while a null falls through to the server
                    // request.
                    apiResult.result = datasource.queryMailDetailByServerId(account.getId(), mailServerId);
                    if (apiResult.result != null) {
                        return;
                    }
                }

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
                        if (GrayConfig.isFixQueryDeleteMailDetailEnable() && mail != null
                                && !TextUtils.isEmpty(mail.getItemId())) {
                            tmpMailId = mail.getItemId();
                        }

                        MailApiImpl.this.handleMailBodyBeforeSave(account, tmpMailId, mail);

                        // A null mail still passes through the hook first and then gives a null
                        // result.
                        if (mail == null) {
                            apiResult.result = null;
                            return;
                        }
                        long accountId = account.getId();
                        MailGroupModel mailGroupModel = datasource.saveMailFromServer(MailApiImpl.this.getAccountName(), accountId, mail);
                        // added is true only when saveMailFromServer reports at least one added
                        // mail. A mail that already existed stays stored even when
                        // shouldStoreIntoLocal is false.
                        boolean added = mailGroupModel.getAddedMails() != null
                                && mailGroupModel.getAddedMails().size() > 0;
                        datasource.updateMailBody(account.getId(), tmpMailId, mail.bodyHTML, mail.bodyPlain);
                        MailDetailModel mailDetailModel = datasource.queryMailDetailByServerId(accountId, mail.getItemId());
                        apiResult.result = mailDetailModel;

                        // a mail newly added only for this query is removed again
                        if (!shouldStoreIntoLocal && added) {
                            // Removal happens after the detail model was read, so the caller still
                            // gets the model of a mail that is no longer stored.
                            datasource.removeMailByServerId(accountId, mail.getItemId());
                        }
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(
                        mailServerId, false, fromAddress, messageId, callback);
            }
        }, callback);

    }

    /**
     * Package-private constructor. The second argument passed to the base class is "MailApiImpl ".
     */
    MailApiImpl(String accountName) {
        super(accountName, "MailApiImpl ");
    }

    @Override
    public void autoSetCopySendMail2SentFolder(Callback2<Boolean> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1013868985")) {
            ipChange2.ipc$dispatch("-1013868985", new Object[]{this, callback2});
        } else if (callback2 != null) {
            callback2.onSuccess(false);
        }
    }

    @Override
    public void queryLocalMails(int i, Callback2<List<MailDetailModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "907646602")) {
            ipChange2.ipc$dispatch("907646602", new Object[]{this, Integer.valueOf(i), callback2});
        } else {
            super.queryLocalMails(i, callback2);
        }
    }

    @Override
    public void queryLocalMailsByConversationId(long j, String str, Callback2<List<MailSnippetModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "306255402")) {
            ipChange2.ipc$dispatch("306255402", new Object[]{this, Long.valueOf(j), str, callback2});
        } else {
            super.queryLocalMailsByConversationId(j, str, callback2);
        }
    }

    @Override
    public void queryLocalCommunicateEmails(String str, Callback2<List<MailSnippetModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1768244303")) {
            ipChange2.ipc$dispatch("1768244303", new Object[]{this, str, callback2});
        } else {
            super.queryLocalCommunicateEmails(str, callback2);
        }
    }

    @Override
    public void queryAllLocalMailsByTag(String str, Callback2<List<MailSnippetModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1586024285")) {
            ipChange2.ipc$dispatch("1586024285", new Object[]{this, str, callback2});
        } else {
            super.queryAllLocalMailsByTag(str, callback2);
        }
    }

    @Override
    public void queryLocalMailsByTag(long j, String str, Callback2<List<MailSnippetModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "610426938")) {
            ipChange2.ipc$dispatch("610426938", new Object[]{this, Long.valueOf(j), str, callback2});
        } else {
            super.queryLocalMailsByTag(j, str, callback2);
        }
    }

    @Override
    public void hasLocalTagMail(String str, Callback2<Boolean> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1771611798")) {
            ipChange2.ipc$dispatch("1771611798", new Object[]{this, str, callback2});
        } else {
            super.hasLocalTagMail(str, callback2);
        }
    }

    @Override
    public void queryRelatedMails(String str, Callback2<List<MailSnippetModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1903084061")) {
            ipChange2.ipc$dispatch("1903084061", new Object[]{this, str, callback2});
        } else {
            super.queryRelatedMails(str, callback2);
        }
    }

    @Override
    public void queryAllLocalFavoriteMails(Callback2<List<MailSnippetModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1084786966")) {
            ipChange2.ipc$dispatch("-1084786966", new Object[]{this, callback2});
        } else {
            super.queryAllLocalFavoriteMails(callback2);
        }
    }

    @Override
    public void queryAllLocalRecentReadMails(Callback2<List<MailSnippetModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1417248097")) {
            ipChange2.ipc$dispatch("-1417248097", new Object[]{this, callback2});
        } else {
            super.queryAllLocalRecentReadMails(callback2);
        }
    }

    @Override
    public void queryAllUnloadedMails(Callback2<List<MailDetailModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "241720519")) {
            ipChange2.ipc$dispatch("241720519", new Object[]{this, callback2});
        } else {
            super.queryAllUnloadedMails(callback2);
        }
    }

    @Override
    public void changeMailReminder(boolean z, Callback2<ResultCallback.Singleton> callback2, String... strArr) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1951342352")) {
            ipChange2.ipc$dispatch("1951342352", new Object[]{this, Boolean.valueOf(z), callback2, strArr});
        } else {
            super.changeMailReminder(z, callback2, strArr);
        }
    }

    @Override
    public void queryMailDetail(Context context, Uri uri, Callback2<MailDetailModel> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1553355899")) {
            ipChange2.ipc$dispatch("1553355899", new Object[]{this, context, uri, callback2});
        } else {
            super.queryMailDetail(context, uri, callback2);
        }
    }

    @Override
    public void queryMailDetailById(long j, Callback2<MailDetailModel> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-800883148")) {
            ipChange2.ipc$dispatch("-800883148", new Object[]{this, Long.valueOf(j), callback2});
        } else {
            super.queryMailDetailById(j, callback2);
        }
    }

    @Override
    public void queryMailAttachments(String str, Callback2<List<AttachmentModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1803473617")) {
            ipChange2.ipc$dispatch("1803473617", new Object[]{this, str, callback2});
        } else {
            super.queryMailAttachments(str, callback2);
        }
    }

    @Override
    public void queryMailResourceAttachments(String str, Callback2<List<AttachmentModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1601242239")) {
            ipChange2.ipc$dispatch("1601242239", new Object[]{this, str, callback2});
        } else {
            super.queryMailResourceAttachments(str, callback2);
        }
    }

    @Override
    public void queryMailNormalAttachments(String str, Callback2<List<AttachmentModel>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "153563992")) {
            ipChange2.ipc$dispatch("153563992", new Object[]{this, str, callback2});
        } else {
            super.queryMailNormalAttachments(str, callback2);
        }
    }

    @Override
    public void queryMailDraft(long j, Callback2<NewMailModel> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1752251896")) {
            ipChange2.ipc$dispatch("-1752251896", new Object[]{this, Long.valueOf(j), callback2});
        } else {
            super.queryMailDraft(j, callback2);
        }
    }

    @Override
    public void loadMailHtmlBodyFromServer(final LoadMailHtmlBodyModel loadMailHtmlBodyModel, Callback2<String> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1245644665")) {
            ipChange2.ipc$dispatch("-1245644665", new Object[]{this, loadMailHtmlBodyModel, callback2});
        } else if (loadMailHtmlBodyModel == null) {
            if (callback2 != null) {
                callback2.onException(AlimeiSdkException.buildSdkException(SDKError.ILLEGAL_ARGUMENT_ERROR));
            }
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {

                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1782083610")) {
                        ipChange.ipc$dispatch("-1782083610", new Object[]{this, apiResult, userAccountModel});
                        return;
                    }
                    RpcCallback<Mail> callback = new RpcCallback<Mail>() {

                        private static transient IpChange $ipChange;

                        @Override
                        public void onPreExecute(String str, Map map) throws IOException {
                            // Uses RpcCallbackHelper.defaultOnPreExecute, where most other
                            // callbacks in this class use handlePreExecute.
                            RpcCallbackHelper.defaultOnPreExecute(this, str, map);
                        }

                        @Override
                        public void onSuccess(Mail mail) {
                            String str;
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1230408116")) {
                                ipChange.ipc$dispatch("-1230408116", new Object[]{this, mail});
                                return;
                            }
                            MailApiImpl.this.handleMailBodyBeforeSave(userAccountModel, loadMailHtmlBodyModel.mailServerId, mail);
                            MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
                            int i = 0;
                            if (!TextUtils.isEmpty(mail.bodyHTML)) {
                                // The logged size is the byte length from getBytes in the platform
                                // default charset, not the character count. Example: "é" counts as
                                // 2 bytes in UTF-8.
                                i = mail.bodyHTML.getBytes().length;
                            }
                            CMailLogger.logInfo("MailApiImpl loadMailHtmlBodyFromServer account=" + userAccountModel.accountName + " mailServerId=" + loadMailHtmlBodyModel.mailServerId + ", isSave: " + loadMailHtmlBodyModel.isSave + ", html size: " + i);
                            // The isSave path returns right after storing, so its result is the
                            // datasource's getMailSubject value, not the raw body.
                            if (loadMailHtmlBodyModel.isSave) {
                                conversationDatasource.renameMailFolder(userAccountModel.getId(), loadMailHtmlBodyModel.mailServerId, mail.bodyHTML, mail.bodyPlain);
                                apiResult.result = conversationDatasource.getMailSubject(userAccountModel.getId(), loadMailHtmlBodyModel.mailServerId);
                                return;
                            }
                            if (!TextUtils.isEmpty(mail.bodyHTML)) {
                                str = mail.bodyHTML;
                            } else {
                                str = mail.bodyPlain;
                            }
                            apiResult.result = str;
                        }

                        @Override
                        public void onNetworkException(NetworkException networkException) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1351183467")) {
                                ipChange.ipc$dispatch("-1351183467", new Object[]{this, networkException});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                            CMailLogger.logError("MailApiImpl  loadMailHtmlBodyFromServer onNetworkException: " + networkException);
                        }

                        @Override
                        public void onServiceException(ServiceException serviceException) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "624713955")) {
                                ipChange.ipc$dispatch("624713955", new Object[]{this, serviceException});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                            CMailLogger.logError("MailApiImpl  loadMailHtmlBodyFromServer onServiceException: " + serviceException);
                            VipAlarmUtils.alarm("load_mail_detail", String.valueOf(serviceException.getResultCode()), serviceException.getResultMsg(), StackTraceFormatter.getStackTraceString(serviceException));
                        }

                        @Override
                        public void onPostExecute(Mail mail) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1848890626")) {
                                ipChange.ipc$dispatch("-1848890626", new Object[]{this, mail});
                            }
                        }
                    };
                    // The request asks for the body with true, no address or message id, false,
                    // and the model's password.
                    AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(loadMailHtmlBodyModel.mailServerId, true, null, null, false, loadMailHtmlBodyModel.password, callback);
                }
            }, callback2);
        }
    }

    @Override
    public void startSyncHistoryMails(long[] jArr, int[] iArr) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-318331625")) {
            ipChange2.ipc$dispatch("-318331625", new Object[]{this, jArr, iArr});
            return;
        }
        CMailLogger.logMailDebugPair("MailApiImpl ", "startSyncHistoryMails");
        if (GrayConfig.isOptMailSync()) {
            for (int i = 0; i < jArr.length; i++) {
                if (!FolderTypeConverter.isExcludedFromSync(iArr[i])) {
                    SyncMailsTaskCommnad.buildHistoryMailTaskCommnad(getAccountName(), jArr[i]).executeCommand();
                }
            }
            return;
        }
        // The batch sync is skipped entirely if any of the folders is excluded
        for (int i2 = 0; i2 < jArr.length; i2++) {
            // The check runs before anything is started, so no partial batch is ever queued.
            if (FolderTypeConverter.isExcludedFromSync(iArr[i2])) {
                return;
            }
        }
        SyncMultipleMailsTaskCommand.buildHistoryMailTaskCommnad(getAccountName(), jArr).executeCommand();
    }

    @Override
    public void startSyncNewMails(String str, final boolean z) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1721984764")) {
            ipChange2.ipc$dispatch("-1721984764", new Object[]{this, str, Boolean.valueOf(z)});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<SearchMailResult>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1930686381")) {
                    ipChange.ipc$dispatch("1930686381", new Object[]{this, apiResult, userAccountModel});
                    return;
                }
                MailTableEntry entry = DatasourceManager.getFolderDatasource().queryMailboxByName(userAccountModel.getId(), str);
                if (entry != null) {
                    SyncMailsTaskCommnad.buildNewMailTaskCommnad(MailApiImpl.this.getAccountName(), entry.mId, z).executeCommand();
                }
            }
        }, null);
    }

    @Override
    public void startSyncNewMails(long[] jArr, int[] iArr) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1124103843")) {
            ipChange2.ipc$dispatch("1124103843", new Object[]{this, jArr, iArr});
            return;
        }
        CMailLogger.logMailDebugPair("MailApiImpl ", "startSyncMultipleNewMails, accountName: " + getAccountName() + ", folderTypes: " + Arrays.toString(iArr));
        if (GrayConfig.isOptMailSync()) {
            for (int i = 0; i < jArr.length; i++) {
                if (!FolderTypeConverter.isExcludedFromSync(iArr[i])) {
                    SyncMailsTaskCommnad.buildNewMailTaskCommnad(getAccountName(), jArr[i]).executeCommand();
                }
            }
            return;
        }
        // The batch sync is skipped entirely if any of the folders is excluded
        for (int i2 = 0; i2 < jArr.length; i2++) {
            // One excluded type stops the whole batch before the multiple-folder command is built.
            if (FolderTypeConverter.isExcludedFromSync(iArr[i2])) {
                return;
            }
        }
        SyncMultipleMailsTaskCommand.buildNewMailTaskCommnad(getAccountName(), jArr).executeCommand();
    }

    @Override
    public void searchLocalMail(String str, int i, Callback2<Map<String, List<MailSnippetModel>>> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1995356961")) {
            ipChange2.ipc$dispatch("1995356961", new Object[]{this, str, Integer.valueOf(i), callback2});
        } else {
            super.searchLocalMail(str, i, callback2);
        }
    }

    @Override
    public void cancelOutgoingMail(long j, int i, Callback2<ResultCallback.Singleton> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1343482938")) {
            ipChange2.ipc$dispatch("1343482938", new Object[]{this, Long.valueOf(j), Integer.valueOf(i), callback2});
        } else {
            super.cancelOutgoingMail(j, i, callback2);
        }
    }

    @Override
    public void changeMailReadTimestamp(Callback2<ResultCallback.Singleton> callback2, String str, long j) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-2081412793")) {
            ipChange2.ipc$dispatch("-2081412793", new Object[]{this, callback2, str, Long.valueOf(j)});
        } else {
            super.changeMailReadTimestamp(callback2, str, j);
        }
    }

    @Override
    public void updateImapMailStatus(String str, long j, long j2, long j3) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1161884948")) {
            ipChange2.ipc$dispatch("1161884948", new Object[]{this, str, Long.valueOf(j), Long.valueOf(j2), Long.valueOf(j3)});
        }
    }

    /**
     * Hook called by the sync callbacks right before a single result is stored. Here it only
     * performs the dispatch check, and subclasses can override it to act on the raw result.
     */
    protected void onHandleMailSyncResultBefore(UserAccountModel userAccountModel, SyncMailResult syncMailResult) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-629535420")) {
            ipChange2.ipc$dispatch("-629535420", new Object[]{this, userAccountModel, syncMailResult});
        }
    }

    /**
     * Array form of the same hook, called by the batch history load before syncMailGroups.
     */
    protected void onHandleMailSyncResultBefore(UserAccountModel userAccountModel, SyncMailResult[] syncMailResultArr) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-223941259")) {
            ipChange2.ipc$dispatch("-223941259", new Object[]{this, userAccountModel, syncMailResultArr});
        }
    }

    /**
     * Hook called by the detail and body loaders with the id they will save under and the fetched
     * Mail, which may be null. In this class it only performs the dispatch check.
     */
    protected void handleMailBodyBeforeSave(UserAccountModel userAccountModel, String str, Mail mail) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-509570300")) {
            ipChange2.ipc$dispatch("-509570300", new Object[]{this, userAccountModel, str, mail});
        }
    }

    /**
     * Hook called by the search callbacks with the raw SearchMailResult, sometimes before any null
     * check. Here it only performs the dispatch check.
     */
    protected void handleMailSearchResult(UserAccountModel userAccountModel, SearchMailResult searchMailResult) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1259255494")) {
            ipChange2.ipc$dispatch("-1259255494", new Object[]{this, userAccountModel, searchMailResult});
        }
    }

    /**
     * Syncs one folder from the server and answers with its stored snippets. For folder types
     * where isLocalOnlyFolder is true it skips the server and returns the local snippets directly.
     * The outer MailApiImpl is held explicitly in this$0, and the captured values are copied into
     * final fields that the callback reads.
     */
    static class MailApiImpl$7
    extends AccountCheckRunnable<List<MailSnippetModel>> {
        private static transient IpChange $ipChange;
        final String val$accountName;
        final long val$folderId;
        final int val$folderType;
        final MailApiImpl this$0;

        /**
         * Argument order is folderType before folderId. runnableAccountName goes to the base
         * runnable's account check, and accountName is the name used when storing the sync.
         */
        MailApiImpl$7(MailApiImpl mailApiImpl, String runnableAccountName, int folderType, long folderId, String accountName) {
            super(runnableAccountName);
            this.this$0 = mailApiImpl;
            this.val$folderType = folderType;
            this.val$folderId = folderId;
            this.val$accountName = accountName;
        }

        @Override
        public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "74426983")) {
                ipChange.ipc$dispatch("74426983", new Object[]{this, apiResult, userAccountModel});
                return;
            }
            if (!FolderTypeConverter.isLocalOnlyFolder(this.val$folderType)) {
                int serverFolderType = FolderTypeConverter.toServerFolderType(this.val$folderType);
                Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
                // Only the server id and sync key are read, the two values the syncMail request
                // needs.
                select.addColumns("serverId", "syncKey");
                select.where("_id=?", new Object[]{this.val$folderId});
                Mailbox mailbox = (Mailbox)select.executeSingle();
                // A null or blank sync key becomes "0" on the in-memory Mailbox. The success
                // callback later compares the key with "0" to choose the syncMailGroup flags.
                if (mailbox.mSyncKey == null || mailbox.mSyncKey.trim().length() == 0) {
                    mailbox.mSyncKey = "0";
                    CMailLogger.logMailDebugPair("MailApiImpl ", "refreshMailsAndQueryAllLocal init Mailbox " + mailbox.mDisplayName + " : mSyncKey = 0 ");
                }
                MailApiImpl$7$1 mailApiImpl$7$1 = new MailApiImpl$7$1(this, userAccountModel, mailbox, apiResult);
                RpcMailService rpcMailService = AlimeiResfulApi.getMailService(this.this$0.getAccountName(), false);
                int windowSize = MailSyncConfig.DefaultConfig.getWindowSize();
                int supportType = MailSyncConfig.DefaultConfig.getSupportType();
                int summarySize = MailSyncConfig.DefaultConfig.getSummarySize();
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append("refreshMailsAndQueryAllLocal syncMail : windowSize = ");
                logBuilder.append(windowSize);
                logBuilder.append(" support=");
                logBuilder.append(supportType);
                logBuilder.append(" summarySize=");
                logBuilder.append(summarySize);
                logBuilder.append(" filterType=");
                logBuilder.append("0");
                CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
                // The support flag for the request is derived from the server folder type.
                Boolean syncFlag = FolderTypeConverter.resolveSyncFlag(serverFolderType);
                // The first argument is 0, and the stored or reset sync key is sent with the
                // DefaultConfig sizes.
                rpcMailService.syncMail(0, mailbox.mServerId, serverFolderType, mailbox.mSyncKey, windowSize, supportType, summarySize, syncFlag, mailApiImpl$7$1);
                return;
            }
            // Local-only folders: snippets are read with a null third argument and returned,
            // possibly null.
            List<MailSnippetModel> snippets = DatasourceManager.getConversationDatasource().getMailSnippetsByFolder(userAccountModel.getId(), this.val$folderId, null);
            apiResult.result = snippets;
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("refreshMailsAndQueryAllLocal queryAllLocalMails size = ");
            logBuilder.append(snippets != null ? snippets.size() : 0);
            CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
        }
    }


    /**
     * Success handler for MailApiImpl$7's sync. It stores the page with syncMailGroup, then
     * answers with all snippets now stored in the folder. Failures become the shared ApiResult's
     * exception.
     */
    static class MailApiImpl$7$1
    implements RpcCallback<SyncMailResult> {
        private static transient IpChange $ipChange;
        final UserAccountModel val$account;
        final ApiResult val$apiResult;
        final MailApiImpl$7 this$1;
        final Mailbox val$box;

        MailApiImpl$7$1(MailApiImpl$7 outer, UserAccountModel userAccountModel, Mailbox mailbox, ApiResult apiResult) {
            this.this$1 = outer;
            this.val$account = userAccountModel;
            this.val$box = mailbox;
            this.val$apiResult = apiResult;
        }

        @Override
        public void onNetworkException(NetworkException networkException) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "36054742")) {
                ipChange.ipc$dispatch("36054742", new Object[]{this, networkException});
                return;
            }
            this.val$apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
            // The stack trace of the wrapped SDK exception is logged, not only its message.
            CMailLogger.logErrorTagged("MailApiImpl ", "refreshMailsAndQueryAllLocal:" + StackTraceFormatter.getStackTraceString(this.val$apiResult.exception));
        }

        @Override
        public void onPostExecute(SyncMailResult syncMailResult) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1299802907")) {
                ipChange.ipc$dispatch("1299802907", new Object[]{this, syncMailResult});
            }
        }

        @Override
        public void onPreExecute(String request, Map params) throws IOException {
            // Delegates request preparation to RpcCallbackHelper.onPreExecute.
            RpcCallbackHelper.onPreExecute(this, request, params);
        }

        @Override
        public void onServiceException(ServiceException serviceException) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "2011952164")) {
                ipChange.ipc$dispatch("2011952164", new Object[]{this, serviceException});
                return;
            }
            this.val$apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
            CMailLogger.logErrorTagged("MailApiImpl ", "refreshMailsAndQueryAllLocal:" + StackTraceFormatter.getStackTraceString(this.val$apiResult.exception));
        }

        @Override
        public void onSuccess(SyncMailResult syncMailResult) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "320860685")) {
                ipChange.ipc$dispatch("320860685", new Object[]{this, syncMailResult});
                return;
            }
            this.this$1.this$0.onHandleMailSyncResultBefore(this.val$account, syncMailResult);
            MailDataService mailDataService = DatasourceManager.getConversationDatasource();
            long accountId = this.val$account.getId();
            MailApiImpl$7 mailApiImpl$7 = this.this$1;
            // The flag before the result and the flag after it are both "0".equals(the sync key),
            // and the second flag is true. Example: a blank stored key reset to "0" gives (true,
            // true, result, true, …). Key "abc" gives (false, true, result, false, …).
            mailDataService.syncMailGroup(accountId, mailApiImpl$7.val$accountName, mailApiImpl$7.val$folderId, "0".equals(this.val$box.mSyncKey), true, syncMailResult, "0".equals(this.val$box.mSyncKey), false, false, 0, this.this$1.this$0);
            // After storing, the folder's snippets are read again, so the result reflects local
            // data rather than only the received page.
            List<MailSnippetModel> snippets = mailDataService.getMailSnippetsByFolder(this.val$account.getId(), this.this$1.val$folderId, null);
            this.val$apiResult.result = snippets;
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("refreshMailsAndQueryAllLocal handleMailSyncResults finish; queryAllLocalMails size = ");
            logBuilder.append(snippets != null ? snippets.size() : 0);
            CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
        }
    }


    /**
     * Same sync request as MailApiImpl$7, but the answer is the MailGroupModel returned by
     * syncMailGroup instead of a re-read of the folder. refreshMails calls its handleExecuteResult
     * inline.
     */
    static class MailApiImpl$8
    extends AccountCheckRunnable<MailGroupModel> {
        private static transient IpChange $ipChange;
        final String val$accountName;
        final long val$folderId;
        final int val$folderType;
        final MailApiImpl this$0;

        MailApiImpl$8(MailApiImpl mailApiImpl, String runnableAccountName, int folderType, long folderId, String accountName) {
            super(runnableAccountName);
            this.this$0 = mailApiImpl;
            this.val$folderType = folderType;
            this.val$folderId = folderId;
            this.val$accountName = accountName;
        }

        @Override
        public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1196706182")) {
                ipChange.ipc$dispatch("1196706182", new Object[]{this, apiResult, userAccountModel});
                return;
            }
            if (!FolderTypeConverter.isLocalOnlyFolder(this.val$folderType)) {
                int serverFolderType = FolderTypeConverter.toServerFolderType(this.val$folderType);
                Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
                select.addColumns("serverId", "syncKey");
                select.where("_id=?", new Object[]{this.val$folderId});
                Mailbox mailbox = (Mailbox)select.executeSingle();
                // A blank key is reset to "0" here too, and MailApiImpl$8$1 compares against it
                // when choosing flags.
                if (mailbox.mSyncKey == null || mailbox.mSyncKey.trim().length() == 0) {
                    mailbox.mSyncKey = "0";
                    CMailLogger.logMailDebugPair("MailApiImpl ", "refreshMails init Mailbox " + mailbox.mDisplayName + ": mSyncKey = 0 ");
                }
                MailApiImpl$8$1 mailApiImpl$8$1 = new MailApiImpl$8$1(this, userAccountModel, mailbox, apiResult);
                RpcMailService rpcMailService = AlimeiResfulApi.getMailService(this.this$0.getAccountName(), false);
                int windowSize = MailSyncConfig.DefaultConfig.getWindowSize();
                int supportType = MailSyncConfig.DefaultConfig.getSupportType();
                int summarySize = MailSyncConfig.DefaultConfig.getSummarySize();
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append("MailApiImpl refreshMails syncMail: windowSize=");
                logBuilder.append(windowSize);
                logBuilder.append(" support=");
                logBuilder.append(supportType);
                logBuilder.append(" summarySize=");
                logBuilder.append(summarySize);
                logBuilder.append(" filterType=");
                logBuilder.append("0");
                CMailLogger.logVerbose(logBuilder.toString());
                Boolean syncFlag = FolderTypeConverter.resolveSyncFlag(serverFolderType);
                rpcMailService.syncMail(0, mailbox.mServerId, serverFolderType, mailbox.mSyncKey, windowSize, supportType, summarySize, syncFlag, mailApiImpl$8$1);
                return;
            }
            // Local-only folders get a new MailGroupModel built with the account id, the stored
            // name and 1, and no sync request.
            apiResult.result = new MailGroupModel(userAccountModel.getId(), this.val$accountName, 1);
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("refreshMails  data: ");
            logBuilder.append(apiResult.result);
            CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
        }
    }


    /**
     * Success handler for MailApiImpl$8. The group returned by syncMailGroup becomes the result
     * directly.
     */
    static class MailApiImpl$8$1
    implements RpcCallback<SyncMailResult> {
        private static transient IpChange $ipChange;
        final UserAccountModel val$account;
        final ApiResult val$apiResult;
        final MailApiImpl$8 this$1;
        final Mailbox val$box;

        MailApiImpl$8$1(MailApiImpl$8 outer, UserAccountModel userAccountModel, Mailbox mailbox, ApiResult apiResult) {
            this.this$1 = outer;
            this.val$account = userAccountModel;
            this.val$box = mailbox;
            this.val$apiResult = apiResult;
        }

        @Override
        public void onNetworkException(NetworkException networkException) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1243972917")) {
                ipChange.ipc$dispatch("1243972917", new Object[]{this, networkException});
                return;
            }
            // Network and service failures both store the SDK exception and log its stack trace
            // under the refreshMails prefix.
            this.val$apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
            StringBuilder message = new StringBuilder();
            message.append("refreshMails:");
            message.append(StackTraceFormatter.getStackTraceString(this.val$apiResult.exception));
            CMailLogger.logErrorTagged("MailApiImpl ", message.toString());
        }

        @Override
        public void onPostExecute(SyncMailResult syncMailResult) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "329511900")) {
                ipChange.ipc$dispatch("329511900", new Object[]{this, syncMailResult});
            }
        }

        @Override
        public void onPreExecute(String request, Map params) throws IOException {
            RpcCallbackHelper.onPreExecute(this, request, params);
        }

        @Override
        public void onServiceException(ServiceException serviceException) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1075096957")) {
                ipChange.ipc$dispatch("-1075096957", new Object[]{this, serviceException});
                return;
            }
            this.val$apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
            StringBuilder message = new StringBuilder();
            message.append("refreshMails:");
            message.append(StackTraceFormatter.getStackTraceString(this.val$apiResult.exception));
            CMailLogger.logErrorTagged("MailApiImpl ", message.toString());
        }

        @Override
        public void onSuccess(SyncMailResult syncMailResult) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-2119761074")) {
                ipChange.ipc$dispatch("-2119761074", new Object[]{this, syncMailResult});
                return;
            }
            this.this$1.this$0.onHandleMailSyncResultBefore(this.val$account, syncMailResult);
            MailDataService mailDataService = DatasourceManager.getConversationDatasource();
            long accountId = this.val$account.getId();
            MailApiImpl$8 mailApiImpl$8 = this.this$1;
            // Same flag choice as MailApiImpl$7$1: a "0" key marks the first flag and the flag
            // after the result as true. The returned group is both the result and what is logged.
            MailGroupModel mailGroupModel = mailDataService.syncMailGroup(accountId, mailApiImpl$8.val$accountName, mailApiImpl$8.val$folderId, "0".equals(this.val$box.mSyncKey), true, syncMailResult, "0".equals(this.val$box.mSyncKey), false, false, 0, this.this$1.this$0);
            this.val$apiResult.result = mailGroupModel;
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("refreshMails handleMailSyncResults finish : data: ");
            logBuilder.append(mailGroupModel);
            CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
        }
    }
}
