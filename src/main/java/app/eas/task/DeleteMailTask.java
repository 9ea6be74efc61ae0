/*
 * Deletes mails on the EAS server for one account, one mail at a time. handleSyncUpdateParams
 * turns each waiting delete sync record into a DeleteItem, and executeSyncUpdate hands the
 * collected items to the sequential runner in MailUpdateTask, which calls executeOne for each
 * item. The outcome is then written back through applyMailsUpdate. resetPreviousSyncParams empties
 * the collected items along with the base class lists.
 */
package app.eas.task;

import app.account.api.Callback2;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcDeleteMailCallback;
import com.alibaba.alimei.eas.jni.EasRpcMailService;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.ArrayList;
import java.util.List;

public class DeleteMailTask extends MailUpdateTask<DeleteMailTask.DeleteItem> {
    /**
     * @param accountId 用来创建task唯一关联用户，用来确认哪个账号在工作
     */
    public DeleteMailTask(String accountId, long ts) {
        super(accountId, ts);
    }

    private List<DeleteItem> pendingItems = new ArrayList<>();

    /**
     * A null item arrives when the runner polls an empty queue. It fails at once with "param
     * invalid", so the runner still counts a completion and the batch can finish.
     */
    @Override
    protected void executeOne(final String accountId, final DeleteItem item, final Callback2<DeleteItem> callback) {
        if (item == null) {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.Unknown, "param invalid", null));
            return;
        }

        // The folder is looked up again by its server id to get the sync key that the delete
        // request needs. Without a local mailbox no request is sent and the item fails with
        // EAS_SERVICE_ERROR.
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxByName(getAccountId(), item.folderServerId);

        // Keeps the item's sync record together with the request callback passed to the server
        // API.
        EasRpcDeleteMailCallback callbackProxy = new EasRpcDeleteMailCallback() {
            private MessageSync sync;

            {
                sync = item.sync;
            }
        };

        EasRpcMailService serverApi = AliEasSDK.getMailService(accountId, false);
        if (mailbox != null) {
            serverApi.deleteMail(mailbox.mSyncKey, item.folderServerId, item.itemId, false, callbackProxy);
        } else {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.EAS_SERVICE_ERROR, "mail box is null", null));
            CMailLogger.logErrorTagged("EasMailDeleteTask", "delete mail fail for mailbox is null, folderServerId: " + item.folderServerId);
        }
    }

    @Override
    protected void handleSyncUpdateParams(MessageSync sync) {
        if (sync == null) {
            return;
        }

        // sync.data2 holds the local mailbox id. If that mailbox no longer exists, the record is
        // dropped silently and never reaches the server.
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(sync.data2);
        if (mailbox == null) {
            return;
        }

        DeleteItem data = new DeleteItem();
        data.itemId = sync.itemId;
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
     * 逐条执行待更新项，全部完成后回调callback
     */
    @Override
    protected void executeSyncUpdate(String accountId, RpcCallback<MailsUpdateResult> callback) {
        startUpdate(accountId, pendingItems, callback);
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        return mMessageDatasource.getDeleteSyncList(getAccountId());
    }

    @Override
    protected void handleUpdateResultOnSyncDatabase(MailsUpdateResult result) {
        // Copies are passed, so the lists the datasource receives do not depend on the fields that
        // resetPreviousSyncParams clears.
        mMessageDatasource.applyMailsUpdate(new ArrayList<>(updatedItems), new ArrayList<>(skippedItems), result);
    }

    /**
     * One pending delete: the folder and mail ids on the server side, plus the sync record it came
     * from.
     */
    static class DeleteItem {
        String folderServerId;
        String itemId;
        MessageSync sync;
    }
}
