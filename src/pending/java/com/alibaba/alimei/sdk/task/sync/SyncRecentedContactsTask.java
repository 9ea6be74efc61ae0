/*
 * Pulls the account's recent contacts from the server page by page, saving each page and the
 * returned sync key, then posts a start event and an outcome event on the event center. execute
 * loads the account, reads the starting key from a stored mailbox and sends the first request. The
 * anonymous callback saves each page, adds its size to hasSyncCount, and sends the next request
 * while hasMoreContactShouldNeed allows it. The callback's failure methods record the error in
 * throwable, and execute reads both fields after the first request returns to choose the outcome.
 */
package com.alibaba.alimei.sdk.task.sync;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.eventcenter.EventCenter;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcContactService;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.ContactDatasource;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

public class SyncRecentedContactsTask extends AbsTask {

    /**
     * Cap on the running total: paging stops once hasSyncCount reaches 500, though the last page
     * can push it past, e.g. 450 plus a page of 100 gives 550.
     */
    public static final int MAX_CONTACT_SYNC_SIZE = 500;
    /**
     * Page size sent with each request, and also the smallest page count that lets paging go on.
     */
    public static final int DEFAULT_WINDOWSIZE = 100;

    private UserAccountModel mAccount;
    private final String mAccountName;
    private AlimeiSdkException throwable = null;
    private String mCurrentSyncKey = "0";

    private RpcCallback<SyncRecentedContactResult> callback = null;
    /**
     * Items received across all pages of this run; the callback writes it and execute reads it to
     * pick the outcome.
     */
    private int hasSyncCount = 0;

    public SyncRecentedContactsTask(String accountName) {
        mAccountName = accountName;
    }

    @Override
    protected boolean execute() {
        EventMessage eventMessage = new EventMessage("basic_SyncRecentContact", mAccountName, 0);
        EventCenter eventCenter = AlimeiSdk.getEventCenter();
        eventCenter.postEventMessage(eventMessage);
        // The start event goes out with status 0 first; 2 is then preset so the not-logged-in path
        // below posts status 2 with its exception.
        eventMessage.status = 2;

        mAccount = AlimeiFramework.getAuthStore().loadUserAccount(mAccountName);
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEventMessage(eventMessage);
            SDKLogger.e("Sync contact for a not exist account: " + mAccountName);
            // Returns true even when the account is missing; the failure is reported only through
            // the event.
            return true;
        }
        final MailboxDatasource boxdatsource = DatasourceCenter.getMailboxDatasource();
        final ContactDatasource datasource = DatasourceCenter.getContactDatasource();
        final RpcContactService service = AlimeiResfulApi.getContactService(mAccountName, false);

        // mailbox type 72 holds the recent contacts sync state
        final Mailbox contactMailbox = boxdatsource.queryMailboxByType(mAccount.getId(), 72);
        // A null or blank stored key, such as "  ", falls back to "0" before the first request.
        mCurrentSyncKey = contactMailbox.mSyncKey;
        if (mCurrentSyncKey == null || mCurrentSyncKey.trim().length() == 0) {
            mCurrentSyncKey = "0";
        }

        callback = new RpcCallback<SyncRecentedContactResult>() {

            @Override
            public void onSuccess(SyncRecentedContactResult result) {
                int count = result.getCount();
                if (count > 0) {
                    hasSyncCount += count;
                    datasource.handleSyncRecentedContactResult(mAccount.getId(), result);
                }

                // The key is stored even for an empty page, so a later run starts from the
                // server's latest key.
                boxdatsource.updateSyncKey(mAccount.getId(), contactMailbox.mId, result.getSyncKey(), System.currentTimeMillis());
                // Example: pages of 100 each bring the total to 100, 200 and so on; after the
                // fifth the total is 500, the cap check fails and paging stops, while a page of 60
                // stops it at once.
                if (hasMoreContactShouldNeed(result)) {
                    mCurrentSyncKey = result.getSyncKey();
                    executeSyncContact(service);
                }
            }

            @Override
            public void onPostExecute(SyncRecentedContactResult result) {

            }

            @Override
            public void onServiceException(ServiceException e) {
                // Only the latest failure is kept, and it is reported only if no page was saved.
                SyncRecentedContactsTask.this.throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("sync contact service error--->>", e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                SyncRecentedContactsTask.this.throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("sync contact network error--->>", e);
            }

        };

        // The checks below read hasSyncCount and throwable right after this call, so they see only
        // the callback work done by the time it returns.
        executeSyncContact(service);

        // Any saved page wins: status 1 is posted even if a later page failed, and the recorded
        // error is dropped.
        if (hasSyncCount > 0) {
            eventMessage.status = 1;
            eventCenter.postEventMessage(eventMessage);
        } else if (throwable != null) {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEventMessage(eventMessage);
        } else {
            eventMessage.status = 1;
            eventCenter.postEventMessage(eventMessage);
        }
        return true;
    }

    /**
     * Only a page holding at least DEFAULT_WINDOWSIZE (100) items asks for another. A key equal
     * to the current one ends paging, so a repeated key cannot loop. Also advances mCurrentSyncKey
     * when it returns true.
     */
    private boolean hasMoreContactShouldNeed(SyncRecentedContactResult result) {
        boolean hasMoreData = false;
        if (hasSyncCount < MAX_CONTACT_SYNC_SIZE
                && result.getCount() >= DEFAULT_WINDOWSIZE
                && !mCurrentSyncKey.equals(result.getSyncKey())) {
            mCurrentSyncKey = result.getSyncKey();
            hasMoreData = true;
        }
        return hasMoreData;
    }

    /**
     * Sends the current key with page size 100; the shared callback decides whether another call
     * follows.
     */
    private void executeSyncContact(RpcContactService service) {
        service.syncRecentedContact(mCurrentSyncKey, DEFAULT_WINDOWSIZE, callback);
    }
}
