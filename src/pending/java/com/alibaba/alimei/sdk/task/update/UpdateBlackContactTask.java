/*
 * Pushes pending blacklist additions and removals for one account to the server in batches of up
 * to 20. execute loads every sync record of type 3 or 4, then continueSync converts the next
 * window of records into ContactItems and sends them. Each successful response settles that batch,
 * stores the returned blacklist results and, while records remain, starts the next batch from
 * inside the callback. A network or service error marks the current batch failed and ends the
 * chain. The batch list, cursor and counters are fields shared between execute, continueSync and
 * the callback, and only the account name and id are saved as task context.
 */
package com.alibaba.alimei.sdk.task.update;

import logging.Logger2;

import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.contact.entry.ContactSync;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.CollectionUtils;
import app.util4.GsonProvider;

import storage.ContactDatabaseManager;

/**
 * 黑名单联系人补偿任务：新增或删除
 */

public class UpdateBlackContactTask extends AutoTryTask {

    private static final String TAG = "AbsUpdateBlackContactTask";

    /**
     * Number of sync records acknowledged by successful responses; execute compares it with
     * totalSize.
     */
    protected int mCurrentCount = 0;
    /**
     * Index of the next record in mWaitingSync to place in a batch.
     */
    protected int currentPosition = 0;
    private List<ContactSync> mWaitingSync = null;
    private int totalSize = 0;
    private static final int windowSize = 20;
    /**
     * Records in the batch now in flight; the callback reads it to settle exactly those records,
     * so it is cleared only when the next batch is built.
     */
    private ArrayList<ContactSync> mCurrentSyncMessages = new ArrayList<>(windowSize);
    private boolean mUpdateSuccess;

    /**
     * Each call takes records from currentPosition onward and advances the cursor past them. For
     * example, with 45 records, the first call covers indexes 0 to 19, the next 20 to 39, and the
     * last 40 to 44.
     */
    private void continueSync(final RpcCallback<ContactsUpdateResult> callback) {
        //清除上一轮同步的列表
        mCurrentSyncMessages.clear();
        Logger2.info("totalSize " + totalSize + ", currentPosition: " + currentPosition);
        int size = 0;
        ContactItem contactsItem;
        ArrayList<ContactItem> contactsItemList = new ArrayList<>();
        for (int i = 0; i < windowSize; i++) {
            int num = currentPosition + 1;
            // Same as currentPosition >= totalSize; it stops a short final window without reading
            // past the list.
            if (num > totalSize) {
                break;
            }
            // 遍历取出几个联系人
            ContactSync itemMessage = mWaitingSync.get(currentPosition);
            mCurrentSyncMessages.add(itemMessage);
            // 指标加1
            currentPosition++;
            // size counts records taken, including any that convert to no item, so it can differ
            // from the list length.
            size++;

            contactsItem = getUpdateData(itemMessage);
            if (contactsItem != null) {
                contactsItemList.add(contactsItem);
            }
        }
        // 没有需要更新的联系人,退出
        if (size == 0) {
            Logger2.info("exit continueSync");
            return;
        }

        // Reached when the window held only null records; those records are already in
        // mCurrentSyncMessages but no request is sent.
        if (CollectionUtils.isEmpty(contactsItemList)) {
            Logger2.info("exit continueSync for empty contactItems");
            return;
        }

        AlimeiResfulApi.getContactService(mContactContext.getAccountName(), false).syncUpdateContacts(
                contactsItemList, callback);
    }

    private ContactItem getUpdateData(ContactSync item) {
        ContactItem contactsItem = null;
        if (item == null) {
            return null;
        }
        // sync type 3 maps to action 1 (add), otherwise action 3 (delete)
        int action = item.type == 3 ? 1 : 3;
        contactsItem = new ContactItem();
        contactsItem.setAction(action);
        contactsItem.setItemId(item.itemId);
        // The same itemId is sent both as the item id and as the email.
        contactsItem.setEmail(item.itemId);
        contactsItem.setFolderType(16);

        return contactsItem;
    }

