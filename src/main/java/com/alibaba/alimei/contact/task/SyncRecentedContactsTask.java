/*
 * Synchronizes an account's recent contacts from the contact service in pages of up to 100,
 * reporting start and outcome as a basic_SyncRecentContact event. execute resolves the account,
 * loads the starting key from the mailbox found by role, creates one callback and sends the first
 * request. Each successful response is stored by the contact datasource when non-empty, its key is
 * handed to moveFolder, and hasMorePages decides whether requestSync runs again. syncKey,
 * totalCount and error are shared fields between execute, the callback and hasMorePages, and the
 * dispatched status is chosen from totalCount and error after the first requestSync call returns.
 */
package com.alibaba.alimei.contact.task;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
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

public class SyncRecentedContactsTask extends AbsTask {

    private final String accountName;
    private UserAccountModel account;
    private AlimeiSdkException error = null;
    /**
     * Key sent with the next request; execute sets it from the mailbox and hasMorePages advances
     * it page by page.
     */
    private String syncKey = "0";
    private RpcCallback<SyncRecentedContactResult> callback = null;
    /**
     * Contacts counted across all pages; it drives the 500 cap and the success branch.
     */
    private int totalCount = 0;

    public SyncRecentedContactsTask(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Stops at 500 contacts in total. Below that, it continues only if the page held at least 100
     * and the server sent a new key, which is then stored in syncKey. Example: 150 + 150 + 150 =
     * 450 allows a fourth page, and after it the total of 600 ends paging.
     */
    private boolean hasMorePages(SyncRecentedContactResult result) {
        if (totalCount >= 500) {
            return false;
        }
        // Here a page of exactly 100 qualifies, since the check is greater-or-equal.
        if (result.getCount() >= 100
                && !syncKey.equals(result.getSyncKey())) {
            syncKey = result.getSyncKey();
            return true;
        }

        return false;
    }

    @Override
    protected boolean execute() {
        // Created with status 0, so the first dispatch marks the start; the same message carries
        // the final status later.
        EventMessage message =
                new EventMessage("basic_SyncRecentContact", accountName, 0);
        EventBus storage = MailFacade.getStorage();
        storage.dispatch(message);
        // Preset to failure so the missing-account branch only needs to attach the exception
        // before dispatching.
        message.status = 2;

        account = FrameworkFacade.getDataStore().getAccountByName(accountName);
        if (account == null) {
            message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            storage.dispatch(message);
            AlimeilLogger.logError("Sync contact for a not exist account: " + accountName);
            // Returns true on this path as well; the outcome lives only in the event.
            return true;
        }
        final FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
        final ContactDatasource contactDatasource= ContactDatasource.getInstance();
        final RpcContactService contactService = AlimeiResfulApi.getContactService(accountName, false);
        // mailbox that keeps the recent contact sync key
        final Mailbox mailbox = folderDatasource.queryMailboxByRole(account.getId(), 72);
        syncKey = mailbox.mSyncKey;
        // A null or whitespace-only stored key makes the sync begin from "0".
        if (syncKey == null || syncKey.trim().length() == 0) {
            syncKey = "0";
        }

        // A single callback handles every page, updating the task's fields in place.
        callback = new RpcCallback<SyncRecentedContactResult>() {
            @Override
            public void onSuccess(SyncRecentedContactResult o) {
                int count = o.getCount();
                // An empty page skips the datasource, yet its key still reaches moveFolder below.
                if (count > 0) {
                    totalCount += count;
                    contactDatasource.handleSyncRecentedContactResult(account.getId(), accountName, o);
                }
                // Runs on every successful page, before any decision about fetching more.
                folderDatasource.moveFolder(account.getId(), mailbox.mId, o.getSyncKey(), System.currentTimeMillis());
                if (hasMorePages(o)) {
                    syncKey = o.getSyncKey();
                    requestSync(contactService);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // Keeps only the latest failure; a later successful page does not clear it.
                error = AlimeiSdkException.buildSdkException(e);
                AlimeilLogger.logDebugThrowable("sync contact network error--->>", e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                error = AlimeiSdkException.buildSdkException(e);
                AlimeilLogger.logDebugThrowable("sync contact service error--->>", e);
            }

            @Override
            public void onPostExecute(SyncRecentedContactResult o) {
            }
        };

        requestSync(contactService);

        // Received contacts outrank an error, so partial success reports status 1; no contacts and
        // no error also reports status 1.
        if (totalCount > 0) {
            // 同步最近联系人成功
            message.status = 1;
            storage.dispatch(message);
        } else if (error != null) {
            // 同步最近联系人失败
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
        // Asks for up to 100 recent contacts starting at the current syncKey.
        contactService.syncRecentedContact(syncKey, 100, callback);
    }

    @Override
    protected String getTaskName() {
        return "SyncRecentedContactsTask";
    }
}
