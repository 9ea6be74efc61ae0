package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;

import java.util.List;

import app.log3.CMailLogger;

import app.util6.FolderTypeConverter;

/**
 * Runnable behind refreshMailsAndQueryAllLocal. For server folders it starts a syncMail RPC whose
 * callback fills apiResult. Local-only folders are answered straight from the local store.
 */
public class MailApiImpl$7
extends AccountCheckRunnable<List<MailSnippetModel>> {
    private static transient IpChange $ipChange;
    final String val$accountName;
    final long val$folderId;
    final int val$folderType;
    final MailApiImpl this$0;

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
        // Local-only folders have nothing to sync on the server and go to the local query below.
        if (!FolderTypeConverter.isLocalOnlyFolder(this.val$folderType)) {
            int serverFolderType = FolderTypeConverter.toServerFolderType(this.val$folderType);
            Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
            // Only serverId and syncKey are loaded, the two Mailbox values that syncMail is given.
            select.addColumns("serverId", "syncKey");
            select.where("_id=?", new Object[]{this.val$folderId});
            Mailbox mailbox = (Mailbox)select.executeSingle();
            // A null, empty or whitespace-only key, for example "  ", becomes "0". This changes
            // only the in-memory Mailbox and is not saved here.
            if (mailbox.mSyncKey == null || mailbox.mSyncKey.trim().length() == 0) {
                mailbox.mSyncKey = "0";
                CMailLogger.logMailDebugPair("MailApiImpl ", "refreshMailsAndQueryAllLocal init Mailbox " + mailbox.mDisplayName + " : mSyncKey = 0 ");
            }
            // The callback is built after the key is normalized and holds this same Mailbox, so
            // its "0" checks see the replaced value.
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
            // The logged filterType is the fixed text "0", not a value read from config.
            logBuilder.append("0");
            CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
            // The flag comes from the converted server folder type, the same type passed to
            // syncMail.
            Boolean syncFlag = FolderTypeConverter.resolveSyncFlag(serverFolderType);
            rpcMailService.syncMail(0, mailbox.mServerId, serverFolderType, mailbox.mSyncKey, windowSize, supportType, summarySize, syncFlag, mailApiImpl$7$1);
            // Nothing is written to apiResult here; on this path only the callback sets result or
            // exception.
            return;
        }
        // No network call on this path. A null list from the store is logged as size 0.
        List<MailSnippetModel> snippets = DatasourceManager.getConversationDatasource().getMailSnippetsByFolder(userAccountModel.getId(), this.val$folderId, null);
        apiResult.result = snippets;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("refreshMailsAndQueryAllLocal queryAllLocalMails size = ");
        logBuilder.append(snippets != null ? snippets.size() : 0);
        CMailLogger.logMailDebugPair("MailApiImpl ", logBuilder.toString());
    }
}