    @Override
    protected boolean execute() {
        long accountId =  mContactContext.getAccountId();
        // Sync types 3 and 4 are the only ones fetched; getUpdateData maps them to add and delete
        // actions.
        List<ContactSync> blackContactSyncs  = ContactDatabaseManager.getContactSyncDataSource().queryContactSyncs(accountId, Arrays.asList(3, 4));
        if (CollectionUtils.isEmpty(blackContactSyncs)) {
            Logger2.error(TAG, "update black contact fail for syncList empty");
            // An empty queue means nothing is pending, so the run reports completion.
            return true;
        }
        mWaitingSync = blackContactSyncs;

        totalSize = blackContactSyncs.size();

        RpcCallback<ContactsUpdateResult> callback = new RpcCallback<ContactsUpdateResult>() {

            @Override
            public void onSuccess(ContactsUpdateResult returnData) {
                // Counts the records of the batch just answered, not the items the server
                // returned.
                mCurrentCount += mCurrentSyncMessages.size();
                ContactDatabaseManager.getContactSyncDataSource().handleContactSyncsResult(mCurrentSyncMessages, null,
                        returnData);
                ContactDatabaseManager.getContactDataSource().handleBlackContactsResult(mContactContext.getAccountId(), mContactContext.getAccountName(), returnData.getContactsResult());
                Logger2.info("mCurrentCount " + mCurrentCount);
                // 这里判断下当前结束状态
                if (currentPosition < totalSize) {
                    continueSync(this);
                }
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                // Only the current batch is marked failed; later records stay untouched for a
                // later run.
                ContactDatabaseManager.getContactSyncDataSource().handleContactSyncsResult(null, mCurrentSyncMessages, null);
                Logger2.debug("sync " + UpdateBlackContactTask.this.getClass().getSimpleName() + " error--->");
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                ContactDatabaseManager.getContactSyncDataSource().handleContactSyncsResult(null, mCurrentSyncMessages, null);
                Logger2.debug("sync " + UpdateBlackContactTask.this.getClass().getSimpleName() + " error--->");
            }

            @Override
            public void onPostExecute(ContactsUpdateResult contactsUpdateResult) {

            }
        };
        continueSync(callback);
        // True only when callbacks have acknowledged all records by the time continueSync returns;
        // otherwise the run reports failure.
        if (mCurrentCount >= totalSize) {
            return true;
        }
        return false;
    }

    @Override
    public int getMaxTry() {
        // Allows at most 10 attempts.
        return 10;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryFailureHandler getAutoTryFailureHandler() {
        return null;
    }


    /**
     * Saved task context for this task, holding only the account id and name; it is separate from
     * the contact-level ContactContext in AbsContactUpdateTask.
     */
    public static class ContactContext implements Serializable {

        private long accountId;

        private String accountName;

        /**
         * @return the accountId
         */
        public long getAccountId() {
            return accountId;
        }

        /**
         * @return the accountName
         */
        public String getAccountName() {
            return accountName;
        }

        /**
         * @param accountId the accountId to set
         */
        public void setAccountId(long accountId) {
            this.accountId = accountId;
        }

        /**
         * @param accountName the accountName to set
         */
        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }
    }

    protected ContactContext mContactContext;

    /**
     * Leaves zero id and a null name until unserializeTaskContext replaces the context.
     */
    public UpdateBlackContactTask() {
        super();
        mContactContext = new ContactContext();
    }

    public UpdateBlackContactTask(String accountName, long accountId) {
        super(accountId);
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All);
        mContactContext = new ContactContext();
        mContactContext.setAccountName(accountName);
        mContactContext.setAccountId(accountId);
    }

    @Override
    public String serializeTaskContext() {
        return GsonProvider.getGson().toJson(mContactContext);
    }

    @Override
    public void unserializeTaskContext(String context) {
        mContactContext = GsonProvider.getGson().fromJson(context, ContactContext.class);
    }
}
