/*
 * Sends the user's display name and default sending address to the server as a PersonalInfo. On
 * success it writes the same two values into the account's local self contact. Either way it posts
 * a status message keyed "basic_UpdateUserSelf" for the account. Errors from the callback are kept
 * in a field that execute checks for its result.
 */
package com.alibaba.alimei.sdk.task.update;

import logging.Logger2;

import com.alibaba.alimei.framework.AccountApiProvider;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.contact.PersonalInfo;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import account.AccountManager;

import storage.ContactDataSource;
import storage.ContactDatabaseManager;

public class UpdateUserSelfContactTask extends AbsTask {
    private String name;
    private String defSenderMail;
    private String mAccountName;

    /**
     * Set only by the failure callbacks; execute treats a null value as success.
     */
    private AlimeiSdkException throwable = null;

    public UpdateUserSelfContactTask(String accountName, String name, String defSenderMail) {
        this.mAccountName = accountName;
        this.name = name;
        this.defSenderMail = defSenderMail;
    }

    private void executeUploadContact(PersonalInfo personalInfo) {
        final ContactDataSource datasource = ContactDatabaseManager.getContactDataSource();
        // The account is looked up by name before the request, and its id and name are then used
        // both to pick the service and to update the local row.
        final UserAccountModel account = AccountApiProvider.getAccountApi().queryAccountByNameSync(mAccountName);

        RpcCallback<RpcCallback.Void> updateSelfInfoCallback = new RpcCallback<RpcCallback.Void>() {
            @Override
            public void onNetworkException(NetworkException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                Logger2.logException("sync upload contact network error--->>", e);
                sendMessage(2);
            }

            @Override
            public void onServiceException(ServiceException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                Logger2.logException("sync upload contact service error--->>", e);
                sendMessage(2);
            }

            @Override
            public void onSuccess(RpcCallback.Void aVoid) {
                // The local self contact is changed only after the server accepts the change, so a
                // failed request leaves local data as it was.
                datasource.updateSelfContact(account.getId(),
                        account.accountName, name, defSenderMail);

                sendMessage(1);
            }

            @Override
            public void onPostExecute(RpcCallback.Void aVoid) {
            }

            // 1: success, 2: failure
            private void sendMessage(int status) {
                // Status 1 is posted after the local update, and status 2 is posted on either kind
                // of exception.
                AccountManager
                        .getInstance()
                        .postTaskMessage("basic_UpdateUserSelf",
                                mAccountName, status);
            }
        };
        // The service is chosen with the account name read from the queried account, not with
        // mAccountName.
        AlimeiResfulApi.getContactService(account.accountName, false)
                .updateSelfInfo(personalInfo, updateSelfInfoCallback);
    }

    @Override
    protected boolean execute() {
        PersonalInfo paramData = new PersonalInfo();
        paramData.setMailDisplayName(name);
        paramData.setDefaultSendEmail(defSenderMail);
        executeUploadContact(paramData);
        // Reports failure only if an exception callback has already run by the time updateSelfInfo
        // returns.
        return throwable == null;
    }
}
