/*
 * Uploads, in batches of up to 20, every pending sync entry of types 3 and 4 for one account.
 * execute loads the entries and sends the first batch through continueSync; each successful reply
 * records results for that batch, updates local contacts, and sends the next batch with the same
 * callback while unsent entries remain. batchSyncs is shared between continueSync and the callback
 * and always holds the batch in flight. An exception reports that batch as failed and stops the
 * chain. execute returns true only once processedCount reaches totalSize; for 45 entries, batches
 * of 20, 20 and 5 give counts 20, 40, 45, and 45 >= 45 returns true.
 */
package com.alibaba.alimei.contact.task;

import com.alibaba.alimei.sdk.db.contact.entry.ContactSync;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.util4.CollectionUtils2;
import app.util4.GsonProvider;
import contact.ContactSyncDatasource;

public class UpdateBlackContactTask extends AutoTryTask {
    protected ContactContext context;
    /**
     * Index of the next unsent entry in syncList; advanced by continueSync as entries are taken,
     * whether or not they yield an item.
     */
    protected int currentPosition = 0;
    /**
     * Counts entries whose batch got a successful reply; compared with totalSize to decide the
     * result of execute.
     */
    protected int processedCount = 0;
    /**
     * Cleared and refilled by each continueSync call, so the callback always sees only the current
     * batch.
     */
    private ArrayList<ContactSync> batchSyncs = new ArrayList(20);
    private List<ContactSync> syncList = null;
    private int totalSize = 0;

    public static class ContactContext implements Serializable {
        private long accountId;
        private String accountName;

        public long getAccountId() {
            return this.accountId;
        }

        public String getAccountName() {
            return this.accountName;
        }

        public void setAccountId(long accountId) {
            this.accountId = accountId;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }
    }

    public UpdateBlackContactTask(String accountName, long accountId) {
        super(accountId);
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All);
        this.context = new ContactContext();
        this.context.setAccountName(accountName);
        this.context.setAccountId(accountId);
    }

    @Override
    protected boolean execute() {
        long accountId = this.context.getAccountId();
        // The local list shadows the field; it is copied into this.syncList before continueSync
        // reads from it.
        List<ContactSync> syncList = ContactSyncDatasource.getInstance().queryContactSync(accountId, Arrays.asList(new Integer[]{Integer.valueOf(3), Integer.valueOf(4)}));
        if (CollectionUtils2.isCollectionEmpty(syncList)) {
            CMailLogger.logErrorTagged("AbsUpdateBlackContactTask", "update black contact fail for syncList empty");
            return true;
        }
        this.syncList = syncList;
        this.totalSize = syncList.size();
        continueSync(new RpcCallback<ContactsUpdateResult>() {
            @Override
            public void onPreExecute(String requestUrl, Map requestParams) throws IOException {
                RpcCallbackHelper.handlePreExecute(this, requestUrl, requestParams);
            }

            @Override
            public void onSuccess(ContactsUpdateResult contactsUpdateResult) {
                // Counts every entry of the batch, including any that produced no ContactItem.
                UpdateBlackContactTask.this.processedCount += UpdateBlackContactTask.this.batchSyncs.size();
                ContactSyncDatasource.getInstance().handleContactSyncResult(UpdateBlackContactTask.this.batchSyncs, null, contactsUpdateResult);
                DatasourceManager.getContactDatasource().updateDirtyBlackContacts(UpdateBlackContactTask.this.context.getAccountId(), UpdateBlackContactTask.this.context.getAccountName(), contactsUpdateResult.getContactsResult());
                CMailLogger.logInfo("mCurrentCount " + UpdateBlackContactTask.this.processedCount);
                // send the next batch while unsent entries remain
                if (UpdateBlackContactTask.this.currentPosition < UpdateBlackContactTask.this.totalSize) {
                    UpdateBlackContactTask.this.continueSync(this);
                }
            }

            @Override
            public void onPostExecute(ContactsUpdateResult contactsUpdateResult) {
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // A null results argument and the batch in the second position report these
                // entries as failed; no further batch is sent, so processedCount stays below
                // totalSize.
                ContactSyncDatasource.getInstance().handleContactSyncResult(null, UpdateBlackContactTask.this.batchSyncs, null);
                AlimeilLogger.logDebug("sync " + UpdateBlackContactTask.this.getClass().getSimpleName() + " error--->");
            }

            @Override
            public void onServiceException(ServiceException e) {
                ContactSyncDatasource.getInstance().handleContactSyncResult(null, UpdateBlackContactTask.this.batchSyncs, null);
                AlimeilLogger.logDebug("sync " + UpdateBlackContactTask.this.getClass().getSimpleName() + " error--->");
            }
        });
        return this.processedCount >= this.totalSize;
    }

    // Sends the next batch of at most 20 sync entries.
    private void continueSync(RpcCallback<ContactsUpdateResult> rpcCallback) {
        this.batchSyncs.clear();
        int i = 0;
        AlimeilLogger.logInfo("totalSize " + this.totalSize + ", currentPosition: " + this.currentPosition);
        ArrayList<ContactItem> actionContacts = new ArrayList();
        for (int index = 0; index < 20; index++) {
            // Stops once every entry has been taken; for 45 entries the third call takes positions
            // 40 to 44 and then breaks.
            if (this.currentPosition + 1 > this.totalSize) {
                break;
            }
            ContactSync contactSync = this.syncList.get(this.currentPosition);
            this.batchSyncs.add(contactSync);
            this.currentPosition++;
            i++;
            ContactItem contactItem = buildContactItem(contactSync);
            if (contactItem != null) {
                actionContacts.add(contactItem);
            }
        }
        // If no entry was taken, or none produced an item, no request is made, the callback never
        // fires, and the chain ends.
        if (i == 0) {
            AlimeilLogger.logInfo("exit continueSync");
        } else if (CollectionUtils2.isCollectionEmpty(actionContacts)) {
            AlimeilLogger.logInfo("exit continueSync for empty contactItems");
        } else {
            AlimeiResfulApi.getContactService(this.context.getAccountName(), false).syncUpdateContacts(actionContacts, rpcCallback);
        }
    }

    private ContactItem buildContactItem(ContactSync contactSync) {
        if (contactSync == null) {
            return null;
        }
        // Type 3 entries are sent with action 1 and all others, type 4 here, with action 3.
        int action = contactSync.type != 3 ? 3 : 1;
        ContactItem contactItem = new ContactItem();
        contactItem.setAction(action);
        // The entry's itemId is used as both the item id and the email address, and folder type 16
        // marks the item for the server.
        contactItem.setItemId(contactSync.itemId);
        contactItem.setEmail(contactSync.itemId);
        contactItem.setFolderType(16);
        return contactItem;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        return null;
    }

    @Override
    public int getMaxTry() {
        return 10;
    }

    @Override
    public String serializeTaskContext() {
        return GsonProvider.getGson().toJson(this.context);
    }

    @Override
    public void unserializeTaskContext(String content) {
        this.context = GsonProvider.getGson().fromJson(content, ContactContext.class);
    }
}
