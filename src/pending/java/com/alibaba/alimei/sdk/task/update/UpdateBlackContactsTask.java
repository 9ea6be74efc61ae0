/*
 * Uploads a batch of black-list changes and mirrors the accepted ones into the local folder data
 * source. execute turns each address into a ContactItem carrying the task's action and sends the
 * batch through the contact service for the default account. The callback records local changes,
 * stores any exception for execute's return value, and posts an add or delete event with status 1
 * or 2.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.framework.AliMailAccountMgr;
import com.alibaba.alimei.framework.log.Logger;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.AccountManager;
import com.alibaba.alimei.sdk.datasource.FolderDataSource;
import com.alibaba.alimei.sdk.datasource.FolderManager;

import java.util.ArrayList;
import java.util.List;

public class UpdateBlackContactsTask extends AbsTask {
    /**
     * Action code copied into every item. Code 1 adds to the local black list and 3 removes from
     * it; any other code is sent but changes nothing locally.
     */
    private int action;
    private List<String> emailList;
    /**
     * Set only by the two exception callbacks. execute reports success when it is still null at
     * return.
     */
    private AlimeiSdkException throwable = null;

    public UpdateBlackContactsTask(int action, List<String> emailList) {
        this.action = action;
        this.emailList = emailList;
    }

    @Override
    protected boolean execute() {
        List<ContactItem> list = new ArrayList<>();
        // A null or empty list sends nothing, and execute returns true.
        if (!(this.emailList == null || this.emailList.size() <= 0)) {
            for (String item : this.emailList) {
                ContactItem newitem = new ContactItem();
                newitem.setAction(this.action);
                // The address is both item id and email, so the item id the server returns in each
                // result is the address stored locally.
                newitem.setItemId(item);
                newitem.setEmail(item);
                newitem.setFolderType(16);
                list.add(newitem);
            }
            executeUploadDirtyContact(list);
        }
        return this.throwable == null;
    }

    private void executeUploadDirtyContact(List<ContactItem> list) {
        final FolderDataSource dataSource = FolderManager.getFolderDataSource();
        // The request goes out under the default account name, and the local rows use that
        // account's id.
        AlimeiResfulApi.getContactService(AliMailAccountMgr.getAccountApi().getDefaultAccountName(), false).syncUpdateContacts(list, new RpcCallback<ContactsUpdateResult>() {
            @Override
            public void onPostExecute(ContactsUpdateResult result) {
            }

            @Override
            public void onSuccess(ContactsUpdateResult result) {
                // A non-200 overall code or an empty result list posts status 2 and touches no
                // local data; throwable is not set in this case.
                if (result.getResultCode() != 200 || result.getContactsResult() == null || result.getContactsResult().size() <= 0) {
                    sendMessage(2);
                    return;
                }
                UserAccountModel userAccountModel = AliMailAccountMgr.getAccountApi().getDefaultUserAccount();
                // Falls back to account id 1 when there is no default account.
                long accountId = 1;
                if (userAccountModel != null) {
                    accountId = userAccountModel.getId();
                }
                for (SingleContactUpdateResult contactResult : result.getContactsResult()) {
                    // Entries that are null or not 200 are skipped, yet the batch still ends with
                    // status 1.
                    if (!(contactResult == null || contactResult.getResultCode() != 200)) {
                        if (UpdateBlackContactsTask.this.action == 1) {
                            dataSource.addBlackContact(accountId, contactResult.getItemId());
                        } else if (UpdateBlackContactsTask.this.action == 3) {
                            dataSource.deleteBlackContact(accountId, contactResult.getItemId());
                        }
                    }
                }
                sendMessage(1);
            }

            @Override
            public void onServiceException(ServiceException e) {
                UpdateBlackContactsTask.this.throwable = AlimeiSdkException.buildSdkException(e);
                Logger.error("sync upload contact service error--->>", e);
                sendMessage(2);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                UpdateBlackContactsTask.this.throwable = AlimeiSdkException.buildSdkException(e);
                Logger.error("sync upload contact network error--->>", e);
                sendMessage(2);
            }

            private void sendMessage(int status) {
                // Action 1 posts the add event. Every other action, including 3, posts the delete
                // event name, keyed by the default account.
                AccountManager.getEventCenter().postEvent(UpdateBlackContactsTask.this.action == 1 ? "basic_UpdateAddBlackContact" : "basic_UpdateDeleteBLackContact", AliMailAccountMgr.getAccountApi().getDefaultAccountName(), status);
            }
        });
    }
}
