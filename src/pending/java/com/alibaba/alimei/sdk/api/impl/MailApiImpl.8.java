package com.alibaba.alimei.sdk.api.impl;

import android.content.Context;
import android.net.Uri;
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
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.sdk.db.mail.entry.MailTableEntry;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.LoadMailHtmlBodyModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.task.cmmd.SyncMailsTaskCommnad;
import com.alibaba.alimei.sdk.task.cmmd.SyncMultipleMailsTaskCommand;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import app.account.api.Callback2;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.util6.GrayConfig;
import app.util6.FolderTypeConverter;

/**
 * Per-account mail API. Most overrides forward to BaseMailApiImpl unchanged. This class adds its
 * own logic for loading a mail body from the server and for starting new and history syncs.
 */
public class MailApiImpl extends BaseMailApiImpl {

    private static transient IpChange $ipChange;

    /**
     * Package-private, so instances come from within this package. The tag "MailApiImpl " keeps
     * its trailing space, and the same literal is passed to logMailDebugPair below.
     */
    MailApiImpl(String accountName) {
        super(accountName, "MailApiImpl ");
    }

    @Override
    public void autoSetCopySendMail2SentFolder(Callback2<Boolean> callback2) {
        // Every method opens with this check. When a replacement is registered for the method's
        // id, the call goes to it with this and the boxed arguments, and the body here is skipped.
        // Each id string belongs to one method and must not be reused.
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
    public void changeMailReminder(boolean z, Callback2<Callback2.Singleton> callback2, String... strArr) {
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
            // The account name is captured now, so the runnable works against the account this API
            // was built for.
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
                            // This hook runs before the size is measured or anything is stored, so
                            // an override can change the mail's body in place first.
                            MailApiImpl.this.handleMailBodyBeforeSave(userAccountModel, loadMailHtmlBodyModel.mailServerId, mail);
                            MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
                            // Size is logged in bytes from getBytes(), not in characters. With
                            // UTF-8, "é" counts as 2. A null or empty bodyHTML logs 0.
                            int i = 0;
                            if (!TextUtils.isEmpty(mail.bodyHTML)) {
                                i = mail.bodyHTML.getBytes().length;
                            }
                            CMailLogger.logInfo("MailApiImpl loadMailHtmlBodyFromServer account=" + userAccountModel.accountName + " mailServerId=" + loadMailHtmlBodyModel.mailServerId + ", isSave: " + loadMailHtmlBodyModel.isSave + ", html size: " + i);
                            // In save mode both bodies go to the datasource, and the result is
                            // whatever getMailSubject then returns for this mail id. The fetched
                            // body itself is not handed back.
                            if (loadMailHtmlBodyModel.isSave) {
                                conversationDatasource.renameMailFolder(userAccountModel.getId(), loadMailHtmlBodyModel.mailServerId, mail.bodyHTML, mail.bodyPlain);
                                apiResult.result = conversationDatasource.getMailSubject(userAccountModel.getId(), loadMailHtmlBodyModel.mailServerId);
                                return;
                            }
                            // Without save, HTML is preferred and plain text is the fallback. If
                            // both are null, the result is null and no exception is set.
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
                            // Failures are reported through apiResult.exception, not thrown, so
                            // the caller's callback sees an SDK exception wrapping the network
                            // error.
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
                            // Only service errors raise a "load_mail_detail" alarm with the server
                            // result code, message and stack trace. Network errors are only
                            // logged.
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
                    // The service is obtained for this API's account name, not for
                    // userAccountModel. The password from the model is passed through unchanged
                    // and may be null.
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
        // jArr and iArr are parallel arrays: iArr[i] is the folder type of folder jArr[i]. iArr
        // must be at least as long as jArr or indexing throws, and a null jArr throws before
        // anything is queued.
        CMailLogger.logMailDebugPair("MailApiImpl ", "startSyncHistoryMails");
        // In the optimized path each folder gets its own history command, and excluded folder
        // types are skipped one by one. For ids {1, 2, 3} with folder 2 excluded, two commands
        // run, for 1 and 3.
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
            if (FolderTypeConverter.isExcludedFromSync(iArr[i2])) {
                return;
            }
        }
        // If jArr is empty, this is still reached and a batch command is built with no folders.
        SyncMultipleMailsTaskCommand.buildHistoryMailTaskCommnad(getAccountName(), jArr).executeCommand();
    }

