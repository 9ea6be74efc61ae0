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
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import java.io.IOException;
import java.util.Map;

import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;

/**
 * Callback for the syncMail RPC started by MailApiImpl$8. Errors store only exception in the
 * shared ApiResult, and success stores the MailGroupModel from syncMailGroup as result.
 */
public class MailApiImpl$8$1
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
        // If a replacement is registered for this method id, the call is forwarded to it with this
        // and the argument, and the body below is skipped.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1243972917")) {
            ipChange.ipc$dispatch("1243972917", new Object[]{this, networkException});
            return;
        }
        // The network error is wrapped for the caller and result is left untouched. The same
        // stored exception is then logged with its stack trace.
        this.val$apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
        StringBuilder message = new StringBuilder();
        message.append("refreshMails:");
        message.append(StackTraceFormatter.getStackTraceString(this.val$apiResult.exception));
        CMailLogger.logErrorTagged("MailApiImpl ", message.toString());
    }

    @Override
    public void onPostExecute(SyncMailResult syncMailResult) {
        // Apart from the dispatch check the body is empty; nothing happens after execution on this
        // path.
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
        // The service error is handled the same way as a network error: wrapped, stored as
        // exception, then logged.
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
        // The outer MailApiImpl hook runs before syncMailGroup, so it sees the server result
        // before that result is merged locally.
        this.this$1.this$0.onHandleMailSyncResultBefore(this.val$account, syncMailResult);
        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
        long accountId = this.val$account.getId();
        MailApiImpl$8 mailApiImpl$8 = this.this$1;
        // Both boolean flags are true only when the key is "0", the value put in place of a blank
        // key before the RPC. Unlike MailApiImpl$7$1, the returned group is used directly as the
        // result with no second local query.
        MailGroupModel mailGroupModel = mailDataService.syncMailGroup(accountId, mailApiImpl$8.val$accountName, mailApiImpl$8.val$folderId, "0".equals(this.val$box.mSyncKey), true, syncMailResult, "0".equals(this.val$box.mSyncKey), false, false, 0, this.this$1.this$0);
        this.val$apiResult.result = mailGroupModel;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("refreshMails handleMailSyncResults finish : data: ");
        logBuilder.append(mailGroupModel);
        CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
    }
}
