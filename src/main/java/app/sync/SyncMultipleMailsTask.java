/*
 * Pulls mail for several folders of one account in batched requests, stores each page, and repeats
 * while any folder reports more. execute times syncMails, which resolves the account and each
 * Mailbox, seeds per-folder sync keys, and hands an RpcCallback to dispatchSyncRequest. That
 * callback's onSuccess stores pages through MailDataService.syncMailGroups and re-dispatches
 * itself when shouldContinueSync has advanced a key. The per-folder arrays, all indexed by
 * position in folderIds, are the state shared between the task and its callback. Progress and
 * failure go out as one EventMessage on the EventBus, and timing and errors go to full-flow
 * statistics and MonitorFacade.
 */
package app.sync;

import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.FullFlowUtils;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.model.AlimeiFullFlowUnifyStatisticsModel;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.IOException;
import java.util.Map;

import app.util6.FolderTypeConverter;
import app.util6.GrayConfig;
import app.util6.MailUtils;
import app.util6.SyncCountConfig;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.debug.AlarmUtils;
import app.debug.MonitorFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.AlimeilLogger;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import app.log3.StackTraceFormatter;
import app.account4.MailFacade;

/**
 * One task instance handles one batch; the constructor sizes the per-folder arrays below once, and
 * every page of that batch reuses them.
 */
public class SyncMultipleMailsTask extends AbsTask {
    /**
     * When AndroidInstantRuntime.support reports a handler for a method's key, each method below
     * forwards its arguments to ipc$dispatch and skips its own body.
     */
    private static transient IpChange $ipChange;
    private static final String TASK_NAME = "SyncMultipleMailsTask";
    /**
     * Server id per folder, filled from mailboxes in syncMails and sent with every request.
     */
    private final String[] folderServerIds;
    private final long[] folderIds;
    /**
     * Per-folder sync mode, copied from the constructor's syncType. Value 1 forces a fresh key of
     * "0" and merge storage, and 4 selects the history request that pages by oldest item id.
     */
    private final int[] folderSyncTypes;
    private int folderCount;
    /**
     * Server-side folder type from FolderTypeConverter; -1 until syncMails fills it.
     */
    private int[] folderServerTypes;
    /**
     * Whether a push started the run; it picks the statistics biz type and the monitor point, and
     * it is passed through to storage.
     */
    private final boolean pushSync;

    private int syncType;

    /**
     * Paging and content settings taken from the default MailSyncConfig and sent with each
     * request.
     */
    private final int windowSize;
    private final int summarySize;
    private final int supportType;
    /**
     * Cap on items per folder for one run. The constructor replaces this default with
     * SyncCountConfig's value, and shouldContinueSync stops a folder once syncedCounts reaches it.
     */
    private int syncLimit = 200;
    /**
     * Per-folder flags from FolderTypeConverter, passed through to both request methods.
     */
    private Boolean[] folderSyncFlags = null;
    /**
     * Current key per folder, sent with the next incremental request; shouldContinueSync advances
     * it from each page's result.
     */
    private String[] syncKeys;
    /**
     * Key each folder started with in this run; in the code here only the debug log in syncMails
     * reads it.
     */
    private String[] startSyncKeys;
    /**
     * Running total of items received per folder across pages; it decides both the continue cap
     * and the final event status.
     */
    private int[] syncedCounts;
    private RpcMailService mailService;
    /**
     * Storage for received pages; set in syncMails before the first request.
     */
    private MailDataService mailSyncService;
    private boolean[] needSyncFlags; //用来描述某个文件夹是否需要同步
    protected Account account = null;
    protected final String accountName;
    /**
     * Last non-empty oldest item id seen per folder, used to fill results whose response left it
     * empty.
     */
    private String[] oldestItemIds;
    /**
     * Oldest server ids sent with history requests, reloaded from mailboxes on each dispatch.
     */
    private String[] newOldestItemIds;
    /**
     * Last error from the service or network callback; syncMails and reportSyncResult read it to
     * pick the event status and monitor code.
     */
    private AlimeiSdkException sdkError = null;
    private final MailSyncConfig syncConfig;

