/*
 * Synchronizes one folder of one account with the mail server page by page, and reports the
 * outcome through the SDK event center. execute loads the account and mailbox, chooses the
 * starting sync key, then calls executeSync with a callback. That callback's onSuccess stores each
 * page through the message datasource and, when shouldContinueSync allows, requests the next page
 * with the same callback. Fields carry state between execute and the callbacks: hasSyncCount
 * totals received mails, throwable keeps the latest error and mCurrentSyncKey advances per page.
 * After executeSync returns, execute reads those fields to post the final status, so it relies on
 * the callbacks having run by then.
 */
package com.alibaba.alimei.sdk.task.sync;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.eventcenter.EventCenter;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.framework.utils.UserTrackLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.biz.mail.MailSyncConfig;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MessageDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import app.util6.FolderTypeConverter;

public class SyncMailsTask extends AbsTask {
    /**
     * Sync modes passed as syncType: full restarts from key "0", history pages backwards from the
     * mailbox's oldest server id, and incremental and new-mail modes continue from the stored key.
     */
    public static final int SYNC_HISTORY_MAILS = 4;
    public static final int SYNC_MAIL_FULL = 1;
    public static final int SYNC_MAIL_INCREMENT = 2;
    public static final int SYNC_NEW_MAILS = 3;
    private static final String TAG = "SyncMails";
    private final String mAccountName;
    private Account mAccount;
    private String mCurrentSyncKey;
    private final int mCurrentSyncType;
    private final long mFolderId;
    private Mailbox mMailbox;
    private String mMessageOldesetServerId;
    private final MailSyncConfig mMailConfig;
    private final boolean isPushSync;
    private final int maxWindowSize;
    private int mFolderServerType;
    private String mFolderServerId;
    private RpcMailService mMailService;
    private int supportType;
    private int summarySize;
    private int windowPageSize;
    /**
     * Running total of mails received across all pages of one execute call; it decides success
     * even when a later page fails.
     */
    private int hasSyncCount;
    /**
     * Latest error from either exception callback; a later error overwrites an earlier one.
     */
    private AlimeiSdkException throwable;
    private MessageDatasource mMessageDatasource;
    private String mStartSyncKey;
    /**
     * Passed to handleMailSyncResults to say whether the page's sync key should be stored for the
     * mailbox.
     */
    private boolean isUpdateSyncKey;

    public SyncMailsTask(String accountName, int syncType, long folderId, boolean pushSync) {
        maxWindowSize = 500; // 同步最大上限
        mCurrentSyncKey = "0";
        mStartSyncKey = "0";
        mFolderServerType = -1;
        mAccount = null;
        hasSyncCount = 0;
        throwable = null;
        isUpdateSyncKey = true;
        isPushSync = pushSync;
        mCurrentSyncType = syncType;
        mFolderId = folderId;
        mAccountName = accountName;
        mMailConfig = MailSyncConfig.DefaultConfig;
        supportType = mMailConfig.getSupportType();
        summarySize = mMailConfig.getSummarySize();
        windowPageSize = mMailConfig.getWindowSize();
        switch (mCurrentSyncType) {
            default: {
            }
        }
    }

    @Override
    protected boolean execute() {
        // Full and incremental syncs share this default event type.
        String eventType = "basic_SyncMail";

        switch (mCurrentSyncType) {
            default: {
                break;
            }
            case SYNC_HISTORY_MAILS: {
                eventType = "basic_SyncHistoryMail";
                break;
            }
            case SYNC_NEW_MAILS: {
                eventType = "basic_SyncNewMail";
                break;
            }
        }

        EventMessage eventMessage = new EventMessage(eventType, mAccountName, 0);
        eventMessage.param2 = mFolderId;
        EventCenter eventCenter = AlimeiSdk.getEventCenter();
        eventCenter.postEventMessage(eventMessage);

        mAccount = FrameworkDatasourceCenter.getAccountDatasource().getAccountByName(mAccountName);
        // An id of -1 is treated the same as a missing account; the task still returns true, so
        // failure is reported only through the status 2 event.
        if (mAccount == null || mAccount.mId == -1) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventMessage.status = 2;
            eventCenter.postEventMessage(eventMessage);
            SDKLogger.e("Account do not exist for accountName---->>" + mAccountName);
            return true;
        }

