/*
 * Deletes a contact on the server and then locally, using sync type 2 and action code 3. A contact
 * that has no serverId was never uploaded, so shouldSkipUpdate deletes it locally and the request
 * is skipped; otherwise the local copy is removed only after a reply with result code 200.
 */
package com.alibaba.alimei.contact.task;

import android.text.TextUtils;

import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;

import app.mail.api.DatasourceManager;

public class DeleteContactTask extends AbsContactUpdateTask {
    public DeleteContactTask(String accountName, long accountId, long contactId) {
        super(accountName, accountId, contactId);
    }

    @Override
    protected boolean handleUpdateResult(long localContactId, ContactsUpdateResult result) {
        // A null reply or any code but 200 leaves the local contact in place and reports the sync
        // as failed.
        if (result == null || result.getResultCode() != 200) {
            return false;
        }
        DatasourceManager.getContactDatasource().deleteContactFromDB(this.context.getAccountId(), this.context.getAccountName(), this.context.getContactId());
        return true;
    }

    @Override
    protected boolean shouldSkipUpdate(ContactModel contactModel) {
        if (contactModel == null) {
            return true;
        }
        // A non-empty serverId means the server holds the contact, so the delete must be sent.
        if (!TextUtils.isEmpty(contactModel.serverId)) {
            return false;
        }
        // never uploaded, so only the local copy needs removing
        DatasourceManager.getContactDatasource().deleteContactFromDB(contactModel.accountKey, this.context.getAccountName(), contactModel.getId());
        return true;
    }

    @Override
    protected int resolveAction(ContactModel contactModel) {
        return 3;
    }

    @Override
    protected int getSyncType() {
        return 2;
    }
}