    /**
     * Folder rows loaded once in syncMails; dispatchSyncRequest reads their oldest server id for
     * history requests.
     */
    private Mailbox[] mailboxes;

    /**
     * Full-flow statistics record; sub-flow "1" spans the request and "2" the local storage of a
     * page.
     */
    private AlimeiFullFlowUnifyStatisticsModel statistics = new AlimeiFullFlowUnifyStatisticsModel();

    /**
     * Only records arguments and sizes state; nothing is loaded until execute. Every per-folder
     * array gets folderIds.length slots, so a zero-length array makes every loop a no-op, and a
     * null array throws here.
     */
    public SyncMultipleMailsTask(String mAccountName, int syncType, long[] folderIds, boolean pushSync) {
        this.pushSync = pushSync;
        this.folderIds = folderIds;
        this.accountName = mAccountName;
        syncConfig = MailSyncConfig.DefaultConfig;
        supportType = syncConfig.getSupportType();
        summarySize = syncConfig.getSummarySize();
        windowSize = syncConfig.getWindowSize();
        // Overrides the 200 default set on the field.
        syncLimit = SyncCountConfig.getMaxSyncCountAlt();
        folderCount = folderIds.length;
        mailboxes = new Mailbox[folderCount];
        syncKeys = new String[folderCount];
        startSyncKeys = new String[folderCount];
        syncedCounts = new int[folderCount];
        folderServerTypes = new int[folderCount];
        needSyncFlags = new boolean[folderCount];
        newOldestItemIds = new String[folderCount];
        folderSyncTypes = new int[folderCount];
        folderServerIds = new String[folderCount];
        folderSyncFlags = new Boolean[folderCount];
        this.syncType = syncType;
        oldestItemIds = new String[folderCount];
        // Seeds each folder as if starting from scratch: key "0", unknown server type, and no
        // oldest id. syncMails later replaces the keys from the stored mailboxes.
        for (int i = 0; i < folderCount; i++) {
            this.syncKeys[i] = "0";
            this.startSyncKeys[i] = "0";
            this.syncedCounts[i] = 0;
            this.folderServerTypes[i] = -1;
            this.needSyncFlags[i] = true;
            this.newOldestItemIds[i] = null;
            this.folderSyncTypes[i] = syncType;
            this.oldestItemIds[i] = null;
        }
    }

