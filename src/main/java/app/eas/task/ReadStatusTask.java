/*
 * Sends read or unread changes for mails to the EAS server, one mail at a time.
 * handleSyncUpdateParams turns each waiting read-status sync record into a ReadItem, using the
 * mail's local snippet to find its folder. executeSyncUpdate hands the items to MailUpdateTask's
 * sequential runner, which calls executeOne for each. The result is applied through
 * applyMailsUpdate, and resetPreviousSyncParams clears the collected items together with the base
 * class lists.
 */
package app.eas.task;

import app.account.api.Callback2;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcMailReadStatusCallback;
import com.alibaba.alimei.eas.jni.EasRpcMailService;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * MoveMailTask、MailFlagTask、ReadStatusTask、DeleteMailTask有部分重复代码
 */

public class ReadStatusTask extends MailUpdateTask<ReadStatusTask.ReadItem> {

    /**
     * @param accountId 用来创建task唯一关联用户，用来确认哪个账号在工作
     */
    public ReadStatusTask(String accountId, long ts) {
        super(accountId, ts);
    }

    private List<ReadItem> pendingItems = new ArrayList<>();

    /**
     * A null item means the runner's queue was empty. It is failed at once so the completion count
     * still reaches the total.
     */
    @Override
    protected void executeOne(final String accountId, final ReadItem item, final Callback2<ReadItem> callback) {
        if (item == null) {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.Unknown, "param invalid", null));
            return;
        }

        // The folder is resolved by its server id to get the sync key the request needs. If no
        // local mailbox exists, the item fails and an error is logged instead of contacting the
        // server.
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxByName(getAccountId(), item.folderServerId);

        EasRpcMailReadStatusCallback callbackProxy = new EasRpcMailReadStatusCallback() {
            MessageSync sync;

            {
                sync = item.sync;
            }
        };

        EasRpcMailService serverApi = AliEasSDK.getMailService(accountId, false);
        if (mailbox != null) {
            serverApi.setReadStatus(mailbox.mSyncKey, item.folderServerId, item.itemId, item.read, callbackProxy);
        } else {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.EAS_SERVICE_ERROR, "mail box is null", null));
            CMailLogger.logErrorTagged("EasMailReadStatusTask", StringConcat.concat("changeMailReadStatus fail for mailbox is null, serverId: ", item.itemId));
        }
    }

    @Override
    protected void handleSyncUpdateParams(MessageSync sync) {
        if (sync == null) {
            return;
        }

        // The mail's folder is found through its local snippet and then its mailbox. If either is
        // missing, the change is dropped without any server call.
        MailSnippetModel mail = DatasourceManager.getConversationDatasource().getMailSnippet(getAccountId(), sync.itemId);
        if (mail == null) {
            return;
        }

        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(mail.folderId);
        if (mailbox == null) {
            return;
        }

        ReadItem data = new ReadItem();
        data.itemId = sync.itemId;
        // The requested read state comes from sync.data1.
        data.read = sync.data1;
        data.folderServerId = mailbox.mServerId;
        data.sync = sync;
        pendingItems.add(data);
    }

    @Override
    protected void resetPreviousSyncParams() {
        super.resetPreviousSyncParams();

        pendingItems.clear();
    }

    /**
     * Passes the items collected by handleSyncUpdateParams to startUpdate; the callback fires only
     * after every item has completed or timed out.
     */
    @Override
    protected void executeSyncUpdate(String accountId, RpcCallback<MailsUpdateResult> callback) {
        startUpdate(accountId, pendingItems, callback);
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        // Only the read-status sync records (type 2) are turned into read-status items.
        return mMessageDatasource.getReadStatusSyncList(getAccountId());
    }

    @Override
    protected void handleUpdateResultOnSyncDatabase(MailsUpdateResult result) {
        // Snapshots of the shared lists are passed, so later clearing does not affect what the
        // datasource receives.
        mMessageDatasource.applyMailsUpdate(new ArrayList<>(updatedItems), new ArrayList<>(skippedItems), result);
    }

    /**
     * One pending read-status change: the mail id, the desired read state, the folder server id
     * and the sync record it came from.
     */
    static class ReadItem {
        String itemId;
        boolean read;
        String folderServerId;
        MessageSync sync;
    }

}
