/*
 * Fetches the signed-in user's own contact card with a single request, reporting start and outcome
 * as a basic_SyncUserSelf event. execute resolves the account and the mailbox found by role, then
 * sends one syncUserSelfContact call. Its callback either stores the card through the contact
 * datasource and hands "0" with the current time to moveFolder, or records the failure in error.
 * The final status depends only on whether error was set when that call returned; there is no
 * paging, sync key or contact count.
 */
package com.alibaba.alimei.contact.task;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcContactService;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

import app.account.api.FrameworkFacade;
import contact.ContactDatasource;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.event.EventMessage;
import app.event.EventBus;
import app.account4.MailFacade;
import app.log3.AlimeilLogger;

public class SyncUserSelfContactTask extends AbsTask {
    private final String accountName;
    private UserAccountModel account;
    private AlimeiSdkException error = null;
    /**
     * Assigned in execute before the request; unlike the paged tasks it is used for a single call
     * only.
     */
    private RpcCallback<UserSelfContact> callback = null;

    public SyncUserSelfContactTask(String accountName) {
        this.accountName = accountName;
    }

    @Override
    protected boolean execute() {
        // Created with status 0, so this first dispatch marks the start; the same message is
        // reused for the result.
        EventMessage message =
                new EventMessage("basic_SyncUserSelf", accountName, 0);
        EventBus storage = MailFacade.getStorage();
        storage.dispatch(message);
        // Preset to failure so the missing-account branch dispatches a failure without setting it
        // itself.
        message.status = 2;

        account = FrameworkFacade.getDataStore().getAccountByName(accountName);
        if (account == null) {
            message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            storage.dispatch(message);
            AlimeilLogger.logError("Sync contact for a not exist account: " + accountName);
            // Returns true even without an account; the event carries the failure.
            return true;
        }
        final FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
        final ContactDatasource contactDatasource= DatasourceManager.getContactDatasource();
        final RpcContactService contactService = AlimeiResfulApi.getContactService(accountName, false);
        // mailbox that keeps the user self contact sync state
        final Mailbox mailbox = folderDatasource.queryMailboxByRole(account.getId(), 80);

        // One response is expected, so onSuccess neither counts items nor requests again.
        callback = new RpcCallback<UserSelfContact>() {
            @Override
            public void onSuccess(UserSelfContact o) {
                contactDatasource.handleSyncUserSelfContact(account.getId(), accountName, o);
                // A fixed "0" is passed as the key, since the request at the end of execute takes
                // no key.
                folderDatasource.moveFolder(account.getId(), mailbox.mId, "0", System.currentTimeMillis());
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // Only the latest failure is kept; it decides the final status.
                error = AlimeiSdkException.buildSdkException(e);
                AlimeilLogger.logDebugThrowable("sync contact network error--->>", e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                error = AlimeiSdkException.buildSdkException(e);
                AlimeilLogger.logDebugThrowable("sync contact service error--->>", e);
            }

            @Override
            public void onPostExecute(UserSelfContact o) {
            }
        };

        contactService.syncUserSelfContact(callback);

        // With no count to check, the absence of a recorded error is what yields status 1.
        if (error != null) {
            // 同步员工名片失败
            message.status = 2;
            message.exception = error;
            storage.dispatch(message);
        } else {
            // 同步员工名片成功
            message.status = 1;
            storage.dispatch(message);
        }
        return true;
    }

    @Override
    protected String getTaskName() {
        return "SyncUserSelfContactTask";
    }
}