    /**
     * Opens a fresh statistics flow tagged with bizType, also kept in reservation, and starts
     * sub-flow "1" for the network request; onSuccess later closes "1" and opens "2".
     */
    private void startStatisticsFlow(String bizType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "803051148")) {
            ipChange.ipc$dispatch("803051148", new Object[]{this, bizType});
            return;
        }
        statistics.startStatistics(bizType, "4.5.10");
        statistics.reservation = bizType;
        statistics.startSubFlow("1");

    }

    /**
     * Drives one run: announces the start event, checks the account and folders, seeds keys, sends
     * the first request, then emits a final status on the same message. Each path returns true, so
     * failures travel in msg.status 2 and msg.exception, not in the return value.
     */
    private boolean syncMails() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-702261956")) {
            return ((Boolean) ipChange.ipc$dispatch("-702261956", new Object[]{this})).booleanValue();
        }
        CMailLogger.logInfoTagged(TASK_NAME, "execute --> " + this.accountName);
        String arg = "basic_SyncMail";
        // The event name follows the task-wide syncType: 3 and 4 get their own names, and every
        // other value reports as a general mail sync.
        switch (this.syncType) {
            case 3:
                arg = "basic_SyncNewMail";
                break;
            case 4:
                arg = "basic_SyncHistoryMail";
                break;
        }
        // Push-triggered and user-triggered syncs are counted under different biz types.
        startStatisticsFlow(this.pushSync ? "cmail_sync_from_push" : "cmail_sync_from_user");
        // The same message object goes out at start with status 0 and again with its final status,
        // carrying folderIds as its data.
        EventMessage msg = new EventMessage(arg, this.accountName, 0);
        msg.data = this.folderIds;
        EventBus storage = MailFacade.getStorage();
        storage.dispatch(msg);
        // A missing account, or one with id -1, is reported as AccountNotLogin and ends the run
        // before any request.
        this.account = FrameworkDatasourceCenter.getAccountDatasource().getAccountByName(this.accountName);
        if (this.account == null || this.account.mId == -1) {
            msg.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            msg.status = 2;
            storage.dispatch(msg);
            CMailLogger.logErrorTagged(TASK_NAME, "Account do not exist --> " + this.accountName);
            return true;
        }
        this.mailService = AlimeiResfulApi.getMailService(this.accountName, false);
        this.mailSyncService = DatasourceManager.getConversationDatasource();
        // Per-folder flag captured by the callback and handed to syncMailGroups, telling storage
        // to keep the oldest item id.
        boolean[] needId = new boolean[this.folderCount];
        for (int i = 0; i < this.folderCount; i++) {
            // The first folder that is missing or belongs to another account aborts the whole
            // batch with FolderNotFound, and no request is sent.
            this.mailboxes[i] = DatasourceManager.getFolderDatasource().queryMailboxById(this.folderIds[i]);
            if (this.mailboxes[i] == null) {
                msg.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
                msg.status = 2;
                storage.dispatch(msg);
                CMailLogger.logErrorTagged(TASK_NAME, "Mailbox do not exist for folderId --> " + this.folderIds[i]);
                return true;
            } else if (this.mailboxes[i].mAccountKey != this.account.mId) {
                msg.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
                msg.status = 2;
                storage.dispatch(msg);
                CMailLogger.logErrorTagged(TASK_NAME, "Mailbox account mismatch for folderId --> " + this.folderIds[i] + ", expectedAccountId --> " + this.account.mId + ", actualAccountId --> " + this.mailboxes[i].mAccountKey);
                return true;
            } else {
                String[] strArr = this.syncKeys;
                int[] iArr = this.folderSyncTypes;
                // Type 1 ignores the stored key and restarts from "0"; other types resume from the
                // mailbox's key.
                strArr[i] = iArr[i] == 1 ? "0" : this.mailboxes[i].mSyncKey;
                this.folderServerIds[i] = this.mailboxes[i].mServerId;
                this.folderServerTypes[i] = FolderTypeConverter.toServerType(this.mailboxes[i].mType);
                this.folderSyncFlags[i] = FolderTypeConverter.getFolderSyncFlag(this.folderServerTypes[i]);
                // A null or blank stored key becomes "0", so a folder never synced before counts
                // as an initial sync. Example: type 3 with a blank stored key gets "0", so needId
                // below is true; with a non-blank stored key it would be false.
                if (this.syncKeys[i] == null || this.syncKeys[i].trim().length() == 0) {
                    this.syncKeys[i] = "0";
                }
                this.startSyncKeys[i] = this.syncKeys[i];
                // Keep the oldest item id for history, full and initial syncs
                needId[i] = this.folderSyncTypes[i] == 4 || this.folderSyncTypes[i] == 1 || "0".equals(this.syncKeys[i]);
                this.needSyncFlags[i] = true;
                // History folders keep needSyncFlags false, so their pages never store a sync key.
                if (this.folderSyncTypes[i] == 4) {
                    this.needSyncFlags[i] = false;
                } else {
                    this.needSyncFlags[i] = true;
                }
                if (AlimeilLogger.isEnabled()) {
                    CMailLogger.logError("SyncMultiple mStartSyncKey --->>" + this.startSyncKeys[i] + ", mCurrentSyncType: " + folderSyncTypes[i] + ", isSaveOldestItemId: " + needId[i]);
                }
            }
        }
        // Every page, including later pages started from onSuccess, is handled by this one
        // callback object, so the per-folder arrays carry state from page to page.
        dispatchSyncRequest(new RpcCallback<SyncMailResult[]>() {
            private static transient IpChange $ipChange;

            @Override
            public void onPreExecute(String requestUrl, Map headers) throws IOException {
                RpcCallbackHelper.onPreExecute(this, requestUrl, headers);
            }

            @Override
            public void onPostExecute(SyncMailResult[] syncMailResults) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "754689262")) {
                    ipChange.ipc$dispatch("754689262", new Object[]{this, syncMailResults});
                }
            }

            @Override
            public void onSuccess(SyncMailResult[] syncMailResults) {
                Throwable e;
                boolean hasContinueTagFlow;
                boolean success;
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "2077537340")) {
                    ipChange.ipc$dispatch("2077537340", new Object[]{this, syncMailResults});
                    return;
                }
                // The request phase is done and the storage phase begins.
                SyncMultipleMailsTask.this.statistics.endSubFlow("1", "Y");
                SyncMultipleMailsTask.this.statistics.startSubFlow("2");
                int len = syncMailResults.length;
                // Results are matched to folders by position, so a page of a different length is
                // dropped and nothing is stored or requested again.
                if (len != SyncMultipleMailsTask.this.folderCount) {
                    if (AlimeilLogger.isEnabled()) {
                        CMailLogger.logVerbose("SyncMulitipleMailTask---返回的数据和请求的数据应该一致");
                    }
                    return;
                }
                SyncMultipleMailsTask.this.onResultsReceived(syncMailResults);
                int defaultSyncTotalCount = 0;
                boolean hasContinueSync = false;
                boolean isSaveOldestItemId = false;
                boolean[] isMerge = new boolean[len];
                boolean[] shouldUpdateOldestItemIds = new boolean[len];
                for (int i = 0; i < SyncMultipleMailsTask.this.folderCount; i++) {
                    SyncMailResult mailResult = syncMailResults[i];
                    String newOldestItemId = mailResult.getOldestItemId();
                    // A fresh oldest id is cached. An empty one is filled from the cache unless
                    // the batch is a history sync, judged by the first folder's type.
                    if (!TextUtils.isEmpty(newOldestItemId)) {
                        SyncMultipleMailsTask.this.oldestItemIds[i] = newOldestItemId;
                    } else if (SyncMultipleMailsTask.this.folderSyncTypes[0] != 4) {
                        mailResult.setOldestItemId(SyncMultipleMailsTask.this.oldestItemIds[i]);
                    }
                    int itemCount = mailResult.getCount();
                    // The batch total decides, on GrayConfig's optimized path, whether storage
                    // runs at all.
                    defaultSyncTotalCount += itemCount;
                    if (itemCount > 0) {
                        int[] iArr = SyncMultipleMailsTask.this.syncedCounts;
                        iArr[i] = iArr[i] + itemCount;
                    }
                    // Type 1 pages are stored as a merge.
                    isMerge[i] = SyncMultipleMailsTask.this.folderSyncTypes[i] == 1;
                    shouldUpdateOldestItemIds[i] = true;
                    // shouldContinueSync may advance syncKeys[i] as a side effect. The OR keeps
                    // the batch paging while any one folder has more. Example: folder 0 returns
                    // false and folder 1 returns true, so the next request again covers both
                    // folders.
                    hasContinueSync |= SyncMultipleMailsTask.this.shouldContinueSync(mailResult, i);
                    if (AlimeilLogger.isEnabled()) {
                        // The account name is Base64-encoded before it is logged.
                        StringBuilder append = new StringBuilder().append("mAccountName: ").append(Base64Encoder.encodeString(SyncMultipleMailsTask.this.accountName)).append(", isContinue: ").append(hasContinueSync).append(", count: ").append(itemCount).append(", nextSyncKey").append(mailResult.getSyncKey()).append(", folderServerType: ").append(SyncMultipleMailsTask.this.folderServerTypes[i]).append(", folderServerId: ").append(SyncMultipleMailsTask.this.folderServerIds[i]).append(", newOldestItemId: ");
                        CMailLogger.logInfo(append.append(mailResult.getOldestItemId()).toString());
                    }
                    // History pages never store a sync key; other types do.
                    SyncMultipleMailsTask.this.needSyncFlags[i] = SyncMultipleMailsTask.this.folderSyncTypes[i] != 4;
                    // isSaveOldestItemId ends the loop true exactly when some folder asked to
                    // continue, and it is what triggers the next request below.
                    if (hasContinueSync) {
                        hasContinueTagFlow = true;
                    } else {
                        hasContinueTagFlow = isSaveOldestItemId;
                    }
                    isSaveOldestItemId = hasContinueTagFlow;
                }
                // With the optimized flag on, a page with zero items across all folders skips
                // storage and still counts as a success; with it off, storage runs for every page.
                if (GrayConfig.isOptMailSync()) {
                    if (defaultSyncTotalCount <= 0) {
                        success = true;
                    } else {
                        try {
                            // Stores all folders' pages in one call, passing the per-folder arrays
                            // aligned with folderIds.
                            SyncMultipleMailsTask.this.mailSyncService.syncMailGroups(SyncMultipleMailsTask.this.account.mId, SyncMultipleMailsTask.this.accountName, SyncMultipleMailsTask.this.folderIds, isMerge, SyncMultipleMailsTask.this.needSyncFlags, syncMailResults, needId, shouldUpdateOldestItemIds, SyncMultipleMailsTask.this.pushSync, 0, MailFacade.getMailApi(SyncMultipleMailsTask.this.accountName));
                            success = true;
                        } catch (Throwable th) {
                            e = th;
                            SyncMultipleMailsTask.this.reportSyncResult(false, System.currentTimeMillis(), e);
                            success = false;
                            CMailLogger.logErrorThrowable(SyncMultipleMailsTask.TASK_NAME, e);
                            AlarmUtils.sendRobotAlarm(SyncMultipleMailsTask.TASK_NAME, String.valueOf(2), StackTraceFormatter.getStackTraceString(e), null);
                            VipAlarmUtils.alarm("User SyncMail", "syncMail error", "handle sync mail error", StackTraceFormatter.getStackTraceString(e));
                        }
                    }
                } else {
                    try {
                        SyncMultipleMailsTask.this.mailSyncService.syncMailGroups(SyncMultipleMailsTask.this.account.mId, SyncMultipleMailsTask.this.accountName, SyncMultipleMailsTask.this.folderIds, isMerge, SyncMultipleMailsTask.this.needSyncFlags, syncMailResults, needId, shouldUpdateOldestItemIds, SyncMultipleMailsTask.this.pushSync, 0, MailFacade.getMailApi(SyncMultipleMailsTask.this.accountName));
                        success = true;
                    } catch (Throwable th2) {
                        e = th2;
                        SyncMultipleMailsTask.this.reportSyncResult(false, System.currentTimeMillis(), e);
                        success = false;
                        CMailLogger.logErrorThrowable(SyncMultipleMailsTask.TASK_NAME, e);
                        AlarmUtils.sendRobotAlarm(SyncMultipleMailsTask.TASK_NAME, String.valueOf(2), StackTraceFormatter.getStackTraceString(e), null);
                        VipAlarmUtils.alarm("User SyncMail", "syncMail error", "handle sync mail error", StackTraceFormatter.getStackTraceString(e));
                    }
                }
                // Closes the storage phase in statistics, whether it succeeded or not.
                SyncMultipleMailsTask.this.endStatisticsFlow(success, "2", String.valueOf(2), String.valueOf(2));
                if (success) {
                    // Starts a new statistics flow under the same biz type for the next page, then
                    // resends with this same callback, using the keys shouldContinueSync just
                    // advanced.
                    if (isSaveOldestItemId) {
                        String bizType = SyncMultipleMailsTask.this.statistics.bizType;
                        SyncMultipleMailsTask.this.statistics.clear();
                        SyncMultipleMailsTask.this.startStatisticsFlow(bizType);
                        SyncMultipleMailsTask.this.dispatchSyncRequest(this, true);
                    }
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1489878676")) {
                    ipChange.ipc$dispatch("1489878676", new Object[]{this, exception});
                    return;
                }
                SyncMultipleMailsTask.this.sdkError = AlimeiSdkException.buildSdkException(exception);
                StringBuilder log = new StringBuilder();
                log.append(SyncMultipleMailsTask.TASK_NAME).append(": ")
                        .append(" accountName:")
                        .append(SyncMultipleMailsTask.this.accountName)
                        .append(" sync mails error-->")
                        .append(SyncMultipleMailsTask.this.sdkError.getErrorMsg());
                if (!(SyncMultipleMailsTask.this.folderServerIds == null || SyncMultipleMailsTask.this.syncKeys == null || SyncMultipleMailsTask.this.folderServerIds.length != SyncMultipleMailsTask.this.folderServerIds.length)) {
                    int oldestItemsLen;
                    if (SyncMultipleMailsTask.this.newOldestItemIds == null) {
                        oldestItemsLen = 0;
                    } else {
                        oldestItemsLen = SyncMultipleMailsTask.this.newOldestItemIds.length;
                    }
                    for (int i = 0; i < SyncMultipleMailsTask.this.folderServerIds.length; i++) {
                        log.append(" folderServerId:").append(SyncMultipleMailsTask.this.folderServerIds[i]).append(" syncKey:").append(SyncMultipleMailsTask.this.syncKeys[i]);
                        if (i < oldestItemsLen) {
                            log.append(" newOldestItemId: ").append(SyncMultipleMailsTask.this.newOldestItemIds[i]);
                        }
                    }
                }
                String errorMsg = log.append(", isPushSync:").append(SyncMultipleMailsTask.this.pushSync).toString();
                EventLogger.logBizEvent(SyncMultipleMailsTask.TASK_NAME, errorMsg);
                if (AlimeilLogger.isEnabled()) {
                    CMailLogger.logErrorTagged(SyncMultipleMailsTask.TASK_NAME, errorMsg);
                }
                if (MailUtils.isNotBlockedCode(exception.getResultCode())) {
                    VipAlarmUtils.alarm("User SyncMail", String.valueOf(exception.getResultCode()), "syncMail error", errorMsg);
                }
                String code = String.valueOf(SyncMultipleMailsTask.this.sdkError.getRpcResultCode());
                SyncMultipleMailsTask.this.endStatisticsFlow(false, "1", code, code);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-486018746")) {
                    ipChange.ipc$dispatch("-486018746", new Object[]{this, exception});
                    return;
                }
                SyncMultipleMailsTask.this.sdkError = AlimeiSdkException.buildSdkException(exception);

                String code = String.valueOf(1000);
                SyncMultipleMailsTask.this.endStatisticsFlow(false, "1", code, code);
            }
        }, false);
        // Final status: if any folder synced items, status is 1 even when an error was also
        // recorded. Otherwise a recorded sdkError gives status 2 with that exception, and anything
        // else gives 1.
        boolean ret = false;
        for (int i = 0; i < this.folderCount; i++) {
            ret |= this.syncedCounts[i] > 0;
        }
        if (ret) {
            msg.status = 1;
            storage.dispatch(msg);
        } else if (this.sdkError != null) {
            CMailLogger.logErrorTaggedThrowable(TASK_NAME, "sync multiple mails error", this.sdkError);
            msg.status = 2;
            msg.exception = this.sdkError;
            storage.dispatch(msg);
        } else {
            msg.status = 1;
            storage.dispatch(msg);
        }
        return true;
    }

    /**
     * Sends one success or failure point to MonitorFacade under a push or user key. Success needs
     * isSucc true, no recorded sdkError, no exception, and an elapsed time within getTaskTimeout.
     * On failure, the message comes first from a passed exception's stack trace with code 2, then
     * from sdkError's RPC code and message when the run did not time out, and otherwise is
     * "timeout" with code 1. Example: a run started 61000 ms ago with no exception gives code 1
     * "timeout", even if sdkError is set.
     */
    private void reportSyncResult(boolean isSucc, long startTime, Throwable exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-296865774")) {
            ipChange.ipc$dispatch("-296865774", new Object[]{this, Boolean.valueOf(isSucc), Long.valueOf(startTime), exception});
            return;
        }
        boolean timeout = System.currentTimeMillis() - startTime > getTaskTimeout();
        boolean success = isSucc && this.sdkError == null && !timeout && exception == null;
        String point = this.pushSync ? "sdk.mail.frompushs" : "sdk.mail.fromusers";
        String errMsg;
        int errCode = 2;
        String host = "CMail";
        if (success) {
            MonitorFacade.commitSuccess(MonitorPriority.High, host, point);
            return;
        }
        if (exception != null) {
            errMsg = StackTraceFormatter.getStackTraceString(exception);
        } else if (!timeout && this.sdkError != null) {
            errCode = this.sdkError.getRpcResultCode();
            errMsg = this.sdkError.getErrorMsg();
        } else {
            errMsg = "timeout";
            errCode = 1;
        }
        MonitorFacade.commitLog(MonitorPriority.High, host, point, String.valueOf(errCode), "", errMsg);
    }

    /**
     * Finishes the statistics record and submits it through FullFlowUtils.startStatistics. Success
     * closes flowId as Y and builds the success model; failure builds a failed model naming
     * flowId, the error code and the description.
     */
    private void endStatisticsFlow(boolean isSuccess, String flowId, String errorCode, String errorDesc) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1816835351")) {
            ipChange.ipc$dispatch("1816835351", new Object[]{this, Boolean.valueOf(isSuccess), flowId, errorCode, errorDesc});
            return;
        }
        if (isSuccess) {
            statistics.endSubFlow(flowId, "Y");
            statistics.generalSuccessModel();
        } else {
            statistics.generalFailedModel(flowId, errorCode, errorDesc);
        }
        FullFlowUtils.startStatistics(statistics);
    }

    /**
     * Sends one request covering all folders, and the result reaches callback. The branch follows
     * the first folder's type: 4 sends each mailbox's oldest server id to syncMultipleMoreMails,
     * and any other type sends the current syncKeys to syncMultipleMail.
     */
    private void dispatchSyncRequest(RpcCallback<SyncMailResult[]> callback, boolean isFirstTimeLoadMore) {
        int i;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "195222674")) {
            ipChange.ipc$dispatch("195222674", new Object[]{this, callback, isFirstTimeLoadMore});
        } else if (this.folderSyncTypes[0] == 4) {
            // Refreshed on each call from the mailbox rows loaded in syncMails.
            for (i = 0; i < this.folderCount; i++) {
                this.newOldestItemIds[i] = this.mailboxes[i].mMessageOldesetServerId;
            }
            this.mailService.syncMultipleMoreMails(this.folderServerIds, this.folderServerTypes, this.newOldestItemIds, this.windowSize, this.supportType, this.summarySize, this.folderSyncFlags, callback);
        } else {
            int len;
            if (AlimeilLogger.isEnabled()) {
                // Verbose request log, built only when logging is enabled; the filter type is
                // logged as 0 to match the request's first argument.
                StringBuilder sb = new StringBuilder().append(TASK_NAME).append(", filterType--->> ").append(0).append(" accountName:").append(Base64Encoder.encodeString(this.accountName));
                if (!(this.folderServerIds == null || this.syncKeys == null || this.folderServerIds.length != this.folderServerIds.length)) {
                    if (this.newOldestItemIds == null) {
                        len = 0;
                    } else {
                        len = this.newOldestItemIds.length;
                    }
                    for (int i2 = 0; i2 < this.folderServerIds.length; i2++) {
                        sb.append(", folderServerId:").append(this.folderServerIds[i2]).append(", mFolderServerType:").append(this.folderServerTypes[i2]).append(", syncKey:").append(this.syncKeys[i2]);
                        if (i2 < len) {
                            sb.append(" newOldestItemId: ").append(this.newOldestItemIds[i2]);
                        }
                    }
                }
                StringBuilder append = sb.append(", windowPageSize:").append(this.windowSize).append(", supportType:").append(this.supportType).append(", summarySize:").append(this.summarySize);
                CMailLogger.logVerbose(append.toString());
            }
            // The leading 0 is the same filter type shown in the log above.
            this.mailService.syncMultipleMail(0, this.folderServerIds, this.folderServerTypes, this.syncKeys, this.windowSize, this.supportType, this.summarySize, this.folderSyncFlags, callback);
        }
    }

    /**
     * Decides whether folder i needs another page, advancing syncKeys[i] when it does. A history
     * folder of a logged-in account never continues. A folder that has reached syncLimit stops and
     * logs a biz event, even if the server says more. A page with more set, or with a count of at
     * least windowSize, continues only when the returned key differs from the current one, so the
     * same page is not requested again. Example: windowSize 20, count 20, key "k1" becomes "k2",
     * so syncKeys[i] is set to "k2" and true is returned.
     */
    private boolean shouldContinueSync(SyncMailResult result, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "309392066")) {
            return ((Boolean) ipChange.ipc$dispatch("309392066", new Object[]{this, result, Integer.valueOf(i)})).booleanValue();
        } else if (4 == this.folderSyncTypes[i] && MailFacade.getAccountApi().hasLogin(this.accountName)) {
            return false;
        } else {
            if (this.syncedCounts[i] >= this.syncLimit) {
                EventLogger.logBizEvent(TASK_NAME, this.accountName + " 服务器端的返回more值有问题，达到最大的" + this.syncLimit + "条数量后，还要求继续同步!");
                if (AlimeilLogger.isEnabled()) {
                    CMailLogger.logVerbose(TASK_NAME + " " + this.accountName + " 服务器端的返回more值有问题，达到最大的" + this.syncLimit + "条数量后，还要求继续同步!");
                }
                return false;
            } else if (result.isMore() || result.getCount() >= this.windowSize) {
                String newSyncKey = result.getSyncKey();
                if (this.syncKeys[i].equals(newSyncKey)) {
                    return false;
                }
                this.syncKeys[i] = newSyncKey;
                return true;
            } else {
                // A last page still records a new non-empty key in syncKeys before returning
                // false.
                String newSyncKey = result.getSyncKey();
                if (!TextUtils.isEmpty(newSyncKey) && !TextUtils.equals(newSyncKey, this.syncKeys[i])) {
                    this.syncKeys[i] = newSyncKey;
                }
                return false;
            }
        }
    }

    @Override
    protected boolean execute() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-597289583")) {
            return ((Boolean) ipChange.ipc$dispatch("-597289583", new Object[]{this})).booleanValue();
        }
        long bgTime = System.currentTimeMillis();
        boolean runResult = false;
        Throwable exception = null;
        try {
            runResult = syncMails();
        } catch (Throwable e) {
            exception = e;
            CMailLogger.logErrorThrowable(TASK_NAME, e);
        }
        reportSyncResult(runResult, bgTime, exception);
        return runResult;
    }

    @Override
    protected String getTaskName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1039414884")) {
            return (String) ipChange.ipc$dispatch("1039414884", new Object[]{this});
        }
        return TASK_NAME;
    }

    @Override
    protected long getTaskTimeout() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-114011018")) {
            return ((Long) ipChange.ipc$dispatch("-114011018", new Object[]{this})).longValue();
        }
        return 60000;
    }

    /**
     * Subclass hook called from onSuccess with each page's results, after the length check and
     * before per-folder processing; its body here holds only the dispatch hook.
     */
    protected void onResultsReceived(SyncMailResult[] results) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "931023771")) {
            ipChange.ipc$dispatch("931023771", new Object[]{this, results});
        }
    }
}
