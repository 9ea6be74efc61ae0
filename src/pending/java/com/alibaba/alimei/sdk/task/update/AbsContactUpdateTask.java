/*
 * Base for retryable tasks that push one locally changed contact to the server and then settle its
 * pending sync record. execute looks up the sync record by account, contact and the subclass's
 * sync type, then loads the contact and lets the subclass intercept it. It then converts the
 * contact to a ContactItem stamped with the subclass's action code and sends it as a one-element
 * list. The callback passes the server result to handleUpdateResult and writes the outcome onto
 * the same sync record. The account name and ids travel in ContactContext, which is saved and
 * restored as JSON so a retried task keeps its target.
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
import com.alibaba.alimei.sdk.model.contact.ContactModel;

import converter.ContactItemConverter;

import java.io.Serializable;
import java.util.Arrays;

import app.util4.GsonProvider;

import storage.ContactDatabaseManager;

public abstract class AbsContactUpdateTask extends AutoTryTask {

    private static final String TAG = "AbsContactUpdateTask";

    /**
     * Plain holder for what a task needs to find its contact again after being saved; Gson writes
     * these three fields to JSON and reads them back.
     */
    public static class ContactContext implements Serializable {

        private long accountId;

        private String accountName;

        private long contactId;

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
         * @return the contactId
         */
        public long getContactId() {
            return contactId;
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

        /**
         * @param contactId the contactId to set
         */
        public void setContactId(long contactId) {
            this.contactId = contactId;
        }

    }

    /**
     * Action code placed on the outgoing ContactItem; subclasses here return 1 (add) or 2 (update)
     * from ContactAddOrUpdateTask and 3 (delete) from ContactDeleteTask.
     */
    protected abstract int getAction(ContactModel contact);

    /**
     * Selects which sync record execute looks up: 1 for add/update, 2 for delete in the subclasses
     * shown.
     */
    protected abstract int getSyncType();

    /**
     * 是否直接拦截处理掉
     */
    protected boolean interceptHandleBeforeUpdate(ContactModel contact) {
        return false;
    }

    /**
     * Whatever this returns becomes mUpdateSuccess and is written as the success flag on the sync
     * record.
     */
    protected abstract boolean handleUpdateResult(long contactId, ContactsUpdateResult result);

    /**
     * Shared with subclasses, which read the account name and ids from it when applying results.
     */
    protected ContactContext mContactContext;

    /**
     * Written from the RPC callback and read by execute after the call returns, so execute's
     * answer depends on what the callback set by then.
     */
    private boolean mUpdateSuccess;

    /**
     * Leaves zero ids and a null account name until unserializeTaskContext replaces the context.
     */
    public AbsContactUpdateTask() {
        super();
        mContactContext = new ContactContext();
    }

    public AbsContactUpdateTask(String accountName, long accountId, long contactId) {
        super(accountId);
        // Network policy is set only in this constructor, not in the no-argument one.
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All);
        mContactContext = new ContactContext();
        mContactContext.setAccountName(accountName);
        mContactContext.setAccountId(accountId);
        mContactContext.setContactId(contactId);
    }

    @Override
    protected boolean execute() {
        long accountId =  mContactContext.getAccountId();
        long contactId =  mContactContext.getContactId();
        // Without a pending sync record of this task's type there is nothing to send, so the task
        // reports completion instead of retrying.
        final ContactSync contactSync = ContactDatabaseManager.getContactSyncDataSource().queryContactSync(accountId, contactId, getSyncType());
        if (contactSync == null) {
            Logger2.error(TAG, "update contact fail for contactSync not found");
            return true;
        }

        // When the contact row is gone, the sync record is still settled so it does not stay
        // pending.
        ContactModel contact = ContactDatabaseManager.getContactDataSource().queryContact(accountId, contactId);
        if (contact == null) {
            ContactDatabaseManager.getContactSyncDataSource().updateContactSyncState(true, contactSync, true);
            Logger2.error(TAG, "update contact fail for contactModel not found");
            return true;
        }

        if (interceptHandleBeforeUpdate(contact)) {
            ContactDatabaseManager.getContactSyncDataSource().updateContactSyncState(true, contactSync, true);
            Logger2.warn(TAG, "update contact fail for interceptHandle");
            return true;
        }

        // The action is taken from the model before conversion, since the converter's output
        // carries no action of its own.
        int action = getAction(contact);
        ContactItem contactItem = ContactItemConverter.convert(contact);
        // A contact that cannot be converted would fail on every retry, so its sync record is
        // settled and the task reports completion.
        if (contactItem == null) {
            ContactDatabaseManager.getContactSyncDataSource().updateContactSyncState(true, contactSync, true);
            Logger2.error(TAG, "add or update contact fail for contactItem null");
            return true;
        }
        contactItem.setAction(action);
        RpcCallback<ContactsUpdateResult> callback = new RpcCallback<ContactsUpdateResult>() {

            @Override
            public void onNetworkException(NetworkException e) {
                Logger2.exception(TAG, "add or update contact fail for network exception", e);
                mUpdateSuccess = false;
            }

            @Override
            public void onPostExecute(ContactsUpdateResult arg0) {

            }

            @Override
            public void onServiceException(ServiceException e) {
                Logger2.exception(TAG, "add or update contact fail for service exception", e);
                mUpdateSuccess = false;
            }

            @Override
            public void onSuccess(ContactsUpdateResult result) {
                // The id comes from the saved context, the same id used to find the contact and
                // sync record above.
                mUpdateSuccess = handleUpdateResult(mContactContext.getContactId(), result);
                ContactDatabaseManager.getContactSyncDataSource().updateContactSyncState(mUpdateSuccess, contactSync, true);
            }
        };
        // Sends a single-element list; subclasses' result handlers rely on this, for example by
        // reading only the first per-contact result.
        AlimeiResfulApi.getContactService(mContactContext.getAccountName(), false).syncUpdateContacts(Arrays.asList(contactItem), callback);
        // Returns the value the callback left in mUpdateSuccess when syncUpdateContacts returns;
        // the exception callbacks set it to false.
        return mUpdateSuccess;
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

    @Override
    public String serializeTaskContext() {
        return GsonProvider.getGson().toJson(mContactContext);
    }

    @Override
    public void unserializeTaskContext(String context) {
        // Replaces the whole context object, so fields missing from the JSON come back as zero or
        // null.
        mContactContext = GsonProvider.getGson().fromJson(context, ContactContext.class);
    }
}
