/*
 * Moves mails between folders on the EAS server, one mail at a time. handleSyncUpdateParams builds
 * a MoveItem from each waiting move sync record, holding the source folder's server id and the
 * target folder id. executeSyncUpdate passes these items to MailUpdateTask's sequential runner,
 * which calls executeOne for each. The outcome is written back through applyMailsUpdate, and
 * resetPreviousSyncParams clears the collected items together with the base class lists.
 */
package app.eas.task;

import app.account.api.Callback2;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcMoveMailCallback;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.ArrayList;
import java.util.List;

public class MoveMailTask extends MailUpdateTask<MoveMailTask.MoveItem> {
    private List<MoveItem> pendingItems = new ArrayList<>();

    /**
     * @param accountId 用来创建task唯一关联用户，用来确认哪个账号在工作
     */
    public MoveMailTask(String accountId, long ts) {
        super(accountId, ts);
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        // Returns null instead of throwing when no message datasource is available.
        return mMessageDatasource == null ? null : mMessageDatasource.getMoveSyncList(getAccountId());
    }

    /**
     * Unlike the delete, flag and read tasks, this looks up no mailbox and sends no sync key. The
     * request carries only the mail id, the source folder server id and the target folder id. A
     * null item still fails immediately.
     */
    @Override
    protected void executeOne(final String accountId, final MoveItem item, final Callback2<MoveItem> callback) {
        if (item == null) {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.Unknown, "param invalid", null));
            return;
        }

        EasRpcMoveMailCallback callbackProxy = new EasRpcMoveMailCallback() {
            MessageSync sync;

            {
                sync = item.sync;
            }
        };

        AliEasSDK.getMailService(accountId, false).moveMail(item.itemId, item.folderServerId, item.targetFolderId, callbackProxy);
    }

    @Override
    protected void handleSyncUpdateParams(MessageSync sync) {
        if (sync == null) {
            return;
        }

        // sync.data2 holds the source mailbox's local id. If it cannot be found, an error is
        // logged and the move is dropped.
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(sync.data2);
        if (mailbox == null) {
            CMailLogger.logErrorTagged("EasMailMoveTask", StringUtils.getAppendString("handleSyncUpdateParams fail for can not faind mailbox, mailboxId:", String.valueOf(sync.data2)));
            return;
        }

        MoveItem data = new MoveItem();
        data.itemId = sync.itemId;
        data.folderServerId = mailbox.mServerId;
        // The target folder id is taken directly from sync.data, with no lookup.
        data.targetFolderId = sync.data;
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
    protected void handleUpdateResultOnSyncDatabase(MailsUpdateResult result) {
        // Copies are passed, so the datasource's lists stay separate from the fields that
        // resetPreviousSyncParams clears.
        mMessageDatasource.applyMailsUpdate(new ArrayList<>(updatedItems), new ArrayList<>(skippedItems), result);
    }

    /**
     * One pending move: the mail id, the source folder server id, the target folder id and the
     * originating sync record.
     */
    static class MoveItem {
        String folderServerId;
        String itemId;
        String targetFolderId;
        MessageSync sync;
    }
}
