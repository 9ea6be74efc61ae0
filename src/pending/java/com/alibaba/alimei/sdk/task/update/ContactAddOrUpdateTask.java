/*
 * Pushes a locally added or edited contact to the server through the shared base flow. It uses
 * sync type 1 and chooses add or update from whether the contact already has a server id. On a 200
 * response it hands the first per-contact result to the data source to be stored.
 */
package com.alibaba.alimei.sdk.task.update;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;
import com.alibaba.alimei.sdk.model.contact.ContactModel;

import util.CollectionUtils;

import storage.ContactDatabaseManager;

/**
 * contact补偿任务：修改或新增
 */

public class ContactAddOrUpdateTask extends AbsContactUpdateTask {

    private static final String TAG = "ContactAddOrUpdateTask";

    public ContactAddOrUpdateTask() {
        super();
    }

    /**
     * Network policy and saved context are set up by the base constructor.
     */
    public ContactAddOrUpdateTask(String accountName, long accountId, long contactId) {
        super(accountName, accountId, contactId);
    }

    @Override
    protected int getSyncType() {
        return 1;
    }

    @Override
    protected int getAction(ContactModel contact) {
        // 1: add, 2: update
        if (contact == null || TextUtils.isEmpty(contact.serverId)) {
            return 1;
        }
        return 2;
    }

    @Override
    protected boolean interceptHandleBeforeUpdate(ContactModel contact) {
        // Never intercepts, so every contact found reaches the server.
        return false;
    }

    @Override
    protected boolean handleUpdateResult(final long contactId, ContactsUpdateResult result) {
        // Success needs both status 200 and at least one per-contact result; otherwise false is
        // returned and the sync record is marked unsuccessful.
        if (result.getResultCode() == 200 && !CollectionUtils.isEmpty(result.getContactsResult())) {
            // Only the first result is read because the base task sends exactly one contact.
            SingleContactUpdateResult singleResult = (SingleContactUpdateResult)result.getContactsResult().get(0);
            ContactDatabaseManager.getContactDataSource().handleContactUpdateResult(contactId, mContactContext.getAccountName(), singleResult);
            return true;
        }
        return false;
    }
}
