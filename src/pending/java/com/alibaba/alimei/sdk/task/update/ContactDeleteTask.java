/*
 * Deletes a contact on the server and then locally, through the shared base flow with sync type 2
 * and action 3. Contacts that never got a server id are removed locally without any request. A 200
 * response removes the local row using the ids in the saved context.
 */
package com.alibaba.alimei.sdk.task.update;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.sdk.model.contact.ContactModel;

import storage.ContactDatabaseManager;

/**
 * contact补偿任务：删除
 */

public class ContactDeleteTask extends AbsContactUpdateTask {

    @Override
    protected int getSyncType() {
        return 2;
    }

    @Override
    protected int getAction(ContactModel contact) {
        // 3: delete
        return 3;
    }

    /**
     * Returning true makes the base task settle the sync record without a network call.
     */
    @Override
    protected boolean interceptHandleBeforeUpdate(ContactModel contact) {
        if (contact == null) {
            return true;
        }

        // No server id means the server never had this contact, so only the local row is removed.
        if (TextUtils.isEmpty(contact.serverId)) {
            ContactDatabaseManager.getContactDataSource().deleteContact(contact.accountKey, mContactContext.getAccountName(), contact.getId());
            return true;
        }

        return false;
    }

    @Override
    protected boolean handleUpdateResult(long contactId, ContactsUpdateResult result) {
        // Any status other than 200, or a null result, leaves the local contact in place and
        // reports false to the base task.
        if (result != null && result.getResultCode() == 200) {
            ContactDatabaseManager.getContactDataSource().deleteContact(mContactContext.getAccountId(), mContactContext.getAccountName(), mContactContext.getContactId());
            return true;
        }
        return false;
    }

    public ContactDeleteTask() {
        super();
    }

    public ContactDeleteTask(String accountName, long accountId, long contactId) {
        super(accountName, accountId, contactId);
    }
}
