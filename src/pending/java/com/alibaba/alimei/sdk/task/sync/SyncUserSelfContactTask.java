/*
 * Fetches the account owner's own contact record in one request, stores it, and reports the
 * outcome on the event center. execute posts a start event, loads the account and the type 80
 * mailbox, then sends the request with an anonymous callback. On success the callback saves the
 * contact and stamps the mailbox; on failure it records the error in throwable. After the request
 * returns, execute posts status 2 with that error if one was recorded, and status 1 otherwise.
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
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcContactService;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.datasource.ContactDatasource;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

/**
 * Syncs the account owner's own contact information.
 */
public class SyncUserSelfContactTask extends AbsTask {

    private UserAccountModel mAccount;
    private final String mAccountName;
    /**
     * Set by the callback's failure methods and read once by execute after the request to choose
     * the outcome status.
     */
    private AlimeiSdkException throwable = null;

    private RpcCallback<UserSelfContact> callback = null;

    public SyncUserSelfContactTask(String accountName) {
        mAccountName = accountName;
    }

    @Override
    protected boolean execute() {
        EventMessage eventMessage = new EventMessage("basic_SyncUserSelf", mAccountName, 0);
        EventCenter eventCenter = AlimeiSdk.getEventCenter();
        eventCenter.postEventMessage(eventMessage);
        // Preset to 2 after the start event (status 0) so the not-logged-in path posts status 2
        // with its exception.
        eventMessage.status = 2;

        mAccount = AlimeiFramework.getAuthStore().loadUserAccount(mAccountName);
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEventMessage(eventMessage);
            SDKLogger.e("Sync contact for a not exist account: " + mAccountName);
            // Returns true even for a missing account; the failure is reported only through the
            // event.
            return true;
        }
        final MailboxDatasource boxdatsource = DatasourceCenter.getMailboxDatasource();
        final ContactDatasource datasource = DatasourceCenter.getContactDatasource();
        final RpcContactService service = AlimeiResfulApi.getContactService(mAccountName, false);

        // mailbox type 80 holds the self contact sync state
        final Mailbox contactMailbox = boxdatsource.queryMailboxByType(mAccount.getId(), 80);

        callback = new RpcCallback<UserSelfContact>() {

            @Override
            public void onSuccess(UserSelfContact result) {
                datasource.handleSyncUserSelfContact(mAccount.getId(), result);
                // There is no paging here, so the key is always written as "0" and only the
                // timestamp changes between runs.
                boxdatsource.updateSyncKey(mAccount.getId(), contactMailbox.mId, "0", System.currentTimeMillis());
            }

            @Override
            public void onPostExecute(UserSelfContact result) {

            }

            @Override
            public void onServiceException(ServiceException e) {
                SyncUserSelfContactTask.this.throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("sync contact service error--->>", e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // Network and service failures are wrapped the same way, and either one makes
                // execute report status 2.
                SyncUserSelfContactTask.this.throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.d("sync contact network error--->>", e);
            }

        };

        // No sync key is sent; the whole record is requested each time.
        service.syncUserSelfContact(callback);

        // throwable is read right after the call, so only a failure reported by the time the call
        // returns counts; a success and a call with no callback at all both lead to status 1.
        if (throwable != null) {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEventMessage(eventMessage);
        } else {
            eventMessage.status = 1;
            eventCenter.postEventMessage(eventMessage);
        }

        // Returns true on every path, including the not-logged-in and failure paths.
        return true;
    }

}