    @Override
    public void startSyncNewMails(String str, final boolean z) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1721984764")) {
            ipChange2.ipc$dispatch("-1721984764", new Object[]{this, str, Boolean.valueOf(z)});
            return;
        }
        // This runs as an async task with no callback, so a missing folder or a failure is not
        // reported to the caller.
        executeInAnAsyncTask(new AccountCheckRunnable<MailSearchResult>(getAccountName()) {

            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1930686381")) {
                    ipChange.ipc$dispatch("1930686381", new Object[]{this, apiResult, userAccountModel});
                    return;
                }
                // str is the folder's server id, looked up in the current account. If no folder
                // matches, no sync is started.
                MailTableEntry entry = DatasourceManager.getFolderDatasource().queryFolderByServerId(userAccountModel.getId(), str);
                if (entry != null) {
                    // The local row id (mId), not the server id, identifies the folder to the sync
                    // command. z is forwarded as given.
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
        // The same parallel-array rules as startSyncHistoryMails apply. Folder types are logged so
        // skipped syncs can be traced.
        CMailLogger.logMailDebugPair("MailApiImpl ", "startSyncMultipleNewMails, accountName: " + getAccountName() + ", folderTypes: " + Arrays.toString(iArr));
        // The optimized path skips only excluded folders and syncs the rest one at a time.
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
            if (FolderTypeConverter.isExcludedFromSync(iArr[i2])) {
                return;
            }
        }
        // Reached with an empty jArr as well, which builds a batch command with no folders.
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
    public void cancelOutgoingMail(long j, int i, Callback2<Callback2.Singleton> callback2) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1343482938")) {
            ipChange2.ipc$dispatch("1343482938", new Object[]{this, Long.valueOf(j), Integer.valueOf(i), callback2});
        } else {
            super.cancelOutgoingMail(j, i, callback2);
        }
    }

    @Override
    public void changeMailReadTimestamp(Callback2<Callback2.Singleton> callback2, String str, long j) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-2081412793")) {
            ipChange2.ipc$dispatch("-2081412793", new Object[]{this, callback2, str, Long.valueOf(j)});
        } else {
            super.changeMailReadTimestamp(callback2, str, j);
        }
    }

    @Override
    public void updateImapMailStatus(String str, long j, long j2, long j3) {
        // Does nothing here unless a replacement is registered.
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1161884948")) {
            ipChange2.ipc$dispatch("1161884948", new Object[]{this, str, Long.valueOf(j), Long.valueOf(j2), Long.valueOf(j3)});
        }
    }

    /**
     * Hook called before a single sync result is handled. It is empty here, so subclasses override
     * it to inspect or change the result first.
     */
    protected void onHandleMailSyncResultBefore(UserAccountModel userAccountModel, SyncMailResult syncMailResult) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-629535420")) {
            ipChange2.ipc$dispatch("-629535420", new Object[]{this, userAccountModel, syncMailResult});
        }
    }

    /**
     * Array variant of the hook above, for results from a multi-folder sync. It is empty here.
     */
    protected void onHandleMailSyncResultBefore(UserAccountModel userAccountModel, SyncMailResult[] syncMailResultArr) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-223941259")) {
            ipChange2.ipc$dispatch("-223941259", new Object[]{this, userAccountModel, syncMailResultArr});
        }
    }

    /**
     * Hook called in loadMailHtmlBodyFromServer before the body is measured and stored. str is the
     * mail server id. It is empty here.
     */
    protected void handleMailBodyBeforeSave(UserAccountModel userAccountModel, String str, Mail mail) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-509570300")) {
            ipChange2.ipc$dispatch("-509570300", new Object[]{this, userAccountModel, str, mail});
        }
    }

    /**
     * Hook for search results. It is empty here, and overrides decide what to do with them.
     */
    protected void handleMailSearchResult(UserAccountModel userAccountModel, SearchMailResult searchMailResult) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1259255494")) {
            ipChange2.ipc$dispatch("-1259255494", new Object[]{this, userAccountModel, searchMailResult});
        }
    }

    /**
     * Overload of the search hook for MailSearchResult. It is empty here.
     */
    protected void handleMailSearchResult(UserAccountModel userAccountModel, MailSearchResult mailSearchResult) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1614431622")) {
            ipChange2.ipc$dispatch("-1614431622", new Object[]{this, userAccountModel, mailSearchResult});
        }
    }
}
