/*
 * Syncs the account's blocked-contact list page by page and reports the outcome as a
 * SyncBlackContact event. execute loads the account, reads the starting sync key from the mailbox
 * of type 73 and sends the first request. Each successful page is saved through the contact
 * datasource and its key is stored on the mailbox. hasMoreContactShouldNeed then decides whether
 * to request the next page with the same callback. hasSyncCount, mCurrentSyncKey and throwable are
 * shared between execute and the callback, and execute reads them for the final status once
 * executeSyncContact returns.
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
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcContactService;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.ContactDatasource;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.event.EventMessageType;

public class SyncBlackContactsTask extends AbsTask {

    /**
     * Soft cap on contacts per run: no new page is requested once this many have been counted, but
     * the page that crosses the cap is still saved.
     */
    public static final int MAX_CONTACT_SYNC_SIZE = 500;

    /**
     * Page size sent with each request, and also the count a page must exceed before another page
     * is requested.
     */
    public static final int DEFAULT_WINDOWSIZE = 100;

    private final String mAccountName;

    private UserAccountModel mAccount;

    private AlimeiSdkException throwable = null;

    private String mCurrentSyncKey = "0";

    private RpcCallback<SyncBlackContactResult> callback = null;

    private int hasSyncCount = 0;

    public SyncBlackContactsTask(String accountName) {
        mAccountName = accountName;
    }

    @Override
    public boolean execute() {
        EventMessage eventMessage = new EventMessage(EventMessageType.SyncBlackContact,
                mAccountName, 0);

        final EventCenter eventCenter = AlimeiSdk.getEventCenter();
        // The first post carries the message as constructed; status is then preset to 2 for the
        // missing-account path.
        eventCenter.postEventMessage(eventMessage);
        eventMessage.status = 2;

        mAccount = AlimeiFramework.getAuthStore().loadUserAccount(mAccountName);
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException
                    .buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEventMessage(eventMessage);
            SDKLogger.e("Sync contact for a not exist account: " + mAccountName);
            return true;
        }

        final MailboxDatasource boxdatsource = DatasourceCenter.getMailboxDatasource();
        final ContactDatasource datasource = DatasourceCenter.getContactDatasource();

        final RpcContactService service = AlimeiResfulApi.getContactService(mAccountName, false);
        // 73 is the black contact mailbox type
        final Mailbox contactMailbox = boxdatsource.queryMailboxByType(mAccount.getId(), 73);

        // contactMailbox is dereferenced directly, so the type-73 mailbox must exist for the
        // account.
        mCurrentSyncKey = contactMailbox.mSyncKey;
        if (mCurrentSyncKey == null || mCurrentSyncKey.trim().length() == 0) {
            mCurrentSyncKey = "0";
        }

        callback = new RpcCallback<SyncBlackContactResult>() {
            @Override
            public void onSuccess(SyncBlackContactResult result) {
                int count = result.getCount();

                if (count > 0) {
                    hasSyncCount += count;
                    datasource.handleSyncBlackContactResult(mAccount.getId(), result);
                }

                // The key is stored after every successful page, even one with no contacts, so the
                // next run resumes from it.
                boxdatsource.updateSyncKey(mAccount.getId(), contactMailbox.mId,
                        result.getSyncKey(), System.currentTimeMillis());
                if (hasMoreContactShouldNeed(result)) {
                    mCurrentSyncKey = result.getSyncKey();
                    executeSyncContact(service);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.d("sync contact service error--->>", exception);
            }

            @Override
            public void onPostExecute(SyncBlackContactResult s) {
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.d("sync contact service error--->>", exception);
            }
        };
        executeSyncContact(service);
        // Any synced contact makes the run a success even if a later page failed. For example, 150
        // contacts and then a network error gives status 1, no contacts plus an error gives status
        // 2, and no contacts with no error gives status 1.
        if (hasSyncCount > 0) {
            eventMessage.status = 1;
            eventCenter.postEventMessage(eventMessage);
        } else {
            if (throwable != null) {
                eventMessage.status = 2;
                eventMessage.exception = throwable;
                eventCenter.postEventMessage(eventMessage);
            } else {
                eventMessage.status = 1;
                eventCenter.postEventMessage(eventMessage);
            }
        }
        return true;
    }

    private boolean hasMoreContactShouldNeed(SyncBlackContactResult result) {
        boolean needMore = false;
        // More pages are requested only while under the cap, when the page was larger than the
        // window and the server key changed. For example, hasSyncCount 150, count 150 and key "k1"
        // to "k2" requests from "k2", but a count of 100 stops because it is not above the window.
        // This also advances mCurrentSyncKey.
        if (hasSyncCount < MAX_CONTACT_SYNC_SIZE && result.getCount() > DEFAULT_WINDOWSIZE && !mCurrentSyncKey.equals(result.getSyncKey())) {
            mCurrentSyncKey = result.getSyncKey();
            needMore = true;
        }
        return needMore;
    }

    private void executeSyncContact(RpcContactService service) {
        // Always asks for DEFAULT_WINDOWSIZE items from mCurrentSyncKey; results return through
        // the callback field, which must be set first.
        service.syncBlackContact(mCurrentSyncKey, DEFAULT_WINDOWSIZE,callback);
    }
}
