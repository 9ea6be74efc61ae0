package com.alibaba.alimei.sdk.api.impl;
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
import com.alibaba.alimei.restfulapi.response.data.MailSearchResult;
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
import app.account.api.Callback2;

import mail.datasource.AttachmentDatasourceImpl;

import app.log3.CMailLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.util6.FolderTypeConverter;

/**
 * Mail API calls run as account-checked async tasks. Each remote callback writes into the shared
 * ApiResult, setting result on success and exception on network or service errors.
 */
public class MailApiImpl extends BaseMailApiImpl {
    /**
     * When a patch is registered for a method's id, that method forwards its arguments to
     * ipc$dispatch and skips its own body. Each anonymous class has its own field.
     */
    private static transient IpChange $ipChange;
    /**
     * The trailing space lets the tag be used directly as a message prefix.
     */
    private static final String TAG = "MailApiImpl ";

    /**
     * Throws for null or zero ids. A call with no arguments passes an empty array and therefore
     * also throws.
     */
    private void checkArguments(String... mailServerIds) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "709960194")) {
            ipChange.ipc$dispatch("709960194", new Object[]{this, mailServerIds});
        } else if (mailServerIds == null || mailServerIds.length == 0) {
            throw new IllegalArgumentException("Invalid argument, mailServerIds cannot be empty!!!");
        }
    }

    private void getAttachmentFromDetail(String mailServerId, String attachmentId, Callback2<AttachmentModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1468322868")) {
            ipChange.ipc$dispatch("-1468322868", new Object[]{this, mailServerId, attachmentId, callback});
        } else {
            // The account name is taken when the task is built, and the request later reads
            // getAccountName() again.
            executeInAnAsyncTask(new AccountCheckRunnable<AttachmentModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "7879691")) {
                        ipChange.ipc$dispatch("7879691", new Object[]{this, apiResult, account});
                        return;
                    }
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
                                    // The first attachment whose id equals attachmentId wins. A
                                    // null attachmentId never matches, so the result is then
                                    // always null.
                                    if (!(attachmentId == null || attach == null || !attachmentId.equals(attach.id))) {
                                        return AttachmentDatasourceImpl.toModel(AttachmentDatasourceImpl.fromAttach(-1L, -1L, attach, 0));
                                    }
                                }
                            }
                            // Null covers a missing mail, a missing attachment list, or no
                            // matching id.
                            return null;
                        }
                    };
                    // The whole mail detail is fetched, and convertSuccess picks the single
                    // attachment out of it.
                    AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(mailServerId, attachmentCallback);
                }
            }, callback);
        }
    }

    /**
     * Groups snippets by folderId and keeps list order within each folder. For example, folders 7,
     * 7, 9 give {7: [a, b], 9: [c]}. Null or empty input returns null, not an empty map.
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

    private void loadHistoryMailsByTagFromServer(final String accountName, final long accountId, final ApiResult apiResult, final String tag, long startTime, long endTime, Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1194492813")) {
            ipChange.ipc$dispatch("1194492813", new Object[]{this, accountName, Long.valueOf(accountId), apiResult, tag, Long.valueOf(startTime), Long.valueOf(endTime), callback});
            return;
        }
        RpcCallback<MailSearchResult> searchCallback = new RpcCallback<MailSearchResult>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(MailSearchResult searchResult) {
                int i = 0;
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1153960838")) {
                    ipChange.ipc$dispatch("1153960838", new Object[]{this, searchResult});
                    return;
                }
                // Runs before the null check, so handleMailSearchResult also receives a null
                // result.
                MailApiImpl.this.handleMailSearchResult(FrameworkFacade.getDataStore().getAccountById(accountId), searchResult);
                if (searchResult != null) {
                    if (searchResult.getMailList() != null) {
                        i = searchResult.getMailList().size();
                    }
                    CMailLogger.logErrorTagged("MailApiImpl ", "loadHistoryMailsByTagFromServer tag: " + tag + ", result size: " + i);
                    // The conversation store is asked to merge the search only when at least one
                    // mail came back.
                    if (i > 0) {
                        DatasourceManager.getConversationDatasource().searchMailsRemote(accountId, accountName, tag, searchResult);
                    }
                } else {
                    CMailLogger.logErrorTagged("MailApiImpl ", "loadHistoryMailsByTagFromServer error for result is null, tag: " + tag);
                }
                // The raw search result, even null, becomes the API result; errors come only
                // through the exception callbacks.
                apiResult.result = searchResult;
            }

            @Override
            public void onNetworkException(NetworkException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1843655332")) {
                    ipChange.ipc$dispatch("1843655332", new Object[]{this, e});
                    return;
                }
                // Network and service errors are wrapped into an SDK exception. The logged copy is
                // a separate wrapper built from the same cause.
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

            // Nothing is done after execution; outcomes are recorded in onSuccess and the
            // exception callbacks.
            @Override
            public void onPostExecute(MailSearchResult mailSearchResult) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1833134484")) {
                    ipChange.ipc$dispatch("1833134484", new Object[]{this, mailSearchResult});
                }
            }

            // Request headers are prepared by the shared helper before the request goes out.
            @Override
            public void onPreExecute(String requestUrl, Map headerMap) throws IOException {
                RpcCallbackHelper.handlePreExecute(this, requestUrl, headerMap);
            }
        };
        int windowSize = MailSyncConfig.DefaultConfig.getWindowSize();
        // The page size comes from the default sync config; the search is limited to the given tag
        // and the start and end times.
        AlimeiResfulApi.getMailService(accountName, false).searchMail(null, 0, windowSize, 0, tag, 1, startTime, endTime, searchCallback);
    }

    private void loadHistoryMailsFromServer(final ApiResult apiResult, final UserAccountModel account, final long folderId, int folderType, Callback2<Boolean> callback) {
        int i = 0;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "96554731")) {
            ipChange.ipc$dispatch("96554731", new Object[]{this, apiResult, account, Long.valueOf(folderId), Integer.valueOf(folderType), callback});
        } else if (FolderTypeConverter.isSyncableFolderType(folderType)) {
            List<MailSnippetModel> list = DatasourceManager.getConversationDatasource().getMailSnippetsByFolder(account.getId(), folderId, null);
            apiResult.result = list;
            StringBuilder append = new StringBuilder().append("MailApiImpl loadHistoryMails syncMoreMails: data size=");
            if (list != null) {
                i = list.size();
            }
            CMailLogger.logVerbose(append.append(i).toString());
        } else {
            // The sync type decides both the folder kind sent to the server and its per-type
            // support flag.
            final int syncType = FolderTypeConverter.toSyncFolderType(folderType);
            Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
            // Only the columns read below are loaded: account key, id, server id, sync key and
            // oldest server id.
            select.addColumns("accountKey", "_id", "serverId", "syncKey", "messageOldestServerId");
            select.where("_id=?", new Object[]{Long.valueOf(folderId)});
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
                    if (result == null) {
                        apiResult.result = Boolean.FALSE;
                    } else {
                        // The hook runs before syncMailGroup so it sees the result before the
                        // local store is updated.
                        MailApiImpl.this.onHandleMailSyncResultBefore(account, result);
                        MailDataService mailDataSource = DatasourceManager.getConversationDatasource();
                        CMailLogger.logVerbose("loadHistoryMails count: " + result.getCount() + ", next OldestItemId: " + result.getOldestItemId());
                        mailDataSource.syncMailGroup(account.getId(), account.accountName, folderId, false, false, result, true, false, false, 0, MailApiImpl.this);
                        List<Mail> addedMail = result.getAddedMails();
                        // TRUE only when the server returned added mails. A null result or an
                        // empty page both report FALSE.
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
            RpcMailService mailService = AlimeiResfulApi.getMailService(getAccountName(), false);
            int windowSize = MailSyncConfig.DefaultConfig.getWindowSize();
            int support = MailSyncConfig.DefaultConfig.getSupportType();
            int summarySize = MailSyncConfig.DefaultConfig.getSummarySize();
            // With no stored oldest server id, the server id of a message looked up by account and
            // mailbox id is used as the paging anchor. Only the in-memory mailbox changes; nothing
            // here writes it back.
            if (TextUtils.isEmpty(mailbox.mMessageOldesetServerId)) {
                Message message = DatasourceManager.getConversationDatasource().getMessage(mailbox.mAccountKey, mailbox.mId);
                if (message != null) {
                    mailbox.mMessageOldesetServerId = message.mServerId;
                }
            }
            CMailLogger.logVerbose("MailApiImpl loadHistoryMails syncMoreMails: windowSize=" + windowSize + " support=" + support + " summarySize=" + summarySize);
            // The server returns the next page of mail older than the anchor id, at most
            // windowSize items.
            mailService.syncMoreMails(mailbox.mServerId, syncType, mailbox.mMessageOldesetServerId, windowSize, support, summarySize, FolderTypeConverter.getSyncSupport(syncType), syncCallback);
        }
    }

    private void loadMultipleHistoryMailsFromServer(final ApiResult apiResult, final UserAccountModel account, long[] folderIdList, int[] folderTypeList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "233987564")) {
            ipChange.ipc$dispatch("233987564", new Object[]{this, apiResult, account, folderIdList, folderTypeList});
            return;
        }
        int syncFolderCount = 0;
        if (folderIdList == null || folderIdList.length <= 0 || folderTypeList == null || folderTypeList.length <= 0) {
            apiResult.result = Boolean.FALSE;
            return;
        }
        // Results are later matched to folders by position, so syncFolderIds.get(i) must stay
        // aligned with syncTypes[i], serverIds[i] and the server's results[i].
        int folderCount = folderIdList.length;
        final List<Long> syncFolderIds = new ArrayList<>(folderCount);
        List<Integer> syncFolderTypes = new ArrayList<>(folderCount);
        for (int i = 0; i < folderCount; i++) {
            // Only folder types rejected by isSyncableFolderType are kept for the server request.
            // For example, ids {10, 11} with only type 11 rejected gives syncFolderCount 1 and
            // syncFolderIds [11].
            if (!FolderTypeConverter.isSyncableFolderType(folderTypeList[i])) {
                syncFolderCount++;
                syncFolderIds.add(Long.valueOf(folderIdList[i]));
                syncFolderTypes.add(Integer.valueOf(folderTypeList[i]));
            }
        }
        // Unlike the empty-input case above, this return leaves apiResult.result unset and only
        // logs.
        if (syncFolderCount <= 0) {
            StringBuilder errorLogs = new StringBuilder();
            errorLogs.append("MailApiImpl ");
            errorLogs.append(", can not load history mails for folderTypes = ");
            for (int i = 0; i < folderCount; i++) {
                errorLogs.append(folderTypeList[i]);
                errorLogs.append(", ");
            }
            // folderCount is at least 1 here, so a trailing ", " always exists and is the last
            // match. Types 3 and 5 end as "... folderTypes = 3, 5".
            errorLogs.delete(errorLogs.lastIndexOf(", "), errorLogs.length());
            CMailLogger.logError(errorLogs.toString());
            return;
        }
        // Only the folders collected above are requested from the server
        Mailbox[] mailboxes = new Mailbox[syncFolderCount];
        int[] syncTypes = new int[mailboxes.length];
        String[] serverIds = new String[mailboxes.length];
        String[] oldestServerIds = new String[mailboxes.length];
        Boolean[] supports = new Boolean[mailboxes.length];
        for (int i = 0; i < mailboxes.length; i++) {
            // Each folder's sync type and support flag are worked out before its mailbox row is
            // read, all in request order.
            syncTypes[i] = FolderTypeConverter.toSyncFolderType(((Integer) syncFolderTypes.get(i)).intValue());
            supports[i] = FolderTypeConverter.getSyncSupport(syncTypes[i]);
            Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
            select.addColumns("_id", "accountKey", "serverId", "syncKey", "messageOldestServerId");
            select.where("_id=?", new Object[]{syncFolderIds.get(i)});
            Mailbox mailbox = (Mailbox) select.executeSingle();
            mailboxes[i] = mailbox;
            serverIds[i] = mailbox.mServerId;
            oldestServerIds[i] = mailbox.mMessageOldesetServerId;
            // Same fallback as the single-folder load, but it fills only the request array and
            // leaves the mailbox untouched.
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
                // The pre-sync hook sees the raw results before they are written to the local
                // store.
                MailApiImpl.this.onHandleMailSyncResultBefore(account, results);
                MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                // All per-folder arrays match the length of results, so a result count that
                // differs from the request also changes how many folders are synced.
                boolean[] isLoadMore = new boolean[results.length];
                boolean[] appendOnly = new boolean[results.length];
                boolean[] isDeletes = new boolean[results.length];
                boolean[] isUpdate = new boolean[results.length];
                long[] folderIds = new long[results.length];
                boolean hasAddAction = false;
                for (int i = 0; i < results.length; i++) {
                    // History loading only appends older mail to each folder: load-more is on, and
                    // delete and update handling is off for every folder.
                    appendOnly[i] = true;
                    // Folder ids come from the request lists by index, so results[i] is taken to
                    // answer the i-th requested folder.
                    folderIds[i] = ((Long) syncFolderIds.get(i)).longValue();
                    isLoadMore[i] = true;
                    isDeletes[i] = false;
                    isUpdate[i] = false;
                    // Logging failures are caught so that one bad entry cannot stop the flag
                    // arrays being filled before syncMailGroups runs.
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
                        t.fillInStackTrace();
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "loadMultipleHistoryMails print logs error", t);
                    }
                }
                mailDataService.syncMailGroups(account.getId(), account.accountName, folderIds, isUpdate, isDeletes, results, appendOnly, isLoadMore, false, 0, MailApiImpl.this);
                // True when at least one folder received added mails, so callers can tell whether
                // any older history arrived.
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
        // One request covers every collected folder, and the arrays are passed in the same order
        // as they were built.
        rpcMailService.syncMultipleMoreMails(serverIds, syncTypes, oldestServerIds, windowSize, support, summarySize, supports, syncCallback);
    }

    private void notifyGroupMails(long accountId, List<MailSnippetModel> addMails, List<MailSnippetModel> updateMails, List<MailSnippetModel> deleteMails) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1401792494")) {
            ipChange.ipc$dispatch("-1401792494", new Object[]{this, Long.valueOf(accountId), addMails, updateMails, deleteMails});
            return;
        }
        // Empty input lists become null maps, and the change event is sent only if some group
        // holds mails.
        MailGroupModel mailGroup = new MailGroupModel(accountId, getAccountName(), -9);
        mailGroup.setAddedMails(getMailsMap(addMails));
        mailGroup.setChangedMails(getMailsMap(updateMails));
        mailGroup.setDeletedMails(getMailsMap(deleteMails));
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
                        // The server's approval result is passed through unchanged.
                        apiResult.result = result;
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-12730117")) {
                            ipChange.ipc$dispatch("-12730117", new Object[]{this, networkException});
                            return;
                        }
                        // Both network and service errors are wrapped into an SDK exception and
                        // returned through apiResult.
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
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .approveMailAction(mailId, action, approveCallback);
            }
        }, callback);
    }
}
