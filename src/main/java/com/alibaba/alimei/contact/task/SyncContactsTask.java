/*
 * Synchronizes an account's contacts from the contact service in pages of up to 100, reporting
 * start and outcome as a basic_SyncContacts event. execute resolves the account and picks the
 * starting key: "0" for a full sync, otherwise the key stored on the mailbox found by role. It
 * then issues the first request. The callback passes each non-empty page to the contact datasource
 * and, through hasMorePages, chains further requests. syncKey, totalCount and error are fields
 * shared by execute, the callback and hasMorePages, and the final status is derived from them once
 * the first requestSync call returns.
 */
package com.alibaba.alimei.contact.task;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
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

/**
 * 同步联系人任务
 */
public class SyncContactsTask extends AbsTask {

    private final String accountName;
    /**
     * When true the stored mailbox key is ignored and the sync restarts from "0".
     */
    private final boolean fullSync;
    private UserAccountModel account;
    private AlimeiSdkException error = null;
    /**
     * Holds the key for the next request; hasMorePages overwrites it with each newer server key.
     */
    private String syncKey = "0";
    private RpcCallback<SyncContactResult> callback = null;
    /**
     * Sum of contacts received over all pages; 500 or more ends paging, and any positive value
     * selects the success branch.
     */
    private int totalCount = 0;

    public SyncContactsTask(final String accountName, final boolean fullSync) {
        this.accountName = accountName;
        this.fullSync = fullSync;
    }

    /**
     * Stops once totalCount reaches 500; otherwise continues only for a page of more than 100
     * contacts whose key differs from the current one, which then becomes syncKey. Example: pages
     * of 150, 150 and 150 give totals 150, 300 and 450, each allowing another page if the key
     * changed; a fourth page of 150 makes 600 and stops.
     */
    private boolean hasMorePages(SyncContactResult result) {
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
    protected boolean execute() {
        EventMessage message =
                new EventMessage("basic_SyncContacts", accountName, 0);
        EventBus storage = MailFacade.getStorage();
        // The start status is dispatched here; the not-logged-in path sets failure status 2
        // before dispatching again.
        storage.dispatch(message);

        account = FrameworkFacade.getDataStore().getAccountByName(accountName);
        if (account == null) {
            message.status = 2;
            message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            storage.dispatch(message);
            AlimeilLogger.logError("Sync contact for a not exist account: " + accountName);
            // Returns true even for a missing account; callers learn of the failure only from the
            // event.
            return true;
        }
        final FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
        final ContactDatasource contactDatasource= DatasourceManager.getContactDatasource();
        final RpcContactService contactService = AlimeiResfulApi.getContactService(accountName, false);
        // mailbox that keeps the contact sync key
        final Mailbox mailbox = folderDatasource.queryMailboxByRole(account.getId(), 71);
        // 如果是全量同步，就从0开始
        if (fullSync) {
            syncKey = "0";
        } else {
            // Incremental sync resumes from the mailbox key; null or whitespace-only keys fall
            // back to "0".
            syncKey = mailbox.mSyncKey;
            if (syncKey == null || syncKey.trim().length() == 0) {
                syncKey = "0";
            }
        }

        // One callback instance serves every page, so all pages share the task's totalCount,
        // syncKey and error.
        callback = new RpcCallback<SyncContactResult>() {
            @Override
            public void onSuccess(SyncContactResult o) {
                int count = o.getCount();
                if (count > 0) {
                    totalCount += count;
                    // The mailbox id goes to the datasource along with the page; this task makes
                    // no moveFolder call.
                    contactDatasource.handleSyncContactResult(account.getId(), account.accountName, mailbox.mId, o);
                }
                if (hasMorePages(o)) {
                    syncKey = o.getSyncKey();
                    requestSync(contactService);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // Only the latest failure is kept in error; nothing here retries the request.
                error = AlimeiSdkException.buildSdkException(e);
                AlimeilLogger.logDebugThrowable("sync contact network error--->>", e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                error = AlimeiSdkException.buildSdkException(e);
                AlimeilLogger.logDebugThrowable("sync contact service error--->>", e);
            }

            @Override
            public void onPostExecute(SyncContactResult o) {
            }
        };

        requestSync(contactService);

        // Any received contacts outrank a recorded error, so a failure after some pages still
        // reports status 1; with no contacts and no error the result is also status 1.
        if (totalCount > 0) {
            // 同步联系人成功
            message.status = 1;
            storage.dispatch(message);
        } else if (error != null) {
            // 同步联系人失败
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
        // Requests up to 100 contacts from whatever syncKey holds at call time.
        contactService.syncContacts(syncKey, 100, callback);
    }
}
