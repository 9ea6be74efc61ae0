/*
 * Uploads a new or edited contact, using sync type 1 and never skipping. The action is 1 when the
 * contact has no serverId, i.e. it is new, and 2 otherwise; a reply with code 200 and at least one
 * result updates the local record from the first result and reports success.
 */
package com.alibaba.alimei.contact.task;

import android.text.TextUtils;

import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;

import app.mail.api.DatasourceManager;
import app.util4.CollectionUtils2;

public class UpdateContactTask extends AbsContactUpdateTask {
    public UpdateContactTask(String accountName, long accountId, long contactId) {
        super(accountName, accountId, contactId);
    }

    @Override
    protected boolean handleUpdateResult(long localContactId, ContactsUpdateResult result) {
        if (result.getResultCode() == 200 && !CollectionUtils2.isCollectionEmpty(result.getContactsResult())) {
            // Only one contact is sent per request, so the first result is taken as this
            // contact's.
            DatasourceManager.getContactDatasource().updateDirtyContact(localContactId, this.context.getAccountName(), result.getContactsResult().get(0));
            return true;
        }
        return false;
    }

    @Override
    protected boolean shouldSkipUpdate(ContactModel contactModel) {
        return false;
    }

    @Override
    protected int resolveAction(ContactModel contactModel) {
        // A null model or empty serverId gives 1; a contact already known to the server gives 2.
        return (contactModel == null || TextUtils.isEmpty(contactModel.serverId)) ? 1 : 2;
    }

    @Override
    protected int getSyncType() {
        return 1;
    }
}
