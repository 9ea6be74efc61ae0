package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.HashMap;
import java.util.List;

public class MailChangeReadStatusTask extends AbstractUpdateMailTask {

    private static final String TAG = "MailChangeReadStatusTask";

    /**
     * Server MailId, readStatus.isRead.
     */
    HashMap<String, Boolean> readStatus = new HashMap<String, Boolean>();

    protected MailChangeReadStatusTask() {
    }

    public MailChangeReadStatusTask(String accountName, long accountId) {
        super(accountName, accountId);
    }

    @Override
    protected void executeSyncUpdate(String accountName, RpcCallback<MailsUpdateResult> callback) {
        AlimeiResfulApi.getMailService(accountName, false).changeMailReadStatus(readStatus, callback);
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        return mMessageDatasource.getReadStatusSyncList(getAccountId());
    }

    @Override
    protected void handleSyncUpdateParams(MessageSync sync) {
        readStatus.put(sync.itemId, sync.data1);
    }

    @Override
    protected void resetPreviousSyncParams() {
        readStatus.clear();
    }
}
