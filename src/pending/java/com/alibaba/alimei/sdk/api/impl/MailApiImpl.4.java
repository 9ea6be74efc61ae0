package com.alibaba.alimei.sdk.api.impl;
import android.text.TextUtils;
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
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LoadSearchMailModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.alibaba.alimei.sdk.task.update.command.MailMoveCommand;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import app.account.api.Callback2;

import java.util.ArrayList;
import java.util.List;

import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.util6.FolderTypeConverter;
import app.util6.GrayConfig;

/**
 * Each async method runs its work in an AccountCheckRunnable through executeInAnAsyncTask.
 * Outcomes are reported through ApiResult.result or ApiResult.exception, which is delivered to the
 * given Callback2.
 */
public class MailApiImpl extends BaseMailApiImpl {

    @Override
    public void loadMailBodyFromServer(String mailServerId, Callback2<MailDetailModel> request) {

        executeInAnAsyncTask(new AccountCheckRunnable<MailDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult result, final UserAccountModel account) {

                RpcCallback<Mail> loadBodyCallback = new RpcCallback<Mail>() {
                    @Override
                    public void onSuccess(Mail mailBody) {
                        handleMailBodyBeforeSave(account, mailServerId, mailBody);
                        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                        CMailLogger.logMailDebugPair("MailApiImpl ", "loadMailHtmlBodyFromServer account=" + account.accountName + " mailServerId=" + mailServerId);
                        // The HTML and plain bodies are written before getMailDetail is read on
                        // the next line, so the returned detail already carries the fetched body.
                        mailDataService.setMailLabel(account.getId(), mailServerId, mailBody.bodyHTML, mailBody.bodyPlain);

                        result.result = mailDataService.getMailDetail(account.getId(), mailServerId);
                    }

                    @Override
                    public void onPostExecute(Mail mailBody) {

                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        // On failure only the exception is set, and result.result stays unset.
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  loadMailBodyFromServer onNetworkException: " + e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logError("MailApiImpl  loadMailBodyFromServer onServiceException: " + e);
                        // Only service errors raise this alarm. Network errors are just logged.
                        // queryMailDetail reports under the same "load_mail_detail" key.
                        VipAlarmUtils.alarm("load_mail_detail", String.valueOf(e.getResultCode()), e.getResultMsg(), StackTraceFormatter.getStackTraceString(e));

                    }

                };

                // This path passes true to fetchMailDetail, while queryMailDetail passes false.
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).fetchMailDetail(mailServerId, true, loadBodyCallback);

            }
        }, request);
    }

    @Override
    public void loadMailHistoryByTag(final String tag,
            final long startTime, final long endTime,
            final Callback2<Boolean> callback) {
        // An empty or null tag answers null at once on the calling thread, with no account check
        // and no async task.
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

                List<MailSnippetModel> locSnippets = dataService.getMailSnippets(accountId, tag, endTime);
                final int requestCount = MailSyncConfig.DefaultConfig.getWindowSize();

                Boolean retVal = false;
                if (locSnippets != null) {
                    // The server is skipped only when the local store holds at least one full
                    // window. Local snippets are still notified when there are fewer. For example,
                    // with a window of 20 and 15 local snippets, those 15 are shown and the server
                    // is asked as well.
                    if (locSnippets.size() >= requestCount) {
                        retVal = true;
                    }

                    notifyGroupMails(accountId, locSnippets, null, null);
                }

                // retVal only decides whether to go to the server. It is never written to
                // result.result, so on the server path the outcome is left to
                // loadHistoryMailsByTagFromServer.
                if (!retVal) {
                    loadHistoryMailsByTagFromServer(accountName, accountId, result, tag, startTime, endTime, callback);
                }
            }
        }, callback);
    }

    @Override
    public void loadMailHtmlBodyFromServer(String mailServerId, Callback2<String> request) {
        loadMailHtmlBodyFromServer(mailServerId, true, request);
    }

    @Override
    public void loadMultipleHistoryMails(final long[] folderIds, final int[] folderTypes, final String[] oldestSerIds, final Callback2<Boolean> callback2) {
        CMailLogger.logMailDebugPair("MailApiImpl ", "loadMultipleHistoryMails");
        String accountName = getAccountName();

        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                // One history-excluded folder type fails the whole request with false, and none of
                // the other folders are loaded.
                for (int folderType : folderTypes) {
                    if (FolderTypeConverter.isHistoryExcluded(folderType)) {
                        result.result = false;
                        return;
                    }
                }

                ArrayList<MailSnippetModel> allMails = new ArrayList<>();
                // allMails is filled in place. Local mails are notified and the result is set to
                // true before the server load, so a false flag still triggers the server load
                // after local mails are shown.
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
        // Only the server id is filled in. Every other search field keeps the LoadSearchMailModel
        // defaults.
        LoadSearchMailModel model = new LoadSearchMailModel();
        model.mailServerId = mailServerId;
        loadSearchMailFromServer(model, callback);
    }

    @Override
    public void moveMailToNewFolder(final long targetFolderId,
            Callback2<Callback2.Singleton> callback, final String... mailServerIds) {
        // mailServerIds[0] is read in the log line below, so this check has to run first.
        checkArguments(mailServerIds);
        CMailLogger.logMailDebugPair("MailApiImpl ", "moveMailToNewFolder mailServerIds len" + mailServerIds.length + ", index0: " + mailServerIds[0]);
        executeInAnAsyncTask(new AccountCheckRunnable<Callback2.Singleton>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {

                Mailbox mailbox = DatasourceManager.getFolderDatasource().getMailboxById(targetFolderId);
                // For an unknown target folder nothing is moved and no sync command runs. The
                // callback still receives the Singleton as a success.
                if (mailbox != null) {
                    DatasourceManager.getConversationDatasource().moveMailsToFolder(account.getId(), account.accountName, mailbox.mId,
                            mailbox.mServerId, mailServerIds);
                    //同步邮件移动状态
                    new MailMoveCommand(account.accountName, account.getId()).executeCommand();
                }
                result.result = Callback2.Singleton.getInstance();
            }
        }, callback);

    }

    @Override
    public void queryAllLocalMails(long folderId, Callback2<List<MailSnippetModel>> callback) {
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
            final long startTime, final long endTime, Callback2<MailSearchResult> callback) {
        // As in loadMailHistoryByTag, an empty or null tag returns null synchronously before any
        // account check.
        if (TextUtils.isEmpty(tag)) {
            callback.onSuccess(null);
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<MailSearchResult>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult result, final UserAccountModel account) {

                // Copied into finals because the RPC callback below reads them.
                final String mAccountName = account.accountName;
                final long mAccountId = account.getId();

                RpcCallback<MailSearchResult> callback = new RpcCallback<MailSearchResult>() {
                    @Override
                    public void onPostExecute(MailSearchResult mailSearchResult) {

                    }

                    @Override
                    public void onSuccess(MailSearchResult mailSearchResult) {
                        // handleMailSearchResult runs before the null check and can therefore
                        // receive null.
                        handleMailSearchResult(account, mailSearchResult);

                        if (mailSearchResult != null) {
                            int resultCount = 0;
                            if (mailSearchResult.getMailList() != null) {
                                resultCount = mailSearchResult.getMailList().size();
                            }

                            CMailLogger.logErrorTagged("MailApiImpl ", "queryMailByTagFromServer tag: " + tag + ", result size: " + resultCount);

                            // Only non-empty results are stored locally. The caller gets the
                            // search result as returned, including null.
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

                final int requestCount = MailSyncConfig.DefaultConfig.getWindowSize();

                // The request size is the same sync window size that loadMailHistoryByTag uses as
                // its local-sufficiency threshold.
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
                // Local data is tried first unless a server load is forced. A local miss falls
                // through to the server.
                if (!forceLoadFromServer) {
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
                        // The fetched mail is handed to sendMail before fetchMailDetail reads it
                        // back by serverId. Swapping these two calls would read the local state
                        // from before this fetch.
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
                        VipAlarmUtils.alarm("load_mail_detail", String.valueOf(e.getResultCode()), e.getResultMsg(), StackTraceFormatter.getStackTraceString(e));

                    }

                };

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

                // Signature parts are stored as mail rows under fixed keys, one for new mail and
                // one for replies. Each part is set only when found, so missing parts keep the
                // model's defaults.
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

                // Signature text and type come from a separate datasource and are set only when a
                // record exists.
                MailSignatureModel model = DatasourceManager.getCertificateDatasource().getMailSignature(MailApiImpl.this.getAccountName());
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
                final List<MailSnippetModel> currentMailList = mailConversationService.queryMailSnippetList(account.getId(), y, count);
                // A null list, or fewer than count local snippets, goes to the remote load with a
                // fresh ApiResult, so this task's result is not filled by it. For example, count
                // 20 with 12 local rows goes remote.
                if (currentMailList == null || currentMailList.size() < count) {
                    loadFromRemote(new ApiResult(), false, null);
                } else {
                    mailConversationService.getMailDataGroupModel(account.getId(), account.accountName, true, 1, currentMailList, null, null);
                }
            }
        }, callback);
    }
}
