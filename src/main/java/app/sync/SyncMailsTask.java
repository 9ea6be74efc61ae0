/*
 * Pulls mail for one folder of one account from the server page by page and hands each page to the
 * conversation datasource for storage. It reports progress and outcome on the event bus, the
 * monitor and full-flow statistics. execute() times the run and calls syncMails(), which resolves
 * the account and mailbox, picks the starting sync key and direction, and issues the first request
 * through requestSyncMails() with an anonymous callback. On success the callback stores the page,
 * tracks the oldest item id, may start a calendar sync, and asks shouldContinueSync() whether to
 * request the next page with the same callback. The callbacks share the task's mutable fields, and
 * syncMails() reads syncedCount and syncException after the request call returns to choose the
 * final event status.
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
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.FullFlowUtils;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.model.AlimeiFullFlowUnifyStatisticsModel;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.sdk.api.CalendarApi;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.IOException;
import java.util.Map;

import app.debug.AlarmUtils;
import app.debug.MonitorFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.AlimeilLogger;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import app.log3.StackTraceFormatter;
import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.task.TaskRunnerFactory;
import app.util6.FolderTypeConverter;
import app.util6.GrayConfig;
import app.util6.MailUtils;
import app.util6.SyncCountConfig;
import app.account4.MailFacade;

public class SyncMailsTask extends AbsTask {
    private static transient IpChange $ipChange;

    /**
     * True when a push started the sync; it selects the push monitor flag and the statistics
     * prefix, and it is passed on to the datasource.
     */
    private final boolean fromPush;
    private final MailSyncConfig syncConfig;
    private final int summarySize;
    private final int supportType;
    /**
     * Sync mode code: 1 resets to sync key "0", 3 is new mail, and 4 is history mail fetched by
     * the oldest server id. Any other value is a plain sync.
     */
    private final int syncType;
    /**
     * Page size sent with every request; a page shorter than this with no more flag ends the loop.
     */
    private final int windowSize;
    protected final String accountName;
    private final long folderId;
    private RpcMailService mailService;
    private String folderServerId;
    private int folderServerType;
    /**
     * Last non-empty oldest item id seen in this run, used to fill in pages that come back without
     * one (not for syncType 4).
     */
    private String oldestItemId;
    /**
     * Copied from the mailbox before each history request; it is read only by the error logs.
     */
    private String oldestServerId;
    /**
     * Sync key the run began with; "0" marks a sync from scratch and sets modelFlag.
     */
    private String startSyncKey;
    /**
     * Current server sync key; shouldContinueSync() advances it when a page returns a different
     * key, so the next request asks for the following page.
     */
    private String syncKey;
    /**
     * Direction passed to the datasource: false only for the first history page, true otherwise.
     */
    private boolean syncForward;
    /**
     * Running total of items received across pages; it is compared with maxSyncCount and decides
     * the final event status.
     */
    private int syncedCount;
    private int maxSyncCount;
    private MailDataService syncProcessor;
    /**
     * Set by either exception callback. When non-null, reportResult() reports failure, and if no
     * items were synced the final event status is 2.
     */
    private AlimeiSdkException syncException;
    protected Account account;
    private Mailbox mailbox;
    /**
     * Full-flow statistics for the current page, restarted for every page requested.
     */
    private AlimeiFullFlowUnifyStatisticsModel statisticsModel;

    /**
     * Fields are first reset to defaults, then overwritten by the arguments and config. syncConfig
     * must be assigned before getSupportType() and the size reads, since all of them read from it.
     * maxSyncCount starts at 200 but is replaced by the SyncCountConfig value.
     */
    public SyncMailsTask(String accountName, int syncType, long folderId, boolean
            fromPush) {
        maxSyncCount = 200;
        syncKey = "0";
        startSyncKey = "0";
        folderServerType = -1;
        oldestItemId = null;
        account = null;
        syncedCount = 0;
        syncException = null;
        syncForward = true;
        statisticsModel = new AlimeiFullFlowUnifyStatisticsModel();

        this.fromPush = fromPush;
        this.syncType = syncType;
        this.folderId = folderId;
        this.accountName = accountName;
        this.syncConfig = MailSyncConfig.DefaultConfig;
        this.supportType = getSupportType();
        this.summarySize = syncConfig.getSummarySize();
        this.windowSize = syncConfig.getWindowSize();
        this.maxSyncCount = SyncCountConfig.getMaxSyncCountAlt();
    }

    @Override
    protected String getTaskName() {
        IpChange ipChange = $ipChange;
        // When the runtime reports support for this id, the call goes to $ipChange and its result
        // is returned in place of the body below; every method here opens with the same guard.
        if (AndroidInstantRuntime.support(ipChange, "444583220")) {
            return (String) ipChange.ipc$dispatch("444583220", new Object[]{this});
        }

        return "SyncMailsTask";
    }

    /**
     * Sixty seconds; reportResult() compares the run's elapsed time with this to report a timeout.
     */
    @Override
    protected long getTaskTimeout() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "485824326")) {
            return (Long) ipChange.ipc$dispatch("485824326", new Object[]{this});
        }

        return 60000L;
    }

    /**
     * Decides whether to request another page and, as a side effect, adopts the page's sync key.
     * The checks run in order: a history sync (4) for a logged-in account stops at once; reaching
     * maxSyncCount stops; a page with isMore false and fewer than windowSize items stops.
     * Otherwise it continues only if the key changed, so an unchanged key cannot loop forever.
     * Example with windowSize 20: count 20, isMore false, key "5" to "6" gives true and syncKey
     * "6".
     */
    private boolean shouldContinueSync(SyncMailResult syncMailResult) {
        boolean b = true;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-644080711")) {
            return (Boolean) ipChange.ipc$dispatch("-644080711", new Object[]{this,
                    syncMailResult});
        }

        if (4 == syncType && MailFacade.getAccountApi().hasLogin(accountName))
            b = false;

        if (!b)
            return false;

        // Example: with a limit of 200 and pages of 20, the tenth page brings syncedCount to 200,
        // and this check stops the loop whatever the server's more flag says.
        if (syncedCount >= maxSyncCount) {
            // The message records that the server still asked to continue after the maximum count
            // was reached; the account name is Base64-encoded before logging.
            EventLogger.logBizEvent("SyncMailsTask", Base64Encoder.encodeString(accountName)
                    + " 服务器端的返回more值有问题，达到最大的" + maxSyncCount + "条数量后，还要求继续同步!");
            if (AlimeilLogger.isEnabled())
                CMailLogger.logVerbose("SyncMailsTask " + Base64Encoder
                        .encodeString(accountName) + " 服务器端的返回more值有问题，达到最大的" +
                        maxSyncCount + "条数量后，还要求继续同步!");
            return false;
        }

        if (!syncMailResult.isMore() && syncMailResult.getCount() < windowSize)
            return false;

        // This local shadows the field, and the field is updated only when the key differs.
        String syncKey = syncMailResult.getSyncKey();
        if (!this.syncKey.equals(syncKey)) {
            this.syncKey = syncKey;
            return true;
        }
        return false;
    }

    /**
     * Starts a new full-flow record that uses the prefix as both biz type and reservation. It then
     * opens sub-flow "1" for the network request, which onSuccess() closes before opening "2" for
     * local processing.
     */
    private void beginStatistics(String prefix) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "355920220")) {
            ipChange.ipc$dispatch("355920220", new Object[]{this, prefix});
            return;
        }

        statisticsModel.startStatistics(prefix, "4.5.10");
        statisticsModel.reservation = prefix;
        statisticsModel.startSubFlow("1");
    }

    /**
     * Runs the whole sync and returns true on every path shown; failures are reported through
     * events and syncException, not the return value. A start event with status 0 goes out first.
     * The account, mailbox and ownership checks each send a status-2 event with an SDK error and
     * return before any request is made.
     */
    private boolean syncMails() {
        boolean b = true;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-855043988")) {
            return (Boolean) ipChange.ipc$dispatch("-855043988", new Object[]{this});
        }

        if (fromPush) {
            MonitorFacade.commitFlag(MonitorPriority.High, "AlmSDK", "sdk.mail.frompushs");
            beginStatistics("cmail_sync_from_push");
        } else {
            beginStatistics("cmail_sync_from_user");
        }
        String eventBizType;
        switch (syncType) {
            case 3:
                eventBizType = "basic_SyncNewMail";
                break;
            case 4:
                eventBizType = "basic_SyncHistoryMail";
                break;
            default:
                eventBizType = "basic_SyncMail";
                break;
        }
        EventMessage event = new EventMessage(eventBizType, accountName, 0);
        // param2 carries the folder id so listeners can tell which folder the event concerns.
        event.param2 = folderId;
        EventBus eventbus = MailFacade.getStorage();
        eventbus.dispatch(event);

        account = FrameworkDatasourceCenter.getAccountDatasource().getAccountByName(accountName);

        // An mId of -1 is treated the same as a missing account.
        if (null == account || account.mId == -1) {
            event.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            event.status = 2;
            eventbus.dispatch(event);
            CMailLogger.logError("Account do not exist for accountName---->>" + accountName);
            return true;
        }

        mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(folderId);
        if (null == mailbox) {
            event.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
            event.status = 2;
            eventbus.dispatch(event);
            CMailLogger.logError("Mailbox do not exist for folderId---->>" + folderId);
            return true;
        }

        // A mailbox whose account key differs from the resolved account is reported as
        // FolderNotFound and not synced.
        if (mailbox.mAccountKey != account.mId) {
            event.exception = AlimeiSdkException.buildSdkException(SDKError.FolderNotFound);
            event.status = 2;
            eventbus.dispatch(event);
            CMailLogger.logError("Mailbox account mismatch for folderId---->>" + folderId + ", expectedAccountId---->>" + account.mId
                    + ", actualAccountId---->>" + mailbox.mAccountKey);
            return true;
        }

        // syncType 1 ignores the stored key and restarts from "0"; other types resume from the key
        // the mailbox stored.
        syncKey = syncType == 1 ? "0" : mailbox.mSyncKey;
        folderServerId = mailbox.mServerId;
        folderServerType = FolderTypeConverter.toServerFolderType(mailbox.mType);
        mailService = AlimeiResfulApi.getMailService(accountName, false);
        syncProcessor = DatasourceManager.getConversationDatasource();

        // A null or blank stored key also falls back to "0", so startSyncKey is never null.
        if (syncKey == null || syncKey.trim().length() == 0) syncKey = "0";
        startSyncKey = syncKey;

        // Passed to every syncMailGroup call; true for history and reset syncs and for any run
        // starting from key "0".
        boolean modelFlag = syncType == 4 || syncType == 1 || "0".equals(startSyncKey);

        syncForward = true;

        // History sync walks backwards on its first page; a continuation later sets syncForward
        // back to true.
        if (syncType == 4) {
            syncForward = false;
        } else {
            syncForward = true;
        }

        if (AlimeilLogger.isEnabled())
            CMailLogger.logMailDebugPair("SyncMailsTask", "mStartSyncKey --->>" + startSyncKey + ", mCurrentSyncType: " + syncType
                    + ", mFolderServerType: " + folderServerType);

        // The callback serves every page, because onSuccess passes itself back to
        // requestSyncMails() to fetch the next one.
        requestSyncMails(new RpcCallback<SyncMailResult>() {

            private static transient IpChange $ipChange;

            @Override
            public void onPreExecute(final String api, Map headers)
                    throws IOException {
                RpcCallbackHelper.onPreExecute(this, api, headers);
            }

            @Override
            public void onPostExecute(SyncMailResult result) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1687685669")) {
                    ipChange.ipc$dispatch("-1687685669", new Object[]{this, result});
                }
            }

            @Override
            public void onSuccess(final SyncMailResult result) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1920869171")) {
                    ipChange.ipc$dispatch("-1920869171", new Object[]{this, result});
                    return;
                }

                // Sub-flow 1 (the request) succeeded; sub-flow 2 now times local storage of the
                // page.
                statisticsModel.endSubFlow("1", "Y");
                statisticsModel.startSubFlow("2");
                // The subclass hook runs before the count is added and before storage.
                onSyncResult(result);
                int itemCount = result.getCount();
                // A zero or negative count leaves syncedCount unchanged.
                if (itemCount > 0) {
                    syncedCount += itemCount;
                }

                MailGroupModel model = null;
                boolean success = true;

                // With the GrayConfig switch on, an empty page skips storage and model stays null;
                // with it off, syncMailGroup runs for every page, empty or not.
                if (GrayConfig.isOptMailSync()) {
                    if (itemCount > 0) {
                        try {
                            model = syncProcessor.syncMailGroup(account.mId, accountName, folderId, syncType
                                    == 1, syncForward, result, modelFlag, true, fromPush, 0,
                                    MailFacade.getMailApi(accountName));
                        } catch (final Throwable e) {
                            success = false;
                            // The current time is passed as the start, so elapsed time is near
                            // zero and the report uses code 2 with the stack trace rather than
                            // timeout.
                            reportResult(false, System.currentTimeMillis(), e);
                            CMailLogger.logErrorThrowable("SyncMailsTask", e);
                            AlarmUtils.sendRobotAlarm("SyncMailsTask", String.valueOf(2),
                                    StackTraceFormatter.getStackTraceString(e), null);
                            VipAlarmUtils.alarm("push SyncMail", "syncMail error", "handle " +"sync mail error", StackTraceFormatter.getStackTraceString(e));
                        }
                    }
                } else {
                    try {
                        model = syncProcessor.syncMailGroup(account.mId, accountName, folderId, syncType
                                == 1, syncForward, result, modelFlag, true, fromPush, 0,
                                MailFacade.getMailApi(accountName));
                    } catch (final Throwable e) {
                        success = false;
                        reportResult(false, System.currentTimeMillis(), e);
                        CMailLogger.logErrorThrowable("SyncMailsTask", e);
                        AlarmUtils.sendRobotAlarm("SyncMailsTask", String.valueOf(2), StackTraceFormatter.getStackTraceString(e), null);
                        VipAlarmUtils.alarm("push SyncMail", "syncMail error", "handle sync mail error", StackTraceFormatter.getStackTraceString(e));
                    }
                }

                // Step 2 is reported as success or as failure code 2. On failure the callback
                // stops here, so it requests no further page and skips the oldest-id, hook and
                // calendar steps.
                reportStatistics(success, "2", String.valueOf(2), String.valueOf(2));
                if (!success) {
                    return;
                }

                // For non-history syncs, a page that has an oldest item id updates the remembered
                // one. A page without one gets the remembered value written back, so the result
                // carries the last known oldest id from here on.
                if (syncType != 4) {
                    if (!TextUtils.isEmpty(result.getOldestItemId())) {
                        oldestItemId = result.getOldestItemId();
                    } else {
                        result.setOldestItemId(oldestItemId);
                    }
                }

                // model may be null here when the empty-page path skipped storage.
                onSyncModelReady(model);
                boolean b = false;
                // One mail carrying calendar data is enough to trigger a calendar sync, so the
                // scan stops at the first.
                if (result.getMails() != null && !result.getMails().isEmpty()) {
                    for (Mail mail : result.getMails()) {
                        if (mail != null && mail.getCalendar() != null) {
                            b = true;
                            break;
                        }
                    }
                }

                if (b && !TextUtils.isEmpty(accountName)) {
                    final CalendarApi ca = MailFacade.getCalendarApi(accountName);
                    if (null != ca) {
                        // Calendar creation and sync run on a separate NORMAL-priority runner, so
                        // this callback does not wait for them.
                        TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(new Runnable() {

                                    private static transient IpChange $ipChange;

                                    @Override
                                    public void run() {
                                        IpChange ipChange = $ipChange;
                                        if (AndroidInstantRuntime.support(ipChange, "479115841")) {
                                            ipChange.ipc$dispatch("479115841", new Object[]{this});
                                            return;
                                        }

                                        ca.createCalendarIfNotExist(accountName);
                                        ca.startSyncCalendar(false);
                                    }
                                });
                    }
                }

                // shouldContinueSync() may also advance syncKey, which the next requestSyncMails()
                // call sends.
                boolean isContinue = shouldContinueSync(result);
                if (AlimeilLogger.isEnabled())
                    CMailLogger.logVerbose("isContinue: " + isContinue + ", count: " + itemCount +  ", nextSyncKey" + result.getSyncKey() + ": newOldestItemId: " + result.getOldestItemId() + ", mCurrentSyncType: " + syncType + ", mFolderServerType: " + folderServerType);

                if (isContinue) {
                    syncForward = true;
                    // The biz type is saved before clear() so the next page's record restarts
                    // under the same prefix.
                    String reservation = statisticsModel.bizType;
                    statisticsModel.clear();
                    beginStatistics(reservation);
                    requestSyncMails(this, true);
                }
            }

            @Override
            public void onServiceException(final ServiceException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1055915676")) {
                    ipChange.ipc$dispatch("-1055915676", new Object[]{this, e});
                    return;
                }

                // Stored so that both the end of syncMails() and reportResult() see the failure.
                syncException = AlimeiSdkException.buildSdkException(e);
                String log = "SyncMailsTask " + Base64Encoder.encodeString(accountName) + " sync mails error-->" + syncException.getErrorMsg() +
                        ",syncKey:" + syncKey + ",folderServerId:" + folderServerId + ",folderServerType:" + folderServerType + ",oldesetServerId:" + oldestServerId + ",isPushSync:" + fromPush;
                EventLogger.logBizEvent("SyncMailsTask", log);
                if (AlimeilLogger.isEnabled())
                    CMailLogger.logVerbose(log);
                // The RPC result code serves as both exception id and name for the failed step 1.
                String error = String.valueOf(syncException.getRpcResultCode());
                reportStatistics(false, "1", error, error);
                int resultCode = e.getResultCode();
                // Only codes that MailUtils.isNotBlockedCode accepts raise the alarm; other codes
                // are only logged and counted.
                if (MailUtils.isNotBlockedCode(resultCode)) {
                    VipAlarmUtils.alarm("push SyncMail", String.valueOf(resultCode), "sync mail error", log);
                }
            }

            @Override
            public void onNetworkException(final NetworkException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1263154198")) {
                    ipChange.ipc$dispatch("1263154198", new Object[]{this, e});
                    return;
                }

                // Recorded the same way as a service error, so the end of syncMails() and
                // reportResult() see it.
                syncException = AlimeiSdkException.buildSdkException(e);
                if (AlimeilLogger.isEnabled())
                    CMailLogger.logMailPairError("SyncMailsTask onServiceException--->syncKey: " + syncKey + ", serverId" + folderServerId + ", serverType: " + folderServerType + ", mMessageOldesetServerId: " + oldestServerId, e);

                // Network failures are recorded against step 1 with the fixed code 1000.
                String error = String.valueOf(1000);
                reportStatistics(false, "1", error, error);
            }
        }, false);

        // Any synced item gives status 1, even if a later page failed. With none synced, a
        // recorded exception gives status 2 with the exception attached; otherwise the status is
        // 1.
        if (syncedCount > 0) {
            event.status = 1;
            eventbus.dispatch(event);
        } else {
            if (syncException != null) {
                event.status = 2;
                event.exception = syncException;
                eventbus.dispatch(event);
            } else {
                event.status = 1;
                eventbus.dispatch(event);
            }
        }

        // Paired with the commitFlag call made at the start of push syncs.
        if (fromPush) {
            MonitorFacade.commitEvent(MonitorPriority.High, "AlmSDK", "sdk.mail" +
                    ".frompushs");
        }

        return true;
    }

    /**
     * Sends one success or failure record to the monitor under the push or user flag. Success
     * holds only with no recorded exception, no throwable, and elapsed time within
     * getTaskTimeout(). A throwable gives code 2 with its stack trace; otherwise a timeout gives 1
     * "timeout", otherwise the recorded RPC code and message. Example: no errors but 65000 ms
     * elapsed exceeds 60000, so code 1 "timeout" is logged.
     */
    private void reportResult(boolean success, long start, Throwable t) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-627974430")) {
            ipChange.ipc$dispatch("-627974430", new Object[]{this, success, start, t});
            return;
        }

        final boolean timeout = (System.currentTimeMillis() - start) > getTaskTimeout();
        success = success && (syncException == null) && !timeout && (t == null);

        String flag = fromPush ? "sdk.mail.frompushs" : "sdk.mail.fromusers";

        if (success) {
            MonitorFacade.commitSuccess(MonitorPriority.High, "CMail", flag);
        } else {
            String errorMessage;
            int errorCode;

            if (t != null) {
                errorCode = 2;
                errorMessage = StackTraceFormatter.getStackTraceString(t);
            } else {
                if (timeout) {
                    errorCode = 1;
                    errorMessage = "timeout";
                } else if (syncException != null) {
                    errorCode = syncException.getRpcResultCode();
                    errorMessage = syncException.getErrorMsg();
                } else {
                    errorCode = 1;
                    errorMessage = "timeout";
                }
            }
            MonitorFacade.commitLog(MonitorPriority.High, "CMail", flag, String.valueOf(errorCode), "", errorMessage);
        }
    }

    /**
     * Either ends the step with "Y" and builds the success model, or builds a failed model naming
     * the step and exception. The model is then submitted through FullFlowUtils.
     */
    private void reportStatistics(boolean success, String stepId, String exceptionId, String exceptionName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1279397817")) {
            ipChange.ipc$dispatch("-1279397817", new Object[]{this, success, stepId,
                    exceptionId, exceptionName});
            return;
        }

        if (success) {
            statisticsModel.endSubFlow(stepId, "Y");
            statisticsModel.generalSuccessModel();
        } else {
            statisticsModel.generalFailedModel(stepId, exceptionId, exceptionName);
        }

        FullFlowUtils.startStatistics(statisticsModel);
    }

    /**
     * Sends one page request built from the task's current state, and results arrive through
     * callback. History sync (4) asks for mails older than the mailbox's stored oldest server id.
     * Every other type sends filter 0 with the current syncKey.
     */
    private void requestSyncMails(final RpcCallback<SyncMailResult> callback, boolean isPre) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-912436286")) {
            ipChange.ipc$dispatch("-912436286", new Object[]{this, callback, isPre});
            return;
        }

        // Group-sync handling is derived from folderServerType on each request.
        Boolean isGroupSyncType = FolderTypeConverter.isGroupSyncType(folderServerType);
        int variableWindowSize = windowSize;

        if (syncType == 4) {
            // Read from the mailbox on every history request and kept in oldestServerId only for
            // the error logs.
            oldestServerId = mailbox.mMessageOldesetServerId;
            mailService.syncMoreMails(folderServerId, folderServerType, oldestServerId, variableWindowSize, supportType, summarySize, isGroupSyncType, callback);
            return;
        }

        if (AlimeilLogger.isEnabled())
            CMailLogger.logVerbose("SyncMailsTask startSync filterType=0  mFolderServerId=" + folderServerId + " mFolderServerType=" + folderServerType + " mCurrentSyncKey=" + syncKey + " windowPageSize" + variableWindowSize + " supportType=" + supportType + " summarySize" + summarySize);
        mailService.syncMail(0, folderServerId, folderServerType, syncKey, variableWindowSize, supportType, summarySize, isGroupSyncType, callback);
    }

    /**
     * Times the run from before syncMails() and reports once at the end. A throwable escaping
     * syncMails() is logged and reported with code 2, and execute() then returns false. Otherwise
     * it returns true even when the server returned an error, though that error still makes
     * reportResult() report failure.
     */
    @Override
    protected boolean execute() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2057297089")) {
            return (Boolean) ipChange.ipc$dispatch("2057297089", new Object[]{this});
        }

        boolean success = false;
        Throwable throwable = null;
        long start = System.currentTimeMillis();

        try {
            success = syncMails();
        } catch (final Throwable t) {
            throwable = t;
            CMailLogger.logErrorThrowable("SyncMailsTask", t);
        }

        reportResult(success, start, throwable);

        return success;
    }

    /**
     * Overridable; the default reads the value from syncConfig. The constructor calls it, so it
     * can rely only on syncConfig being set.
     */
    protected int getSupportType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "226405528")) {
            return (Integer) ipChange.ipc$dispatch("226405528", new Object[]{this});
        }

        return syncConfig.getSupportType();
    }

    /**
     * Subclass hook, called once for each page whose processing succeeded, with the group model,
     * which can be null.
     */
    protected void onSyncModelReady(MailGroupModel model) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1216495365")) {
            ipChange.ipc$dispatch("1216495365", new Object[]{this, model});
        }
    }

    /**
     * Subclass hook, called with each successful page before its items are counted or stored.
     */
    protected void onSyncResult(SyncMailResult result) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2041242245")) {
            ipChange.ipc$dispatch("-2041242245", new Object[]{this, result});
        }
    }
}
