/*
 * Uploads one local contact change through the contact service and records the outcome in
 * ContactSyncDatasource. execute looks up the pending sync row of the subclass's sync type, loads
 * the contact, and returns true at once when either is missing, when the subclass skips the
 * contact, or when conversion yields no item; in every case but the missing sync row, the row is
 * first resolved as succeeded. Otherwise one ContactItem carrying the subclass's action code is
 * sent, and the callback's onSuccess stores the subclass's verdict in syncSucceeded, which execute
 * returns. Only the account and contact ids in ContactContext are saved, as JSON, between runs.
 */
package com.alibaba.alimei.contact.task;

import com.alibaba.alimei.sdk.db.contact.entry.ContactSync;
import com.alibaba.alimei.contact.model.ContactModel;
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
import java.util.Arrays;
import java.util.Map;

import app.contacts.ContactItemConverter;
import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.util4.GsonProvider;
import contact.ContactSyncDatasource;

/**
 * Uploads one local contact change and reports the outcome to ContactSyncDatasource. Subclasses
 * choose the sync type to look up, the action code, whether to skip the request, and how to apply
 * the server reply.
 */
public abstract class AbsContactUpdateTask extends AutoTryTask {
    /**
     * The only state written by serializeTaskContext; unserializeTaskContext replaces the whole
     * object, so anything kept outside it is not restored.
     */
    protected ContactContext context;
    /**
     * Starts false and is written only by the RPC callback; execute returns whatever it holds when
     * syncUpdateContacts returns.
     */
    private boolean syncSucceeded;

    /**
     * Returning true ends execute with true and no request, after the sync row is resolved with
     * handleContactSyncResult(true, ...).
     */
    protected abstract boolean shouldSkipUpdate(ContactModel contactModel);

    /**
     * The returned code is set on the ContactItem as its action before upload.
     */
    protected abstract int resolveAction(ContactModel contactModel);

    /**
     * Receives the reply from onSuccess; the returned flag becomes syncSucceeded and is also the
     * success argument passed to handleContactSyncResult.
     */
    protected abstract boolean handleUpdateResult(long localContactId, ContactsUpdateResult result);

    /**
     * Selects which pending sync row queryContactSync returns for this contact.
     */
    protected abstract int getSyncType();

    public AbsContactUpdateTask(String accountName, long accountId, long contactId) {
        super(accountId);
        // Retries are allowed on every network type; the ids go into context so the task can be
        // rebuilt from its JSON.
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All);
        this.context = new ContactContext();
        this.context.setAccountName(accountName);
        this.context.setAccountId(accountId);
        this.context.setContactId(contactId);
    }

    @Override
    protected boolean execute() {
        long accountId = this.context.getAccountId();
        long localContactId = this.context.contactId;
        // Without a sync row there is nothing to report back to, so execute returns true and
        // nothing in the datasource changes.
        final ContactSync contactSync = ContactSyncDatasource.getInstance().queryContactSync(accountId, localContactId, getSyncType());
        if (contactSync == null) {
            CMailLogger.logErrorTagged("AbsContactUpdateTask", "update contact fail for contactSync not found");
            return true;
        }
        // If the contact row is gone, its sync row is resolved as succeeded so it is not attempted
        // again by this path.
        ContactModel contactModel = DatasourceManager.getContactDatasource().queryContactIgnoreFlag(accountId, localContactId);
        if (contactModel == null) {
            ContactSyncDatasource.getInstance().handleContactSyncResult(true, contactSync, true);
            CMailLogger.logErrorTagged("AbsContactUpdateTask", "update contact fail for contactModel not found");
            return true;
        } else if (shouldSkipUpdate(contactModel)) {
            ContactSyncDatasource.getInstance().handleContactSyncResult(true, contactSync, true);
            CMailLogger.logInfoTagged("AbsContactUpdateTask", "update contact fail for interceptHandle");
            return true;
        } else {
            // The action is resolved from the model before conversion, so a null ContactItem still
            // leaves the sync row resolved as succeeded.
            int operationType = resolveAction(contactModel);
            ContactItem contactItem = ContactItemConverter.toContactItem(contactModel);
            if (contactItem == null) {
                ContactSyncDatasource.getInstance().handleContactSyncResult(true, contactSync, true);
                AlimeilLogger.logErrorTagged("AbsContactUpdateTask", "add or update contact fail for contactItem null");
                return true;
            }
            contactItem.setAction(operationType);
            final RpcCallback<ContactsUpdateResult> callback = new RpcCallback<ContactsUpdateResult>() {
                @Override
                public void onPreExecute(String requestUrl, Map requestParams) throws IOException {
                    RpcCallbackHelper.handlePreExecute(this, requestUrl, requestParams);
                }

                @Override
                public void onSuccess(ContactsUpdateResult object) {
                    // The subclass applies the reply to local data; its verdict decides both the
                    // sync row outcome and the value execute returns.
                    AbsContactUpdateTask.this.syncSucceeded = AbsContactUpdateTask.this.handleUpdateResult(AbsContactUpdateTask.this.context.getContactId(), object);
                    ContactSyncDatasource.getInstance().handleContactSyncResult(AbsContactUpdateTask.this.syncSucceeded, contactSync, true);
                }

                @Override
                public void onPostExecute(ContactsUpdateResult object) {
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    AlimeilLogger.logErrorTaggedThrowable("AbsContactUpdateTask", "add or update contact fail for network exception", e);
                    // Neither exception handler calls handleContactSyncResult, so the sync row is
                    // left as it was and execute returns false.
                    AbsContactUpdateTask.this.syncSucceeded = false;
                }

                @Override
                public void onServiceException(ServiceException e) {
                    AlimeilLogger.logErrorTaggedThrowable("AbsContactUpdateTask", "add or update contact fail for service exception", e);
                    AbsContactUpdateTask.this.syncSucceeded = false;
                }
            };
            // Sends a one-element list, so a subclass reading the reply can take its first result
            // as this contact's.
            AlimeiResfulApi.getContactService(this.context.getAccountName(), false).syncUpdateContacts(Arrays.asList(new ContactItem[]{contactItem}), callback);
            return syncSucceeded;
        }
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        // No failure handler is supplied to the retry framework.
        return null;
    }

    @Override
    public int getMaxTry() {
        // Reports a limit of 10 tries to AutoTryTask.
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

    /**
     * Gson form of the task state; contactId is the local contact id, not the server one.
     */
    public static class ContactContext implements Serializable {
        private long accountId;
        private String accountName;
        private long contactId;

        public long getAccountId() {
            return this.accountId;
        }

        public String getAccountName() {
            return this.accountName;
        }

        public long getContactId() {
            return this.contactId;
        }

        public void setAccountId(long accountId) {
            this.accountId = accountId;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setContactId(long contactId) {
            this.contactId = contactId;
        }
    }
}
