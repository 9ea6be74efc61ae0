package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailChangeFavoriteFlagTask extends AbstractUpdateMailTask {

    private static final String TAG = "MailChangeFavoriteFlagTask";
    HashMap<String, List<String>> addTagMails = new HashMap<String, List<String>>(1);
    HashMap<String, List<String>> removeTagMails = new HashMap<String, List<String>>(1);

    protected MailChangeFavoriteFlagTask() {

    }

    /**
     * Instantiates a new task that syncs the favorite flag of mails.
     *
     * @param accountName
     * @param accountId
     */
    public MailChangeFavoriteFlagTask(String accountName, long accountId) {
        super(accountName, accountId);
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected List<MessageSync> getWaitingSyncList() {
        return mMessageDatasource.getFavoriteFlagSyncList(getAccountId());
    }

    @Override
    protected void executeSyncUpdate(String accountName, RpcCallback<MailsUpdateResult> callback) {
        RpcCallback<RpcCallback.Void> finalCallback = new RpcCallback<RpcCallback.Void>() {


            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }

            @Override
            public void onSuccess(Void res) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        };
        AlimeiResfulApi.getMailService(accountName, false).addOrRemoveMailTags(addTagMails, removeTagMails, finalCallback);
    }

    @Override
    protected void handleSyncUpdateParams(MessageSync sync) {
        ArrayList<String> addTags = new ArrayList<>(1);
        ArrayList<String> removeTags = new ArrayList<>(1);
        if (sync.data1) {
            addTags.add(String.valueOf(1));
            removeTags.add(String.valueOf(0));
        } else {
            addTags.add(String.valueOf(0));
            removeTags.add(String.valueOf(1));
        }
        addTagMails.put(sync.itemId, addTags);
        removeTagMails.put(sync.itemId, removeTags);
    }

    @Override
    protected void resetPreviousSyncParams() {
        addTagMails.clear();
        removeTagMails.clear();
    }
}
