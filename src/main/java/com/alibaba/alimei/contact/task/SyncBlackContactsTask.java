/*
 * Synchronizes an account's black-list contacts from the contact service page by page, announcing
 * start and outcome as a basic_SyncBlackContact event on the bus from MailFacade. execute resolves
 * the account, reads the stored key from the mailbox found by role, builds one callback and issues
 * the first request through requestSync. Each successful page is stored by the contact datasource,
 * and its key is handed to moveFolder. hasMorePages then decides whether requestSync runs again.
 * syncKey, totalCount and error are fields shared by execute, the callback and hasMorePages, and
 * the final status is chosen from them after the first requestSync call returns.
 */
package com.alibaba.alimei.contact.task;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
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

public class SyncBlackContactsTask extends AbsTask {
    private final String accountName;
    private UserAccountModel account;
    private AlimeiSdkException error = null;
    /**
     * Starts at "0", is replaced in execute by the mailbox key (or "0" when that is null or
     * blank), and is advanced by hasMorePages to each newer server key before the next request.
     */
    private String syncKey = "0";
    private RpcCallback<SyncBlackContactResult> callback = null;
    /**
     * Running sum of contacts received across pages; it caps paging at 500 and decides the success
     * branch when above zero.
     */
    private int totalCount = 0;

    public SyncBlackContactsTask(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Ends paging once 500 contacts have been counted; otherwise continues only when the page held
     * more than 100 contacts and carried a key different from the current one, storing that key.
     * Example: a first page of 120 with a new key gives total 120 and true; a page of exactly 100
     * gives false because the check is strictly greater.
     */
    private boolean hasMorePages(SyncBlackContactResult result) {
        if (totalCount >= 500) {
            return false;
        }
        if (result.getCount() > 100
                && !syncKey.equals(result.getSyncKey())) {
            syncKey = result.getSyncKey();
            return true;
        }

        return false;
    }




    @Override
    public boolean execute() {
        // Created with status 0; this first dispatch announces the start, and the same object is
        // later updated and dispatched again for the result.
        EventMessage message =
                new EventMessage("basic_SyncBlackContact", accountName, 0);
        EventBus storage = MailFacade.getStorage();
        storage.dispatch(message);
        // Preset to the failure status so the missing-account branch below dispatches a failure
        // without setting it itself.
        message.status = 2;

        account = FrameworkFacade.getDataStore().getAccountByName(accountName);
        if (account == null) {
            message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            storage.dispatch(message);
            AlimeilLogger.logError("Sync contact for a not exist account: " + accountName);
            // Returns true even here; the failure is reported only through the dispatched message.
            return true;
        }
        final FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
        final ContactDatasource contactDatasource= ContactDatasource.getInstance();
        final RpcContactService contactService = AlimeiResfulApi.getContactService(accountName, false);
        // mailbox that keeps the black contact sync key
        final Mailbox mailbox = folderDatasource.queryMailboxByRole(account.getId(), 73);
        syncKey = mailbox.mSyncKey;
        // Whitespace-only keys count as empty, so the sync then starts from "0".
        if (syncKey == null || syncKey.trim().length() == 0) {
            syncKey = "0";
        }

        // Built once and reused for every page, so all pages update the same totalCount, syncKey
        // and error fields.
        callback = new RpcCallback<SyncBlackContactResult>() {
            @Override
            public void onSuccess(SyncBlackContactResult o) {
                int count = o.getCount();
                // Empty pages skip the datasource, but their key still goes to moveFolder below.
                if (count > 0) {
                    totalCount += count;
                    contactDatasource.handleSyncBlackContactResult(account.getId(), accountName, o);
                }
                folderDatasource.moveFolder(account.getId(), mailbox.mId, o.getSyncKey(), System.currentTimeMillis());
                if (hasMorePages(o)) {
                    syncKey = o.getSyncKey();
                    requestSync(contactService);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // Only the most recent failure is kept; a later success does not clear it.
                error = AlimeiSdkException.buildSdkException(e);
                AlimeilLogger.logDebugThrowable("sync contact service error--->>", e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                error = AlimeiSdkException.buildSdkException(e);
                AlimeilLogger.logDebugThrowable("sync contact service error--->>", e);
            }

            @Override
            public void onPostExecute(SyncBlackContactResult o) {
            }
        };
        requestSync(contactService);

        // totalCount takes precedence over error, so if any page arrived before a failure the
        // result is status 1; with neither contacts nor error, an empty sync also reports status
        // 1.
        if (totalCount > 0) {
            // 同步黑名单联系人成功
            message.status = 1;
            storage.dispatch(message);
        } else if (error != null) {
            // 同步黑名单联系人失败
            message.status = 2;
            message.exception = error;
            storage.dispatch(message);
        } else {
            // 没有需要同步的联系人，
            message.status = 1;
            storage.dispatch(message);
        }
        return true;
    }

    private void requestSync(RpcContactService contactService) {
        // Asks for up to 100 contacts starting from the current syncKey, so syncKey must be set
        // before each call.
        contactService.syncBlackContact(syncKey, 100, callback);
    }

    @Override
    protected String getTaskName() {
        return "SyncBlackContactsTask";
    }
}
