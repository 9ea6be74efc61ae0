/*
 * Sends server deletes for the mails in the account's delete sync list, through the batching in
 * AbstractUpdateMailTask. For each batch, resetPreviousSyncParams clears the id list and
 * handleSyncUpdateParams adds each entry's itemId. executeSyncUpdate then sends that list in one
 * deleteMails request.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes on the server the mails listed by getDeleteSyncList, one batch at a time as the base class
 * collects them.
 */
public class MailDeletedTask extends AbstractUpdateMailTask {

    private static final String TAG = "MailDeletedTask";

    /**
     * Holds the server ids of the current batch only; it is cleared before each batch is
     * collected.
     */
    private List<String> deleteServerIds = new ArrayList<String>();

    protected MailDeletedTask() {
    }

    public MailDeletedTask(String accountName, long accountId) {
        super(accountName, accountId);
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        return mMessageDatasource.getDeleteSyncList(getAccountId());
    }

    @Override
    protected void resetPreviousSyncParams() {
        deleteServerIds.clear();
    }

    @Override
    protected void handleSyncUpdateParams(MessageSync messageSync) {
        deleteServerIds.add(messageSync.itemId);
    }

    @Override
    protected void executeSyncUpdate(String accountName, RpcCallback<MailsUpdateResult> requestCallback) {
        // Sends the list as it stands when called, so it holds whatever was added since the last
        // reset.
        AlimeiResfulApi.getMailService(accountName, false).deleteMails(deleteServerIds, requestCallback);
    }
}
