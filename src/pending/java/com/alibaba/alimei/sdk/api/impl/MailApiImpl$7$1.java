package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;

/**
 * Callback for the syncMail RPC started by MailApiImpl$7. Each handler writes to the shared
 * ApiResult: errors set only exception, and success sets only result.
 */
public class MailApiImpl$7$1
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
        // If a replacement is registered for this method id, the call is forwarded to it with this
        // and the argument, and the body below is skipped.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "36054742")) {
            ipChange.ipc$dispatch("36054742", new Object[]{this, networkException});
            return;
        }
        // The network error is wrapped and stored for the caller. result is not touched, so a
        // caller sees only exception on this path.
        this.val$apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
        CMailLogger.logErrorTagged("MailApiImpl ", "refreshMailsAndQueryAllLocal:" + StackTraceFormatter.getStackTraceString(this.val$apiResult.exception));
    }

    @Override
    public void onPostExecute(SyncMailResult syncMailResult) {
        // Apart from the dispatch check the body is empty; nothing happens after execution on this
        // path.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1299802907")) {
            ipChange.ipc$dispatch("1299802907", new Object[]{this, syncMailResult});
        }
    }

    @Override
    public void onPreExecute(String request, Map params) throws IOException {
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
        // The outer MailApiImpl hook runs before syncMailGroup, so it sees the server result
        // before that result is merged locally.
        this.this$1.this$0.onHandleMailSyncResultBefore(this.val$account, syncMailResult);
        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
        long accountId = this.val$account.getId();
        MailApiImpl$7 mailApiImpl$7 = this.this$1;
        // Both boolean flags are true only when the key is "0". handleExecuteResult puts "0" in
        // place of a blank key, so a mailbox with no stored key takes that branch. The remaining
        // false, false and 0 are fixed for this path.
        mailDataService.syncMailGroup(accountId, mailApiImpl$7.val$accountName, mailApiImpl$7.val$folderId, "0".equals(this.val$box.mSyncKey), true, syncMailResult, "0".equals(this.val$box.mSyncKey), false, false, 0, this.this$1.this$0);
        // The whole folder is read back from the local store after the merge. The result therefore
        // holds every local snippet, not just what this sync returned.
        List<MailSnippetModel> snippets = mailDataService.getMailSnippetsByFolder(this.val$account.getId(), this.this$1.val$folderId, null);
        this.val$apiResult.result = snippets;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("refreshMailsAndQueryAllLocal handleMailSyncResults finish; queryAllLocalMails size = ");
        // snippets may be null, in which case the size is logged as 0.
        logBuilder.append(snippets != null ? snippets.size() : 0);
        CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
    }
}
