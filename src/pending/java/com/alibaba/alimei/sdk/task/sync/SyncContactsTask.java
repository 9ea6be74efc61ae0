/*
 * Synchronizes an account's contacts with the server in one task run. It first uploads locally
 * changed (dirty) contacts, then pulls contact changes page by page, starting from a stored sync
 * key or from "0". Each pulled page is stored through ContactDatasource, and its new sync key is
 * written back to the contacts mailbox. The shared callback issues the next request for as long as
 * hasMoreContactShouldNeed allows. The callbacks share hasSyncCount, mCurrentSyncKey and throwable
 * with execute, which reads them after the first request call returns to choose the status it
 * posts.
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
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcContactService;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.ContactDatasource;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

import java.util.HashMap;
import java.util.List;

public class SyncContactsTask extends AbsTask {

    /**
     * Window size sent with every syncContacts request; a page whose count exceeds it is one
     * condition for requesting another page.
     */
    public static final int DEFAULT_WINDOWSIZE = 100;

    /**
     * Cap on contacts counted across all pages of one run; once hasSyncCount reaches it, no
     * further page is requested.
     */
    public static final int MAX_CONTACT_SYNC_SIZE = 500;

    private final String mAccountName;

    private final boolean forceSyncFull;

    private UserAccountModel mAccount = null;

    /**
     * Last error recorded by either the upload callback or the download callback; a later error
     * replaces an earlier one.
     */
    private AlimeiSdkException throwable = null;

    /**
     * Key sent with the next syncContacts request; execute replaces it with the stored key or "0",
     * and it advances as pages arrive.
     */
    private String mCurrentSyncKey = "0";

    /**
     * Built once in execute and reused for every page request, so all pages share the same
     * counting and error recording.
     */
    private RpcCallback<SyncContactResult> callback = null;

    /**
     * Running total of contacts received in this run, summed from the getCount of each page.
     */
    private int hasSyncCount = 0;

    public SyncContactsTask(String accountName, boolean forceSyncAll) {
        this.mAccountName = accountName;
        this.forceSyncFull = forceSyncAll;
    }

    @Override
    protected boolean execute() {
        // One message object is reused: it is posted first with status 0, then posted again after
        // its status and exception are updated.
        final EventMessage eventMsg = new EventMessage("basic_SyncContacts", mAccountName, 0);
        final EventCenter eventCenter = AlimeiSdk.getEventCenter();
        eventCenter.postEventMessage(eventMsg);

        mAccount = AlimeiFramework.getAuthStore().loadUserAccount(mAccountName);
        // Without a stored account nothing is synced; the message is reposted with status 2 and an
        // AccountNotLogin exception, and execute still returns true.
        if (mAccount == null) {
            eventMsg.status = 2;
            eventMsg.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEventMessage(eventMsg);
            SDKLogger.e("Sync contact for a not exist account: " + mAccountName);
        }
        else {
            final MailboxDatasource boxdatsource = DatasourceCenter.getMailboxDatasource();
            final ContactDatasource datasource = DatasourceCenter.getContactDatasource();
            final RpcContactService service = AlimeiResfulApi.getContactService(mAccountName, false);

            // queryDirtyContacts fills this map from a contact's position in the returned list to
            // its local id, so per-contact upload results can later be matched by index.
            final HashMap<Integer, Long> contactIdKv = new HashMap<Integer, Long>();
            final List<ContactItem> updateResult = datasource.queryDirtyContacts(mAccount.getId(), contactIdKv);
            if (updateResult != null && updateResult.size() > 0) {
                // The upload is issued before the download; an upload error lands in throwable and
                // decides the final status if no contacts arrive.
                executeUploadDirtyContact(service, updateResult, contactIdKv, datasource);
            }

            // The sync key is read from this mailbox and written back to it after each page; a
            // forced full sync ignores the stored key.
            final Mailbox contactMailbox = boxdatsource.queryMailboxByType(mAccount.getId(), 71);
            if (forceSyncFull) {
                mCurrentSyncKey = "0";
            }
            else {
                mCurrentSyncKey = contactMailbox.mSyncKey;
                // A null or blank stored key falls back to "0", the same key a forced full sync
                // uses.
                if (mCurrentSyncKey == null || mCurrentSyncKey.trim().length() == 0) {
                    mCurrentSyncKey = "0";
                }
            }
            callback = new RpcCallback<SyncContactResult>() {

                @Override
                public void onSuccess(SyncContactResult data) {
                    int count = data.getCount();
                    // A page with no items skips storage but still updates the stored sync key
                    // below.
                    if (count > 0) {
                        hasSyncCount += count;
                        datasource.handleSyncContactResult(mAccount.getId(), data);
                    }

                    // The key is persisted with the current time after every successful page, so a
                    // later non-forced run resumes from the last page received.
                    boxdatsource.updateSyncKey(mAccount.getId(), contactMailbox.mId, data.getSyncKey(), System.currentTimeMillis());
                    // Example: the first page has count 150, so hasSyncCount becomes 150 and the
                    // key changes from "0", which triggers another request; a following page of 80
                    // stops the loop.
                    if (hasMoreContactShouldNeed(data)) {
                        mCurrentSyncKey = data.getSyncKey();
                        executeSyncContact(service);
                    }
                }

                @Override
                public void onPostExecute(SyncContactResult data) {
                }

                // Errors only record the exception and log it; no further page is requested from
                // here.
                @Override
                public void onServiceException(ServiceException exception) {
                    throwable = AlimeiSdkException.buildSdkException(exception);
                    SDKLogger.d("sync contact service error--->>", exception);
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    throwable = AlimeiSdkException.buildSdkException(exception);
                    SDKLogger.d("sync contact network error--->>", exception);
                }
            };
            executeSyncContact(service);

            // Any received contacts make the run report status 1, even if a later page or the
            // upload failed; status 2 is posted only when nothing arrived and an error was
            // recorded.
            if (hasSyncCount > 0) {
                eventMsg.status = 1;
                eventCenter.postEventMessage(eventMsg);
            }
            else if (throwable != null) {
                eventMsg.status = 2;
                eventMsg.exception = throwable;
                eventCenter.postEventMessage(eventMsg);
            }
            else {
                eventMsg.status = 1;
                eventCenter.postEventMessage(eventMsg);
            }

        }

        return true;
    }

    /**
     * Returns false once hasSyncCount reaches MAX_CONTACT_SYNC_SIZE, for example at 500 whatever
     * the page holds. Otherwise it returns true only when the page count exceeds
     * DEFAULT_WINDOWSIZE and the returned key differs from mCurrentSyncKey, so an unchanged key
     * stops the loop. When it returns true, it also stores the new key.
     */
    private boolean hasMoreContactShouldNeed(SyncContactResult data) {
        boolean needMore = false;
        if (hasSyncCount >= MAX_CONTACT_SYNC_SIZE) {
            return false;
        }

        if (data.getCount() > DEFAULT_WINDOWSIZE) {
            if (!mCurrentSyncKey.equals(data.getSyncKey())) {
                mCurrentSyncKey = data.getSyncKey();
                needMore = true;
            }
        }

        return needMore;
    }

    private void executeSyncContact(RpcContactService service) {
        // Requests the page after mCurrentSyncKey with window size DEFAULT_WINDOWSIZE; results go
        // to the shared callback.
        service.syncContacts(mCurrentSyncKey, DEFAULT_WINDOWSIZE, callback);
    }

    private void executeUploadDirtyContact(RpcContactService service, List<ContactItem> contacts,
            final HashMap<Integer, Long> contactIdKv, final ContactDatasource datasource) {
        // All dirty contacts are sent in a single call.
        service.syncUpdateContacts(contacts, new RpcCallback<ContactsUpdateResult>() {

            @Override
            public void onSuccess(ContactsUpdateResult data) {
                // Results are applied only for result code 200 and a non-empty list. The i-th
                // result is matched to the i-th uploaded contact through contactIdKv, and null
                // results or indices without a local id are skipped.
                if (data.getResultCode() == 200
                        && data.getContactsResult() != null
                        && data.getContactsResult().size() > 0) {
                    for (int index = 0; index < data.getContactsResult().size(); index++) {
                        SingleContactUpdateResult singleResult = data.getContactsResult().get(index);
                        if (singleResult != null && contactIdKv.containsKey(index)) {
                            long id = contactIdKv.get(index);
                            datasource.updateDirtyContact(id, singleResult);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute(ContactsUpdateResult data) {
            }

            @Override
            public void onServiceException(ServiceException exception) {
                // Upload errors set the same throwable field as download errors.
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.d("sync upload contact service error--->>", exception);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.d("sync upload contact network error--->>", exception);
            }
        });
    }
}