        // 参数校验
        mMailbox = DatasourceCenter.getMailboxDatasource().queryMailboxByIdForSyncKey(mFolderId);

        if (mMailbox == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
            eventMessage.status = 2;
            eventCenter.postEventMessage(eventMessage);
            SDKLogger.e("Mailbox do not exist for folderId---->>" + mFolderId);
            return true;
        }

        // 从数据库中读出存在的Sync Key
        mCurrentSyncKey = mCurrentSyncType == SYNC_MAIL_FULL ? "0" : mMailbox.mSyncKey;
        mFolderServerId = mMailbox.mServerId;
        mFolderServerType = FolderTypeConverter.toServerType(mMailbox.mType);
        mMailService = AlimeiResfulApi.getMailService(mAccountName, false);
        mMessageDatasource = DatasourceCenter.getMessageDatasource();

        // 判断是否当前的SyncKey
        if (mCurrentSyncKey == null || mCurrentSyncKey.trim().length() == 0) {
            mCurrentSyncKey = "0";
        }
        mStartSyncKey = mCurrentSyncKey;

        // 同步历史邮件、全量同步或从头同步时，需要保存最旧邮件的ID
        boolean isSaveOldestItemId = mCurrentSyncType == SYNC_HISTORY_MAILS || mCurrentSyncType == SYNC_MAIL_FULL
                || "0".equals(mCurrentSyncKey);

        // The first history request must not overwrite the folder's sync key, because history
        // pages come from the oldest-id cursor rather than the key chain.
        isUpdateSyncKey = true;
        if (mCurrentSyncType == SYNC_HISTORY_MAILS) {
            // 同步历史邮件，不需要更新SyncKey
            isUpdateSyncKey = false;
        } else {
            isUpdateSyncKey = true;
        }
        SDKLogger.v("mStartSyncKey --->>" + mStartSyncKey + ", mCurrentSyncType: " + mCurrentSyncType);
        // 开始同步
        executeSync(new RpcCallback<SyncMailResult>() {

            @Override
            public void onSuccess(final SyncMailResult syncMailResult) {
                int count = syncMailResult.getCount();
                // Only positive counts are added, so an odd negative count cannot lower the total.
                if (count > 0) {
                    hasSyncCount += count;
                }

                // The fixed true argument is passed for every page; the full-sync flag lets the
                // datasource treat a key-"0" full sync differently from an incremental page.
                mMessageDatasource.handleMailSyncResults(mAccount.mId, mAccountName, mFolderId,
                        mCurrentSyncType == SYNC_MAIL_FULL, isUpdateSyncKey, syncMailResult, isSaveOldestItemId,
                        true, isPushSync);

                // 有更多邮件可以同步，继续同步
                boolean isContinue = shouldContinueSync(syncMailResult);
                SDKLogger.v(
                        "isContinue: " + isContinue + ", count: " + count + ", nextSyncKey" + syncMailResult.getSyncKey()
                                + ": newOldestItemId: " + syncMailResult.getOldestItemId());

                // Continuation reuses this same callback, so pages chain through onSuccess and
                // keep adding to hasSyncCount; from here on every page updates the stored key.
                if (isContinue) {
                    isUpdateSyncKey = true;
                    executeSync(this, true);

                }
            }

            @Override
            public void onPostExecute(final SyncMailResult syncMailResult) {

            }

            @Override
            public void onServiceException(ServiceException exception) {
                // Only recorded here; whether it becomes a failure is decided after executeSync
                // returns, based on hasSyncCount.
                throwable = AlimeiSdkException.buildSdkException(exception);
                UserTrackLogger.logBiz(TAG, mAccountName + " sync mails error-->" + throwable.getErrorMsg() + "," +
                        "syncKey:" + mCurrentSyncKey + ", folderId:" + mFolderServerId + ", loadMoreKey:: "
                        + mMessageOldesetServerId + ", isPushSync: " + isPushSync);
                SDKLogger.v(TAG + " " + mAccountName + " sync mails error-->" + throwable.getErrorMsg() + "," +
                        "syncKey:" + mCurrentSyncKey + ", folderId:" + mFolderServerId + ", loadMoreKey:: "
                        + mMessageOldesetServerId + ", isPushSync: " + isPushSync);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                // Network failures are recorded the same way as service failures but only logged
                // locally.
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.v("SyncMailsTask onServiceException--->syncKey: "
                        + mCurrentSyncKey + ", serverId" + mFolderServerId
                        + ", serverType: " + mFolderServerType + ", mMessageOldesetServerId: " + mMessageOldesetServerId, exception);
            }
        }, false);

