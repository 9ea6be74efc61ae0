/*
 * Sets or clears the flag on mails on the EAS server, one mail at a time. handleSyncUpdateParams
 * filters the pending sync records and builds a FlagItem for each, holding the mail id, its
 * folder's server id and the flag value. executeSyncUpdate feeds these items to MailUpdateTask's
 * sequential runner, which calls executeOne for each, and the result is applied through
 * applyMailsUpdate. resetPreviousSyncParams empties the collected items along with the base class
 * lists.
 */
package app.eas.task;

import app.account.api.Callback2;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcMailFlagCallback;
import com.alibaba.alimei.eas.jni.EasRpcMailService;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import mail.provider.ProtocolConstants;

import java.util.ArrayList;
import java.util.List;

public class MailFlagTask extends MailUpdateTask<MailFlagTask.FlagItem> {

    /**
     * @param accountId 用来创建task唯一关联用户，用来确认哪个账号在工作
     */
    public MailFlagTask(String accountId, long ts) {
        super(accountId, ts);
    }

    private List<FlagItem> pendingItems = new ArrayList<>();

    /**
     * A null item comes from an empty runner queue and is reported as a failure straight away, so
     * the completion count still advances.
     */
    @Override
    protected void executeOne(final String accountId, final FlagItem item, final Callback2<FlagItem> callback) {
        if (item == null) {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.Unknown, "param invalid", null));
            return;
        }

        // The folder is resolved by its server id to obtain mSyncKey for the request. If no local
        // mailbox is found, the item fails and an error is logged instead of calling the server.
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxByName(getAccountId(), item.folderServerId);

        EasRpcMailFlagCallback callbackProxy = new EasRpcMailFlagCallback() {
            private MessageSync sync;

            {
                sync = item.sync;
            }
        };

        EasRpcMailService serverApi = AliEasSDK.getMailService(accountId, false);
        if (mailbox != null) {
            serverApi.updateMailFlag(mailbox.mSyncKey, item.folderServerId, item.itemId, item.flagged, callbackProxy);
        } else {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.EAS_SERVICE_ERROR, "mail box is null", null));
            CMailLogger.logErrorTagged("EasMailFavoriteFlagTask", StringConcat.concat("changeMailFlag fail for mailbox is null, serverId: ", item.itemId));
        }
    }

    /**
     * The pending list is general, so this method does its own filtering and accepts only records
     * whose data equals ProtocolConstants.version. Null records are skipped.
     */
    @Override
    protected void handleSyncUpdateParams(MessageSync sync) {
        if (sync == null || !ProtocolConstants.version.equals(sync.data)) {
            return;
        }

        // The mail's local folder id comes from its snippet. If the snippet or its mailbox is
        // missing, the change is dropped without any server call.
        MailSnippetModel mail = DatasourceManager.getConversationDatasource().getMailSnippet(getAccountId(), sync.itemId);
        if (mail == null) {
            return;
        }

        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(mail.folderId);
        if (mailbox == null) {
            return;
        }

        FlagItem data = new FlagItem();
        data.itemId = sync.itemId;
        data.folderServerId = mailbox.mServerId;
        // flagged is true only when sync.type is 6. For example, a record of type 7 that passes
        // the version check produces a request with flagged false.
        data.flagged = (sync.type == 6);
        data.sync = sync;
        pendingItems.add(data);
    }

    @Override
    protected void resetPreviousSyncParams() {
        super.resetPreviousSyncParams();

        pendingItems.clear();
    }

    /**
     * 逐条执行待更新项，全部完成后回调callback
     */
    @Override
    protected void executeSyncUpdate(String accountId, RpcCallback<MailsUpdateResult> callback) {
        startUpdate(accountId, pendingItems, callback);
    }

    /**
     * This is the account's general pending sync list, which is why handleSyncUpdateParams narrows
     * it down record by record.
     */
    @Override
    protected List<MessageSync> getWaitingSyncList() {
        return mMessageDatasource.getPendingMessageSyncs(getAccountId());
    }

    @Override
    protected void handleUpdateResultOnSyncDatabase(MailsUpdateResult result) {
        // Snapshots of the shared lists are passed, so they stay independent of later clearing by
        // resetPreviousSyncParams.
        mMessageDatasource.applyMailsUpdate(new ArrayList<>(updatedItems), new ArrayList<>(skippedItems), result);
    }

    /**
     * One pending flag change: the folder and mail ids on the server side, the flag value to send,
     * and the sync record it came from.
     */
    static class FlagItem {
        String folderServerId;
        String itemId;
        boolean flagged;
        MessageSync sync;
    }
}
