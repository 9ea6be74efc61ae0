/*
 * Synchronizes mail for several folders at once, one batched RPC request per round, and reports
 * the outcome through the event center. execute resolves the account and each folder's mailbox,
 * then fills parallel per-folder arrays with sync keys and flags. It then calls executeSync with a
 * callback. On each successful round the callback adds the mail counts and asks shouldContinueSync
 * whether any folder has more pages, which also advances that folder's key. It then stores the
 * results through the message datasource and, if any folder continues, sends another round with
 * the same callback. Afterwards one final event reports success or the recorded exception.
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

public class SyncMultipleMailsTask extends AbsTask {

    /**
     * Sync modes: FULL restarts from key "0" and flushes local data. HISTORY_MAILS pages older
     * mail by the oldest stored server id and never writes the sync key. INCREMENT and NEW_MAILS
     * continue from the mailbox's stored key.
     */
    public static final int SYNC_MAIL_FULL = 1;
    public static final int SYNC_MAIL_INCREMENT = 2;
    public static final int SYNC_NEW_MAILS = 3;
    public static final int SYNC_HISTORY_MAILS = 4;

    private static final String TAG = "SyncMails";

    private final boolean isPushSync;
    private final String mAccountName;
    private final MailSyncConfig mMailConfig;
    private final int supportType;
    private final int summarySize;
    private final int windowPageSize;

    /**
     * Local folder ids. Every per-folder array below has this array's length and index order, and
     * the server's result array must match it.
     */
    private final long[] mFolderId;

    private RpcMailService mMailService;
    private MessageDatasource mMessageDatasource;

    private int mFolderCount;
    private Mailbox[] mMailbox;
    private String[] mCurrentSyncKey;
    private String[] mFolderServerId;
    private String[] mStartSyncKey;
    private int[] hasSyncCount;
    private int[] mFolderServerType;
    private int[] mCurrentSyncType;
    private boolean[] isUpdateSyncKey;
    private String[] mMessageOldesetServerId;

    /**
     * Cap on mails counted per folder across rounds. Once hasSyncCount reaches 500, a further
     * "more" flag from the server is ignored, which bounds the number of follow-up rounds.
     */
    private final int maxWindowSize = 500;
    private Account mAccount = null;
    /**
     * Exception recorded by the RPC callback. execute reads it after the request chain, but it
     * decides the final status only when no mail arrived.
     */
    private AlimeiSdkException throwable = null;

    public SyncMultipleMailsTask(
        String accountName,
        int syncType,
        long[] folderIds,
        boolean isPushSync) {

        this.isPushSync = isPushSync;
        mFolderId = folderIds;
        mAccountName = accountName;

        // Page size, supported content type and summary size come from the default config, not
        // from the caller.
        mMailConfig = MailSyncConfig.DefaultConfig;
        supportType = mMailConfig.getSupportType();
        summarySize = mMailConfig.getSummarySize();
        windowPageSize = mMailConfig.getWindowSize();

        mFolderCount = folderIds.length;
        mMailbox = new Mailbox[mFolderCount];
        mCurrentSyncKey = new String[mFolderCount];
        mStartSyncKey = new String[mFolderCount];
        hasSyncCount = new int[mFolderCount];
        mFolderServerType = new int[mFolderCount];
        isUpdateSyncKey = new boolean[mFolderCount];
        mMessageOldesetServerId = new String[mFolderCount];
        mCurrentSyncType = new int[mFolderCount];
        mFolderServerId = new String[mFolderCount];
        // Every folder starts with the caller's sync type and key "0"; execute replaces the keys
        // once the mailboxes are read.
        for(int index=0; index < mFolderCount; index++) {
            mCurrentSyncKey[index] = "0";
            mStartSyncKey[index] = "0";
            hasSyncCount[index] = 0;
            mFolderServerType[index] = -1;
            isUpdateSyncKey[index] = true;
            mMessageOldesetServerId[index] = null;
            mCurrentSyncType[index] = syncType;
        }
    }

    @Override
    protected boolean execute() {

        //告诉前端开始同步
        final EventMessage message = new EventMessage("basic_SyncMail", mAccountName, 0);
        // The start event carries the folder id array so listeners can tell which folders are
        // syncing; the same message object is posted again later with a status.
        message.data = mFolderId;
        EventCenter eventCenter = AlimeiSdk.getEventCenter();
        eventCenter.postEventMessage(message);

        //根据账户名查询本地account
        mAccount = FrameworkDatasourceCenter.getAccountDatasource().getAccountByName(mAccountName);
        // An id of -1 counts as a missing account. The method still returns true, so the failure
        // shows only through the event with status 2 and an exception.
        if (mAccount == null || mAccount.mId == -1) {
            message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            message.status = 2;
            eventCenter.postEventMessage(message);
            SDKLogger.e("Account do not exist for accountName---->>" + mAccountName);
            return true;
        }

        mMailService = AlimeiResfulApi.getMailService(mAccountName, false);
        mMessageDatasource = DatasourceCenter.getMessageDatasource();

        // Computed once before the first round and reused in every round. It is true for history
        // and full syncs, and for any folder without a usable key yet.
        boolean[] isSaveOldestItemId = new boolean[mFolderCount];
        //获取文件夹信息
        for (int index = 0; index < mFolderCount; index++) {
             mMailbox[index] = DatasourceCenter.getMailboxDatasource().queryMailboxByIdForSyncKey(mFolderId[index]);
             // One missing mailbox aborts the whole batch before any request is sent.
             if (mMailbox[index] == null) {
                 message.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
                 message.status = 2;
                 eventCenter.postEventMessage(message);
                 SDKLogger.e("Mailbox do not exist for folderId---->>" + mFolderId);
                 return true;
             }

            //全量同步的初始Sync Key为0
            mCurrentSyncKey[index] =  (mCurrentSyncType[index] == SYNC_MAIL_FULL) ? "0" : mMailbox[index].mSyncKey;
            //增加Server Id
            mFolderServerId[index] = mMailbox[index].mServerId;
            mFolderServerType[index] = FolderTypeConverter.toServerType(mMailbox[index].mType);

            //处理空值情况：sync key为null; sync key为空字符串""
            if(mCurrentSyncKey[index] == null || mCurrentSyncKey[index].trim().length() == 0) {
                mCurrentSyncKey[index] = "0";
            }

            mStartSyncKey[index] = mCurrentSyncKey[index];
            // Example: an INCREMENT folder whose stored key is "  " has been reset to "0" above,
            // so it is treated as a first sync and saves the oldest item id.
            isSaveOldestItemId[index] = (mCurrentSyncType[index] == SYNC_HISTORY_MAILS) || (mCurrentSyncType[index] == SYNC_MAIL_FULL) || "0".equals(mCurrentSyncKey[index]);
            isUpdateSyncKey[index] = true;
            //更多邮件同步不更新sync key
            if (mCurrentSyncType[index] == SYNC_HISTORY_MAILS) {
                isUpdateSyncKey[index] = false;
            } else {
                isUpdateSyncKey[index] = true;
            }
            SDKLogger.v("mStartSyncKey --->>" + mStartSyncKey + ", mCurrentSyncType: " + mCurrentSyncType);
        }

        // The same callback instance serves every follow-up round, so each round updates the
        // shared per-folder arrays.
        executeSync(new RpcCallback<SyncMailResult[]>() {
            @Override
            public void onSuccess(SyncMailResult[] outputs) {
                int count = outputs.length;
                // A result count that differs from the folder count throws inside the callback
                // rather than going through the exception callbacks.
                if(count != mFolderCount) {
                    throw new IllegalStateException("返回的数据和请求的数据应该一致");
                }

                boolean isFlush[] = new boolean[count];
                boolean isSupportInsertOrUpdate[] = new boolean[count];
                boolean isContinue = false;
                for (int idx = 0; idx < mFolderCount; idx++) {

                    //加入同步的总量统计
                    int mailCount = outputs[idx].getCount();
                    // Only positive counts are added, so zero or negative counts leave the running
                    // total unchanged.
                    if (mailCount > 0) {
                        hasSyncCount[idx] += mailCount;
                    }

                    SyncMailResult output = outputs[idx];

                    //全量同步时刷新本地数据
                    isFlush[idx] = (mCurrentSyncType[idx] == SYNC_MAIL_FULL);
                    isSupportInsertOrUpdate[idx] = true;

                    // The non-short-circuit | runs shouldContinueSync for every folder. That way
                    // each folder's key advances even after an earlier folder has already asked
                    // for another round.
                    isContinue = shouldContinueSync(output, idx) | isContinue;
                    SDKLogger.v("isContinue: " + isContinue + ", count: " + mailCount + ", nextSyncKey" + output.getSyncKey() + ": newOldestItemId: " + output.getOldestItemId());

                    // Recomputed each round with the same rule as in execute, so history mode
                    // never writes the sync key.
                    isUpdateSyncKey[idx] = (mCurrentSyncType[idx] != SYNC_HISTORY_MAILS);
                }

                // Results are stored before the next round starts, so pages already handled stay
                // stored if a later round fails.
                mMessageDatasource.handleMailSyncResults(mAccount.mId, mAccountName, mFolderId, isFlush, isUpdateSyncKey, outputs, isSaveOldestItemId, isSupportInsertOrUpdate, isPushSync);
                if (isContinue) {
                    // The next round asks for all folders again, including those that reported no
                    // more data; their keys stay unchanged.
                    executeSync(this, true);
                }
            }

            @Override
            public void onPostExecute(SyncMailResult[] outputs) {
            }

            @Override
            public void onServiceException(ServiceException e) {
                // Errors are only recorded here; the final event in execute reports them.
                throwable = AlimeiSdkException.buildSdkException(e);
                UserTrackLogger.logBiz(TAG, mAccountName + " sync mails error-->" + throwable.getErrorMsg() + ",syncKey:" + mCurrentSyncKey+ ", folderId:" +  mFolderServerId +
                        ", loadMoreKey:: " + mMessageOldesetServerId + ", isPushSync: " + isPushSync);
                SDKLogger.v(TAG + " " + mAccountName + " sync mails error-->" + throwable.getErrorMsg() +
                        ",syncKey:" + mCurrentSyncKey + ", folderId:" +  mFolderServerId + ", loadMoreKey:: " + mMessageOldesetServerId +
                        ", isPushSync: " + isPushSync);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                SDKLogger.v("SyncMailsTask onServiceException--->syncKey: "+mCurrentSyncKey+ ", serverId" +
                        mFolderServerId + ", serverType: " + mFolderServerType + ", mMessageOldesetServerId: " + mMessageOldesetServerId, e);
            }
         }, false);

        // Becomes nonzero if any folder received at least one mail; for example, totals 0 and 3
        // give 0|1 = 1. Any received mail makes the outcome status 1, even when a later round
        // recorded an exception.
        int  hasMailCount=0;
        for(int i=0;i<mFolderCount; i++){
            hasMailCount |= (hasSyncCount[i]>0?1:0);
        }
        if(hasMailCount != 0){
            message.status = 1;
            eventCenter.postEventMessage(message);
        } else if(throwable !=null){
            message.status = 2;
            message.exception = throwable;
            eventCenter.postEventMessage(message);
        } else {
            message.status = 1;
            eventCenter.postEventMessage(message);
        }
        return true;
    }

    /**
     * Only the first folder's sync type chooses the request kind, and it applies to every folder
     * in the batch. History mode sends each folder's oldest server id, copied from the Mailbox
     * objects loaded in execute on every call. Other modes send the current per-folder sync keys
     * with filter type 0.
     */
    private void executeSync(RpcCallback<SyncMailResult[]> callback, boolean isMore) {

        if(mCurrentSyncType[0] == SYNC_HISTORY_MAILS) {
            for(int i=0;i< mFolderCount; i++){
                mMessageOldesetServerId[i] = mMailbox[i].mMessageOldesetServerId;
            }
            mMailService.syncMultipleMoreMails(mFolderServerId, mFolderServerType, mMessageOldesetServerId, windowPageSize, supportType, summarySize,  callback);
        } else {
            int filterType = 0;
            SDKLogger.v("filterType--->>"+filterType);
            SDKLogger.v(
                "SyncMails startSync filterType=" + filterType + "  mFolderServerId=" + mFolderServerId
                    +
                    " mFolderServerType=" + mFolderServerType + " mCurrentSyncKey=" + mCurrentSyncKey +
                    " windowPageSize" + windowPageSize + " supportType=" + supportType
                    + " summarySize" + summarySize);
            mMailService.syncMultipleMail(filterType, mFolderServerId, mFolderServerType, mCurrentSyncKey, windowPageSize, supportType, summarySize, callback);
        }
    }

    /**
     * Returns true only for a folder outside history mode of a logged-in account when the server
     * reports more data and fewer than 500 mails have been counted. The page must also be full and
     * the server key must differ; the new key is then stored. Example: page size 50, page count
     * 50, total 100, key "a" to "b" gives true and stores "b".
     */
    private boolean shouldContinueSync(SyncMailResult output, int index) {
        //是否有未下载完毕新邮件
        boolean isNewMoreResults = false;
        boolean isLoadMoreTask = false;
        if (SYNC_HISTORY_MAILS == mCurrentSyncType[index] && AlimeiSdk.getAccountApi().hasLogin(mAccountName)) {
            isLoadMoreTask = true;
        }

        if (!isLoadMoreTask) {
            if ((output.isMore())) {
                if (hasSyncCount[index] >= maxWindowSize) {
                    UserTrackLogger.logBiz(TAG, mAccountName + " 服务器端的返回more值有问题，达到最大的" + maxWindowSize + "条数量后，还要求继续同步!");
                    SDKLogger.v(TAG + " " + mAccountName + " 服务器端的返回more值有问题，达到最大的" + maxWindowSize + "条数量后，还要求继续同步!");
                    return false;
                }
                // A page shorter than the window means the server sent everything it had, so the
                // folder stops despite the more flag.
                if (output.getCount() < windowPageSize) {
                    return false;
                }
                String nextSyncKey = output.getSyncKey();
                // An unchanged key would fetch the same page again, so that folder stops.
                if (!mCurrentSyncKey[index].equals(nextSyncKey)) {
                    isNewMoreResults = true;
                    mCurrentSyncKey[index] = nextSyncKey;
                }
            }
        }
        return isNewMoreResults;
    }
}
