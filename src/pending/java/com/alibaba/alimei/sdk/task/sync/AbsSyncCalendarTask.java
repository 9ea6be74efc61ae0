/*
 * Runs one calendar sync as a chain of paged RPC calls and posts a SyncCalendar event for each
 * outcome. execute calls the subclass's checkAccount, makes sure an account model is loaded and
 * picks the starting sync key. It then builds one shared callback and issues the first request
 * through executeSyncCalendar. Each successful page goes to onSyncSucess, and the next key is then
 * read back from getMailbox. Paging stops when the server reports no more data, which runs
 * onSyncComplete, or when the stored key has not moved. mCallback must be set before
 * executeSyncCalendar runs.
 */
package com.alibaba.alimei.sdk.task.sync;

import android.text.TextUtils;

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
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.event.EventMessageType;

public abstract class AbsSyncCalendarTask extends AbsTask {
    protected String mCurrentSyncKey = "0";
    /**
     * Key of the page most recently requested; it is compared with the mailbox key after each page
     * to detect a stalled sync.
     */
    protected String mLastSyncKey = "0";
    protected String mAccountName;
    protected boolean mIsFullSync;

    protected UserAccountModel mAccountModel;
    protected RpcCallback<SyncCalendarResult> mCallback;

    protected AbsSyncCalendarTask(String accountName, boolean isFullSync) {
        this.mAccountName = accountName;
        this.mIsFullSync = isFullSync;
        mAccountModel = AlimeiFramework.getAuthStore().loadUserAccount(mAccountName);
    }

    protected String getDatabaseName() {
        return "calendar.db";
    }

    @Override
    protected boolean execute() {
        checkAccount();

        final EventMessage eventMessage = new EventMessage(EventMessageType.SyncCalendar, mAccountName, 0);
            final EventCenter eventCenter = AlimeiSdk.getEventCenter();
            // Preset to failure so the missing-account path below posts status 2 without further
            // setup; the success path overwrites it with 1.
            eventMessage.status = 2;
            if (mAccountModel == null) {
                mAccountModel = AlimeiFramework.getAuthStore().loadUserAccount(mAccountName);
                if (mAccountModel == null) {
                    eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
                    eventCenter.postEventMessage(eventMessage);
                    SDKLogger.e("Sync calendar for not exist account: " + mAccountName);
                    return true;
                }
            }

            final RpcCalendarService service = AlimeiResfulApi.getCalendarService(mAccountName, false);
            Mailbox mailbox = getMailbox();
            // A full sync ignores the stored key, while an incremental sync resumes from the
            // mailbox key, so getMailbox must return a mailbox in that mode; for example, an empty
            // stored key gives "0", the same start as a full sync.
            if (mIsFullSync) {
                mCurrentSyncKey = "0";
            } else {
                mCurrentSyncKey = mailbox.mSyncKey;
                if (TextUtils.isEmpty(mCurrentSyncKey)) {
                    mCurrentSyncKey = "0";
                }
            }
            mLastSyncKey = mCurrentSyncKey;

            mCallback = new RpcCallback<SyncCalendarResult>() {

                @Override
                public void onSuccess(SyncCalendarResult result) {
                    onSyncSucess(result);
                    eventMessage.status = 1;
                    eventCenter.postEventMessage(eventMessage);
                    if (result.isMore()) {
                        // The next key comes from the stored mailbox rather than from result, so
                        // paging advances only if onSyncSucess stored a new key. For example, last
                        // key "k1" with the mailbox still at "k1" logs and stops without calling
                        // onSyncComplete, while a mailbox at "k2" requests again from "k2".
                        Mailbox mailbox = getMailbox();
                        mCurrentSyncKey = mailbox.mSyncKey;
                        if (mLastSyncKey.equalsIgnoreCase(mCurrentSyncKey)) {
                            SDKLogger.e("calendar current sync key is same as last, crrentSyncKey = " + mCurrentSyncKey + ", oldSyncKey = " + mLastSyncKey);
                        } else {
                            mLastSyncKey = mCurrentSyncKey;
                            executeSyncCalendar(service);
                        }
                    } else {
                        onSyncComplete();
                    }
                }

                @Override
                public void onPostExecute(SyncCalendarResult s) {
                }

                // Errors are logged and posted with status 2.
                @Override
                public void onServiceException(ServiceException exception) {
                    SDKLogger.e("sync calendar service error--->>", exception);
                    eventMessage.exception = AlimeiSdkException.buildSdkException(exception);
                    eventMessage.status = 2;
                    eventCenter.postEventMessage(eventMessage);
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    SDKLogger.e("sync calendar network error--->>", exception);
                    eventMessage.exception = AlimeiSdkException.buildSdkException(exception);
                    eventMessage.status = 2;
                    eventCenter.postEventMessage(eventMessage);
                }
            };

            executeSyncCalendar(service);
        // Returns true on every path; callers learn the outcome only from the posted events.
        return true;
    }

    /**
     * Called before the account model is checked; subclasses use it to prepare local calendar
     * data.
     */
    protected abstract void checkAccount();

    protected abstract Mailbox getMailbox();

    protected abstract int getCalendarType();

    protected abstract void onSyncSucess(SyncCalendarResult result);

    protected abstract void onSyncComplete();

    /**
     * Must send mCurrentSyncKey with mCallback so results come back through the shared callback.
     */
    protected abstract void executeSyncCalendar(RpcCalendarService service);
}