        // Partial success wins: if page one returned 20 mails and page two threw, status 1 is
        // posted and the error is dropped.
        if (hasSyncCount > 0) {
            // 如果同步成功条数大于0，则同步成功
            eventMessage.status = 1;
            eventCenter.postEventMessage(eventMessage);
        } else if (throwable != null) {
            // 如果同步的条数为空，并且同步报错则认为同步失败
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEventMessage(eventMessage);
        } else {
            // 如果同步成功条数为0，并且同步未报错，认为同步成功
            eventMessage.status = 1;
            eventCenter.postEventMessage(eventMessage);
        }
        return true;
    }

    private void executeSync(RpcCallback<SyncMailResult> callback, boolean isContinue) {
        if (mCurrentSyncType == SYNC_HISTORY_MAILS) {
            // The cursor is read from the mailbox loaded at the start of execute, not from the
            // page just stored.
            mMessageOldesetServerId = mMailbox.mMessageOldesetServerId;
            mMailService.syncMoreMails(mFolderServerId, mFolderServerType, mMessageOldesetServerId, windowPageSize, supportType,
                    summarySize, callback);
        } else {
            // Always 0 here, so incremental requests send no date filter value other than 0.
            int filterType = 0;
            SDKLogger.v("filterType--->>" + filterType);
            SDKLogger.v(TAG + " startSync filterType=" + filterType + "  mFolderServerId=" + mFolderServerId
                    + " mFolderServerType=" + mFolderServerType + " mCurrentSyncKey=" + mCurrentSyncKey + " windowPageSize" +
                    windowPageSize + " supportType=" + supportType + " summarySize" + summarySize);
            mMailService.syncMail(filterType, mFolderServerId, mFolderServerType, mCurrentSyncKey, windowPageSize, supportType,
                    summarySize, callback);
        }
    }

    private boolean shouldContinueSync(SyncMailResult syncMailResult) {
        // A history sync on a logged-in account stops after one page; otherwise the checks below
        // still apply.
        if (SYNC_HISTORY_MAILS == mCurrentSyncType && AlimeiSdk.getAccountApi().hasLogin(mAccountName)) {
            return false;
        }

        // 服务器端返回的more值异常时，最多同步500条，避免无限循环
        if (syncMailResult.isMore() && (hasSyncCount >= 500)) {
            // Reached only when the server still reports more after at least 500 mails, for
            // example ten pages of 50, so a bad more flag cannot loop forever.
            UserTrackLogger.logBiz(TAG, mAccountName + " 服务器端的返回more值有问题，达到最大的500条数量后，还要求继续同步!");
            SDKLogger.v(TAG + " " + mAccountName + " 服务器端的返回more值有问题，达到最大的500条数量后，还要求继续同步!");
            return false;
        }

        // A short page ends the sync even if more is set: with a page size of 50, a page of 50
        // with more continues, while a page of 30 stops.
        if (syncMailResult.isMore() && syncMailResult.getCount() >= windowPageSize) {
            String newSyncKey = syncMailResult.getSyncKey();
            // An unchanged key would repeat the same request endlessly; when the key changes, the
            // field is updated here as a side effect before the next request uses it.
            if (!mCurrentSyncKey.equals(newSyncKey)) {
                mCurrentSyncKey = newSyncKey;
                return true;
            }
        }
        return false;
    }
}
