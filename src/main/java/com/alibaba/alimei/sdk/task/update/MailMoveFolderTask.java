/*
 * Moves mails into other server folders for the entries of the account's move sync list, batched
 * by AbstractUpdateMailTask. For each batch the map is cleared, and each entry adds its itemId
 * with its data as the target folder id. One moveMailsIntoAnotherFolder request then carries the
 * whole map.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.HashMap;
import java.util.List;

/**
 * Moves mails into other server folders, taking its entries from getMoveSyncList.
 */
public class MailMoveFolderTask extends AbstractUpdateMailTask {

    private static final String TAG = "MailMoveFolderTask";

    /**
     * Maps a mail server id to its target folder server id; holds one batch at a time.
     */
    private HashMap<String, String> mailAndFolderServerId = new HashMap<String, String>();

    protected MailMoveFolderTask() {
    }

    public MailMoveFolderTask(String accountName, long accountId) {
        super(accountName, accountId);
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        return mMessageDatasource.getMoveSyncList(getAccountId());
    }

    @Override
    protected void resetPreviousSyncParams() {
        mailAndFolderServerId.clear();
    }

    @Override
    protected void handleSyncUpdateParams(MessageSync messageSync) {
        // A mail listed twice in one batch keeps only the folder from its last entry.
        mailAndFolderServerId.put(messageSync.itemId, messageSync.data);
    }

    @Override
    protected void executeSyncUpdate(String accountName, RpcCallback<MailsUpdateResult> requestCallback) {
        AlimeiResfulApi.getMailService(
                accountName, 
                false)
                .moveMailsIntoAnotherFolder(mailAndFolderServerId, requestCallback);
    }
}
