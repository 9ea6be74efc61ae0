package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log3.CMailLogger;

import app.util6.FolderTypeConverter;

/**
 * Runnable behind refreshMails. For server folders it starts a syncMail RPC whose callback fills
 * apiResult. For local-only folders it sets a MailGroupModel at once.
 */
public class MailApiImpl$8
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
        // Local-only folders skip the server and go to the direct result below.
        if (!FolderTypeConverter.isLocalOnlyFolder(this.val$folderType)) {
            int serverFolderType = FolderTypeConverter.toServerFolderType(this.val$folderType);
            Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
            select.addColumns("serverId", "syncKey");
            select.where("_id=?", new Object[]{this.val$folderId});
            Mailbox mailbox = (Mailbox)select.executeSingle();
            // A blank key becomes "0" on the in-memory Mailbox only. The callback holds this
            // object and treats "0" as its first-sync case.
            if (mailbox.mSyncKey == null || mailbox.mSyncKey.trim().length() == 0) {
                mailbox.mSyncKey = "0";
                CMailLogger.logMailDebugPair("MailApiImpl ", "refreshMails init Mailbox " + mailbox.mDisplayName + ": mSyncKey = 0 ");
            }
            // The callback is built after the key check so it reads the normalized key.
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
            // Unlike the tagged debug logs elsewhere, this line is logged through logVerbose.
            CMailLogger.logVerbose(logBuilder.toString());
            Boolean syncFlag = FolderTypeConverter.resolveSyncFlag(serverFolderType);
            rpcMailService.syncMail(0, mailbox.mServerId, serverFolderType, mailbox.mSyncKey, windowSize, supportType, summarySize, syncFlag, mailApiImpl$8$1);
            // apiResult is left for the callback to fill.
            return;
        }
        // With no server call, the result is a new MailGroupModel from the account id, account
        // name and the literal 1.
        apiResult.result = new MailGroupModel(userAccountModel.getId(), this.val$accountName, 1);
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("refreshMails  data: ");
        logBuilder.append(apiResult.result);
        CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
    }
}
