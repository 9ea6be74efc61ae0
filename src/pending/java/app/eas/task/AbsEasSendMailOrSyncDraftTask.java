/*
 * Sends a locally stored mail, or syncs it as a draft, through the EAS mail service as a retryable
 * task whose persisted state is a small JSON context: account name, local message id, extra
 * content and a client id. execute() loads the message and checks it before any send: it must
 * still exist, must sit in the mailbox expected for the mode, and must not have exceeded its retry
 * count. It then calls doExecuteSingle(), which gathers attachments, builds the EasMail and send
 * options in buildEasMail(), and calls sendMail with a shared callback. The callback writes the
 * status code, error code and exception into fields that execute() reads right after the call.
 * Results go out as event bus posts, monitor commits and full-flow statistics.
 */
package app.eas.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasMail;
import com.alibaba.alimei.eas.jni.EasMailCalendar;
import com.alibaba.alimei.eas.jni.EasRpcSyncStringCallback;
import com.alibaba.alimei.eas.jni.EasSendMailMode;
import com.alibaba.alimei.eas.jni.EasSendMailOptions;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.FullFlowUtils;
import com.alibaba.alimei.restfulapi.tracker.fullstatistics.model.AlimeiFullFlowUnifyStatisticsModel;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.account4.MailFacade;
import app.debug.AlarmUtils;
import app.debug.MonitorFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;
import app.model2.EasAddress;
import app.model2.EasAttachment;
import app.util6.EmailDataFormat;
import app.util6.FolderTypeConverter;
import app.util6.MailUtils;
import mail.datasource.MessageDatasource;
import mail.provider.MailDataConverter;

/**
 * Subclasses supply the mode through isSyncMailDraft(), plus the event type, the business type and
 * the try count after which only Wi-Fi is allowed. Instance fields carry state between execute(),
 * the builder and the callback, so one task object should run one send at a time.
 */
public abstract class AbsEasSendMailOrSyncDraftTask extends AutoTryTask {
    /**
     * Checked at the top of each method. When AndroidInstantRuntime.support reports the method's
     * key, the call goes to ipc$dispatch with the same arguments, and the method's own body below
     * is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * The only state that survives serialization. All other fields are rebuilt on each run.
     */
    protected TaskContext taskContext;

    /**
     * Cached on first use by getSendMailbox(). It is only read for its id when updating the stored
     * mail after a 200 result.
     */
    private Mailbox sendMailbox;
    /**
     * Filled from the draft-mode mailbox lookup in execute(), or lazily in doExecuteSingle(). Once
     * set it is never replaced.
     */
    private Mailbox draftMailbox;
    private List<Attachment> attachments;
    private List<Attachment> resourceAttachments;
    private Message sourceMessage;
    /**
     * Built by buildEasMail() and passed to sendMail. It is reset to null at the start of each
     * build, so a build that throws never reuses the previous options.
     */
    private EasSendMailOptions sendMailOptions;
    private String sourceFolderServerId;
    private MessageSync messageSync;
    private MailSnippetModel snippet;
    /**
     * Collects timing for sub-flows "1" (attachment query) and "2" (build and send) and the
     * overall success or failure. It is handed to FullFlowUtils at the end of execute().
     */
    private AlimeiFullFlowUnifyStatisticsModel statisticsModel = new AlimeiFullFlowUnifyStatisticsModel();
    /**
     * Created once and reused across attempts. Its finish method writes the result fields below.
     */
    private EasRpcSyncStringCallback syncCallback = null;
    /**
     * -1 means no result has arrived yet. execute() resets it before each attempt and treats only
     * 200 as success.
     */
    private int currentSyncCode = -1;
    /**
     * Set by the callback from a Long payload, otherwise -1. When not -1 it is appended to the
     * failure message.
     */
    private int errorCode = -1;
    /**
     * The shown code only ever sets this to 0. It is still reported as the snippet status, the
     * stored send status and the monitor failure code.
     */
    private int sendStatus = 0;
    /**
     * Either the exception handed to the callback, or one built in execute() from the result code
     * when the callback gave none.
     */
    private AlimeiSdkException lastException = null;
    private boolean interrupted = false;
    /**
     * Reset together with totalSize and uploadProgress before each attempt that has attachments.
     */
    private long uploadedSize = 0;
    private long totalSize = 0;
    private int uploadProgress = -1;

    protected abstract String getBizType();

    protected abstract int getMaxNonwifiTry();

    protected abstract boolean isSyncMailDraft();

    protected abstract String getEventType();

    /**
     * Fixed at 120000 unless the hook above takes over.
     */
    @Override
    protected long getTaskTimeout() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "511952884")) {
            return ((Long) ipChange.ipc$dispatch("511952884", new Object[]{this})).longValue();
        }
        return 120000;
    }

    /**
     * A fresh random clientId is drawn here. It is stored in the serialized context, so later
     * retries of the same task send the same clientId in the send options.
     */
    public AbsEasSendMailOrSyncDraftTask(String accountName, long accountId, long localMessageId, String extraContent) {
        super(accountId);
        this.taskContext = new TaskContext();
        TaskContext context = this.taskContext;
        context.accountName = accountName;
        context.messageId = localMessageId;
        context.extraContent = extraContent;
        context.clientId = UUID.randomUUID().toString();
    }

    /**
     * Gson writes only TaskContext, so none of the cached mailboxes, attachments or results
     * survive a restart.
     */
    @Override
    public final String serializeTaskContext() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "156592612")) {
            return (String) ipChange.ipc$dispatch("156592612", new Object[]{this});
        }
        return GsonTools.getGsonInstance().toJson(this.taskContext);
    }

    /**
     * Restores the context written by serializeTaskContext(). It repairs a missing context or
     * clientId and may narrow the allowed network.
     */
    @Override
    public final void unserializeTaskContext(String data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1193998771")) {
            ipChange.ipc$dispatch("-1193998771", new Object[]{this, data});
            return;
        }
        this.taskContext = GsonTools.getGsonInstance().fromJson(data, TaskContext.class);
        TaskContext context = this.taskContext;
        // A null result from Gson, for example on empty input, falls back to an empty context with
        // messageId 0.
        if (context == null) {
            context = new TaskContext();
        }
        this.taskContext = context;
        // A context saved without a clientId gets a new one. It is flagged as changed so that the
        // new id is persisted and stays stable for later tries.
        if (TextUtils.isEmpty(this.taskContext.clientId)) {
            this.taskContext.clientId = UUID.randomUUID().toString();
            setContextChanged(true);
        }
        // Once the stored try count reaches the subclass limit, later tries are restricted to
        // Wi-Fi. For example, with a limit of 3, the fourth and later tries switch to Wi-Fi only.
        if (getCurrentTryCount() >= getMaxNonwifiTry()) {
            setContextChanged(true);
            setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.Wifi);
        }
    }

    /**
     * Looks the mailbox up once per task object and caches it. If the lookup returns null it is
     * retried on the next call, because the null check repeats.
     */
    private Mailbox getSendMailbox() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1810318411")) {
            return (Mailbox) ipChange.ipc$dispatch("-1810318411", new Object[]{this});
        }
        if (this.sendMailbox == null) {
            this.sendMailbox = DatasourceManager.getFolderDatasource().queryMailboxByRole(getAccountId(), 5);
        }
        return this.sendMailbox;
    }

    /**
     * Reports a failure found while building the mail, before any send happens. It posts an error
     * event carrying the snippet and a ServiceException, records the same error as lastException,
     * and commits a monitor failure. Callers then throw, so execute() never reaches its own final
     * event.
     */
    private void handleSendMailErrorStatus(int code, String errorMsg) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "949908380")) {
            EventMessage event = new EventMessage(getEventType(), this.taskContext.accountName, 2);
            event.status = 2;
            event.messageId = this.taskContext.messageId;
            event.data = errorMsg;
            MailSnippetModel mailSnippetModel = this.snippet;
            // this.snippet is set in execute() before doExecuteSingle() runs, so it is non-null
            // whenever buildEasMail() reaches this path from execute().
            mailSnippetModel.statusCode = FolderTypeConverter.toSnippetStatus(code);
            event.snippet = this.snippet;
            event.exception = AlimeiSdkException.buildSdkException(new ServiceException(code, errorMsg));
            MailFacade.getEventBus().post(event);
            // currentSyncCode is still -1 here, because execute() resets it before each attempt,
            // so doMointer() commits a failure with this message.
            this.lastException = AlimeiSdkException.buildSdkException(new ServiceException(code, errorMsg));
            doMointer();
            return;
        }
        ipChange.ipc$dispatch("949908380", new Object[]{this, Integer.valueOf(code), errorMsg});
    }

    /**
     * Returns true both on success and on the three skip cases: deleted message, wrong mailbox,
     * and retry count exceeded. Only a send that ends without status 200 returns false. An
     * IllegalStateException from buildEasMail() propagates out of this method without ending the
     * monitor.
     */
    @Override
    protected boolean execute() {
        IpChange ipChange = $ipChange;
        boolean success = true;
        if (AndroidInstantRuntime.support(ipChange, "-1096911917")) {
            return ((Boolean) ipChange.ipc$dispatch("-1096911917", new Object[]{this})).booleanValue();
        }
        this.statisticsModel.startStatistics(getBizType(), "4.5.10");
        this.statisticsModel.reservation = getBizType();
        MonitorPriority monitorPriority = MonitorPriority.High;
        String monitorPoint = "sdk.mail.sendmails";
        // Draft syncs are monitored at low priority under the draft point. Sends use high priority
        // under the send point. doMointer() chooses the same points by the same test.
        if (isSyncMailDraft()) {
            monitorPriority = MonitorPriority.Low;
            monitorPoint = "sdk.mail.saveDrafts";
        }
        MonitorFacade.startMonitor(monitorPriority, "AlmSDK", monitorPoint);
        MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
        Message message = conversationDatasource.queryMessageById(getAccountId(), this.taskContext.messageId);
        FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
        // The local message is gone. Its sync record is closed as done, the monitor is cancelled,
        // and no event is posted.
        if (message == null) {
            conversationDatasource.updateMessageSync(true, conversationDatasource.queryMessageSync(getAccountId(), this.taskContext.messageId), true);
            EventLogger.error("AbsEasSendMailOrSyncDraftTaskV3", this.taskContext.accountName + " message has been deleted localId: " + this.taskContext.messageId);
            CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", "sync mail or draft info-->>" + this.messageSync);
            MonitorFacade.cancelMonitor(monitorPriority, "AlmSDK", monitorPoint);
            return true;
        }
        // The mailbox role queried depends on the mode: 3 for draft sync, 4 for send. The
        // draft-mode result is also cached as draftMailbox.
        Mailbox queryMailboxByRole = isSyncMailDraft() ? folderDatasource.queryMailboxByRole(getAccountId(), 3) : folderDatasource.queryMailboxByRole(getAccountId(), 4);
        if (isSyncMailDraft() && this.draftMailbox == null) {
            this.draftMailbox = queryMailboxByRole;
        }
        // Skips the work when the role mailbox is missing or the message has moved out of it. In
        // that case the send or sync is not attempted at all.
        if (queryMailboxByRole == null || queryMailboxByRole.mId != message.mMailboxKey) {
            MonitorFacade.cancelMonitor(monitorPriority, "AlmSDK", monitorPoint);
            CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", "sendMail fail sourceMailbox is null or sourceMailbox id not equal message mailboxKey");
            return true;
        }
        EventMessage event = new EventMessage(getEventType(), this.taskContext.accountName, 2);
        event.status = 2;
        event.messageId = this.taskContext.messageId;
        this.snippet = MessageDatasource.toSnippetModel(message);
        MailSnippetModel mailSnippetModel = this.snippet;
        event.snippet = mailSnippetModel;
        // Kept in a field because buildEasMail() reads its extenddata as a fallback source server
        // id.
        this.messageSync = conversationDatasource.queryMessageSync(getAccountId(), this.taskContext.messageId);
        MessageSync messageSync = this.messageSync;
        // A sync count strictly above getMaxTry() ends the task without sending. For example, with
        // a max of 5, a count of 6 stops here, while a count of 5 still sends.
        if (messageSync != null && messageSync.synccount > getMaxTry()) {
            EventLogger.error("AbsEasSendMailOrSyncDraftTaskV3", this.taskContext.accountName + " has arrived max try time for message " + this.taskContext.messageId);
            MonitorFacade.cancelMonitor(monitorPriority, "AlmSDK", monitorPoint);
            CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", this.taskContext.accountName + " has arrived max try time for message " + this.taskContext.messageId);
            return true;
        }
        CMailLogger.log("sync mail or draft info-->>" + this.messageSync);
        EventBus eventBus = MailFacade.getEventBus();
        Context appContext = AlimeiResfulApi.getAppContext();
        File cacheDir = appContext.getCacheDir();
        // The first post announces the start with status 0. The same event object is reused for
        // the final post with status 1 or 2.
        event.status = 0;
        eventBus.post(event);
        // The snippet is shared by reference with the event just posted, so this and later
        // statusCode changes show up on that object.
        mailSnippetModel.statusCode = 1;
        int syncCount = 0;
        // With the bound of 1 the body runs once. After a non-200 attempt syncCount becomes 1 and
        // the loop exits, and after a 200 attempt the break leaves syncCount at 0.
        while (syncCount < 1) {
            this.currentSyncCode = -1;
            this.lastException = null;
            this.interrupted = false;
            doExecuteSingle(appContext, cacheDir, message);
            // The result fields are read immediately after doExecuteSingle() returns, so this
            // depends on the callback having run by then. If it has not, currentSyncCode is still
            // -1 and the attempt counts as failed.
            if (this.currentSyncCode != 200) {
                syncCount++;
                continue;
            }
            // On success the stored mail is updated with the send mailbox id, or -1 when there is
            // none, and with the attachment lists that buildEasMail() split.
            MailTableEntry sendMailbox = getSendMailbox();
            long sendMailboxId = sendMailbox == null ? -1L : sendMailbox.mId;
            conversationDatasource.updateMailAfterSync(isSyncMailDraft(), getAccountId(), this.taskContext.accountName, sendMailboxId, message.mId, this.attachments, this.resourceAttachments, new SingleMailUpdateResult());
            break;
        }
        // The statistics transferSize field receives the current try count, not a byte size.
        this.statisticsModel.transferSize = getCurrentTryCount();
        int resultCode = this.currentSyncCode;
        // Success: event.data carries the message's timingSend, and the sync record is closed as
        // done.
        if (resultCode == 200) {
            event.status = 1;
            event.data = message.timingSend;
            conversationDatasource.updateMessageSync(true, this.messageSync, true);
            this.statisticsModel.endSubFlow("2", "Y");
            this.statisticsModel.generalSuccessModel();
        } else {
            // No exception came from the callback, so one is built from the result code. For
            // example, code 500 with errorCode 7 gives " Result code is 500 and errorCode is 7".
            // With errorCode -1 it gives only " Result code is 500".
            if (this.lastException == null) {
                String errorMsg = " Result code is " + this.currentSyncCode;
                if (this.errorCode != -1) {
                    errorMsg = errorMsg + " and errorCode is " + this.errorCode;
                    // Result code 1202 with a known errorCode additionally posts a separate
                    // "SendMail1202ErrorCode" event carrying that errorCode.
                    if (this.currentSyncCode == 1202) {
                        EventMessage errorEvent = new EventMessage("SendMail1202ErrorCode", this.taskContext.accountName, 2);
                        errorEvent.status = 2;
                        errorEvent.errorCode = this.errorCode;
                        errorEvent.messageId = this.taskContext.messageId;
                        MailSnippetModel errorSnippet = this.snippet;
                        errorSnippet.statusCode = FolderTypeConverter.toSnippetStatus(this.sendStatus);
                        errorEvent.snippet = this.snippet;
                        eventBus.post(errorEvent);
                    }
                }
                this.lastException = AlimeiSdkException.buildSdkException(new ServiceException(resultCode, errorMsg));
            }
            // Network errors are recorded with a false flag, and every other failure with true.
            boolean needRetry = !this.lastException.isNetworkError();
            conversationDatasource.updateMessageSync(false, this.messageSync, needRetry);
            event.status = 2;
            AlimeiSdkException alimeiSdkException = this.lastException;
            event.exception = alimeiSdkException;
            // Only failures that are not network errors and have a callback errorCode are written
            // to the error log.
            if (needRetry && this.errorCode != -1) {
                EventLogger.error("AbsEasSendMailOrSyncDraftTaskV3", alimeiSdkException.getErrorMsg());
            }
            this.statisticsModel.generalFailedModel("2", String.valueOf(this.errorCode), String.valueOf(this.lastException.getRpcResultCode()));
            success = false;
        }
        FullFlowUtils.startStatistics(this.statisticsModel);
        // Only real sends persist the send status on the message. Draft syncs skip this and the
        // summary log.
        if (!isSyncMailDraft()) {
            conversationDatasource.updateSendStatus(message.mAccountKey, message.mId, message.mMailboxKey, this.sendStatus, null);
            CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", StringConcat.concat("isSyncMailDraft: ", String.valueOf(isSyncMailDraft()), ", messageId: ", String.valueOf(this.taskContext.messageId), ", syncCount: ", String.valueOf(syncCount), ", mCurrentSyncCode: ", String.valueOf(this.currentSyncCode)));
        }
        // The final post carries status 1 or 2 and the snippet status derived from sendStatus.
        this.snippet.statusCode = FolderTypeConverter.toSnippetStatus(this.sendStatus);
        eventBus.post(event);
        MonitorFacade.endMonitor(monitorPriority, "AlmSDK", monitorPoint);
        doMointer();
        return success;
    }

    /**
     * Serialized as JSON by serializeTaskContext(). The static $ipChange field is transient and
     * static, so it is not written.
     */
    public static class TaskContext {
        private static transient IpChange $ipChange;
        public String accountName;
        public long messageId;
        public String extraContent;
        /**
         * Also passed as options.clientId on every send.
         */
        public String clientId;
    }

    /**
     * Commits one monitor result per run: success when the last code is 200, otherwise failure. A
     * failure carries sendStatus, the account name, and the exception message, with empty strings
     * standing in for a missing context or exception.
     */
    private void doMointer() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1518910421")) {
            String monitorPoint = isSyncMailDraft() ? "sdk.mail.saveDrafts" : "sdk.mail.sendmails";
            if (200 == this.currentSyncCode) {
                MonitorFacade.commitSuccess(MonitorPriority.High, "CMail", monitorPoint, "");
                return;
            }
            AlimeiSdkException exception = this.lastException;
            String errorMsg = exception != null ? exception.getErrorMsg() : "";
            TaskContext context = this.taskContext;
            MonitorFacade.commitFail(MonitorPriority.High, "CMail", monitorPoint, String.valueOf(this.sendStatus), context != null ? context.accountName : "", errorMsg);
            return;
        }
        ipChange.ipc$dispatch("1518910421", new Object[]{this});
    }

    /**
     * Runs one send or draft sync attempt and returns without waiting on anything itself. Its
     * outcome reaches execute() only through the fields the callback sets, and its boolean result
     * is always true and unused.
     */
    private boolean doExecuteSingle(Context context, File file, Message message) {
        List<Attachment> attachmentList;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1996890221")) {
            return ((Boolean) ipChange.ipc$dispatch("1996890221", new Object[]{this, context, file, message})).booleanValue();
        }
        // Cleared before every attempt so a value from an earlier try does not leak into this one.
        this.sendStatus = 0;
        long accountId = getAccountId();
        this.statisticsModel.startSubFlow("1");
        // Attachments are queried only when the message flags an attachment or a resource
        // attachment. Otherwise buildEasMail() gets null and sends empty attachment lists.
        if (message.mFlagAttachment || message.hasResourceAttach) {
            this.uploadedSize = 0L;
            this.totalSize = 0L;
            this.uploadProgress = -1;
            attachmentList = DatasourceManager.getAttachmentDatasource().queryAttachments(accountId, message.mId);
        } else {
            attachmentList = null;
        }
        this.statisticsModel.endSubFlow("1", "Y");
        this.statisticsModel.startSubFlow("2");
        // Must run before sendMail: it also builds sendMailOptions, and it may throw
        // IllegalStateException for a reply or forward without a usable source.
        EasMail easMail = buildEasMail(accountId, message, attachmentList);
        // Created lazily so the same callback instance serves every attempt of this task.
        initSyncMailUpdateCallback();
        new ArrayList(1);
        if (isSyncMailDraft()) {
            if (this.draftMailbox == null) {
                this.draftMailbox = DatasourceManager.getFolderDatasource().queryMailboxByRole(getAccountId(), 3);
            }
            CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", "sync draft--->" + message.mId);
        } else {
            CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", "send mail--->" + message.mId + ", action: " + easMail.getAction());
        }
        // The mail service is looked up by account name on each attempt, with the options and
        // callback prepared just above.
        AliEasSDK.getMailService(this.taskContext.accountName, false).sendMail(easMail, this.sendMailOptions, this.syncCallback);
        return true;
    }

    private void initSyncMailUpdateCallback() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "602580022")) {
            ipChange.ipc$dispatch("602580022", new Object[]{this});
        } else if (this.syncCallback == null) {
            // stores the result of the last send or draft sync for execute()
            this.syncCallback = new EasRpcSyncStringCallback() {
                private transient IpChange $ipChange;

                @Override
                public void finish(String taskId, Object callbackData, AlimeiSdkException exp, int statusCode) {
                    // Only a Long payload becomes the error code, narrowed to int. For example,
                    // Long 42 gives 42, while null or an Integer gives -1.
                    AbsEasSendMailOrSyncDraftTask.this.errorCode = (int) ((callbackData == null || !(callbackData instanceof Long)) ? -1L : ((Long) callbackData).longValue());
                    AbsEasSendMailOrSyncDraftTask.this.currentSyncCode = statusCode;
                    AbsEasSendMailOrSyncDraftTask.this.sendStatus = 0;
                    AbsEasSendMailOrSyncDraftTask.this.lastException = exp;
                    AbsEasSendMailOrSyncDraftTask.this.interrupted = false;
                }
            };
        }
    }

    /**
     * Converts the stored message into an EasMail and, as a side effect, sets sendMailOptions,
     * sourceMessage, sourceFolderServerId and the two attachment lists. It may report an error and
     * throw when a reply or forward lacks its source.
     */
    private EasMail buildEasMail(long accountId, Message message, List<Attachment> atts) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1649050178")) {
            return (EasMail) ipChange.ipc$dispatch("-1649050178", new Object[]{this, Long.valueOf(accountId), message, atts});
        }
        // Clears the outputs of a previous attempt so that they cannot carry over if this build
        // throws.
        this.sendMailOptions = null;
        this.sourceFolderServerId = null;
        EasMail easMail = new EasMail();
        // A server id is copied only when it is not a local one, so an unsent local mail goes out
        // without one.
        if (!EmailDataFormat.isLocalServerId(message.mServerId)) {
            easMail.serverId = message.mServerId;
        }
        easMail.from = MailDataConverter.toEasAddress(EmailDataFormat.parseAddress(message.mFrom));
        EasAddress easAddress = easMail.from;
        // A sender with no display name gets one from MailUtils, based on the address and its
        // default name.
        if (easAddress != null && TextUtils.isEmpty(easAddress.name)) {
            EasAddress fromAddress = easMail.from;
            fromAddress.name = MailUtils.getDisplayName(fromAddress.address, fromAddress.getDefaultName());
        }
        easMail.cc = (ArrayList) MailDataConverter.toEasAddressList(EmailDataFormat.parseAddressList(message.mCc));
        easMail.bcc = (ArrayList) MailDataConverter.toEasAddressList(EmailDataFormat.parseAddressList(message.mBcc));
        easMail.to = (ArrayList) MailDataConverter.toEasAddressList(EmailDataFormat.parseAddressList(message.mTo));
        easMail.replyTo = (ArrayList) MailDataConverter.toEasAddressList(EmailDataFormat.parseAddressList(message.mReplyTo));
        easMail.subject = message.mSubject;
        easMail.timeStamp = message.mTimeStamp;
        easMail.importance = MailDataConverter.toEasImportance(message.priority);
        MailDataService conversationDatasource = DatasourceManager.getConversationDatasource();
        Body body = conversationDatasource.queryBody(accountId, message.mId);
        String content = null;
        // HTML content wins. Plain text is converted to HTML, and a missing or empty body leaves
        // content null, which yields an empty body before any quote.
        if (body != null) {
            if (!TextUtils.isEmpty(body.mHtmlContent)) {
                content = body.mHtmlContent;
            } else if (!TextUtils.isEmpty(body.mTextContent)) {
                content = EmailDataFormat.textToHtml(body.mTextContent);
            }
            CMailLogger.debug("AbsEasSendMailOrSyncDraftTaskV3", StringConcat.concat("saveOrSend mail body des: ", body.getBodySizeDesc()));
        } else {
            CMailLogger.debug("AbsEasSendMailOrSyncDraftTaskV3", StringConcat.concat("saveOrSend mail body size is zero!!!"));
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            sb.append(content);
        }
        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
        Message sourceMessage = mailDataService.querySourceMessage(accountId, message.mId);
        this.sourceMessage = sourceMessage;
        ArrayList arrayList = new ArrayList();
        ArrayList resourceList = new ArrayList();
        // Attachments of type 1 go to the resource list and all others to the regular list. The
        // stored Attachment objects are kept in matching fields for the update after success.
        if (atts != null && atts.size() > 0) {
            this.attachments = new ArrayList();
            this.resourceAttachments = new ArrayList();
            for (Attachment attachment : atts) {
                EasAttachment easAttachment = toEasAttachment(attachment);
                if (attachment.attachmentType == 1) {
                    resourceList.add(easAttachment);
                    this.resourceAttachments.add(attachment);
                } else {
                    arrayList.add(easAttachment);
                    this.attachments.add(attachment);
                }
            }
        }
        easMail.attachments = arrayList;
        easMail.resourceAttachments = resourceList;
        // Flag bits from the message: bit 1 marks reply and bit 2 marks forward. A set 131072 bit
        // turns quoting off.
        boolean isReply = (message.mFlags & 1) != 0;
        boolean isForward = (message.mFlags & 2) != 0;
        boolean forceForward = (message.mFlags & 2097152) != 0;
        boolean includeQuote = (message.mFlags & 131072) == 0;
        // this flag turns the mail into a forward, never a reply
        if (forceForward) {
            isForward = true;
            isReply = false;
        }
        // Forwarding a source that has meeting info copies its calendar. The mail is flagged as a
        // meeting only when the calendar has a positive start time, and the organizer then comes
        // from the source's sender.
        if (isForward && sourceMessage != null && !TextUtils.isEmpty(sourceMessage.mMeetingInfo)) {
            easMail.calendar = MailDataConverter.toEasCalendar(sourceMessage.mMeetingInfo);
            EasMailCalendar easMailCalendar = easMail.calendar;
            if (easMailCalendar != null && easMailCalendar.startTime > 0) {
                easMail.isMeeting = true;
                AddressModel addressModel = EmailDataFormat.toAddressModel(sourceMessage.mFrom);
                if (addressModel != null && !TextUtils.isEmpty(addressModel.address)) {
                    easMail.calendar.organizer = new EasAddress(addressModel.alias, addressModel.address);
                }
            }
        }
        // The sync record's extra data is used below as a fallback server id for the source item.
        String extendData = this.messageSync != null ? this.messageSync.extenddata : null;
        long bodySourceKey = body != null ? body.mSourceKey : -1L;
        CMailLogger.debug("AbsEasSendMailOrSyncDraftTaskV3", StringConcat.concat("query sourceMsg for msgId: ", String.valueOf(message.mId), ", message sourceKey: ", String.valueOf(message.sourceId), ", body sourceKey: ", String.valueOf(bodySourceKey), ", isSaveDraft: ", String.valueOf(isSyncMailDraft()), "\uff0c srcServerId: ", extendData));
        CMailLogger.debug("AbsEasSendMailOrSyncDraftTaskV3", "sourceMsg: " + sourceMessage);
        // Validation applies only to replies and forwards, and in two steps it depends on quoting
        // being on.
        if (isReply || isForward) {
            String valueOf = String.valueOf(isSyncMailDraft());
            if (includeQuote && (sourceMessage == null || TextUtils.isEmpty(sourceMessage.mServerId))) {
                String queryFailMsg = StringConcat.concat("reply or forward queryMailSourceMessage fail, quote may be dimiss");
                CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", StringUtils.getAppendString("reply or forward queryMailSourceMessage fail, quote may be dimiss, newMail info:"));
                AlarmUtils.alarm("sendMail", "sendMail error", queryFailMsg, null);
                // Retry lookup by the message's sourceId. This applies only when that id is
                // positive and the message still has a local server id.
                if (message.sourceId > 0 && !TextUtils.isEmpty(message.mServerId) && EmailDataFormat.isLocalServerId(message.mServerId)) {
                    sourceMessage = mailDataService.queryMessageById(accountId, message.sourceId);
                    this.sourceMessage = sourceMessage;
                    CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", "queryMessageById through message sourceId, sourceMsg: " + sourceMessage);
                }
            }
            // Quoting needs a source with either its own server id or the extra-data fallback.
            // Without both, it reports code 23 and throws.
            if (includeQuote && (sourceMessage == null || (TextUtils.isEmpty(sourceMessage.mServerId) && TextUtils.isEmpty(extendData)))) {
                boolean sourceMissing = sourceMessage == null;
                String errorMsg = StringConcat.concat("forward or reply mail, include quote, but sourceMsg is null, message sourceKey: ", String.valueOf(message.sourceId), ", body sourceKey: ", String.valueOf(bodySourceKey), ", isSaveDraft: ", valueOf, "sourceMsg: ", String.valueOf(sourceMissing), ", newMail: ", easMail.toString());
                CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", errorMsg);
                AlarmUtils.alarm("sendMail", "sendMail error", errorMsg, null);
                handleSendMailErrorStatus(23, "send mail(reply or forward) has quote, but sourceMsg is null, so throw Exception");
                throw new IllegalStateException("send mail(reply or forward) has quote, but sourceMsg is null, so throw Exception");
            }
            if (isReply) {
                easMail.isReply = true;
            }
            if (isForward) {
                easMail.isForward = true;
            }
        }
        // A source with a server id also supplies the folder server id, via its mailbox. When only
        // extra data exists, a placeholder source holding that id is used instead.
        if (sourceMessage != null && !TextUtils.isEmpty(sourceMessage.mServerId)) {
            easMail.sourceServerId = sourceMessage.mServerId;
            Mailbox queryMailbox = DatasourceManager.getFolderDatasource().queryMailbox(sourceMessage.mMailboxKey);
            if (queryMailbox != null) {
                this.sourceFolderServerId = queryMailbox.mServerId;
            }
        } else if ((isReply || isForward) && !TextUtils.isEmpty(extendData)) {
            sourceMessage = new Message();
            sourceMessage.mServerId = extendData;
        }
        // A calendar id overrides the source server id set above, unless the block below sets it
        // again.
        if (!TextUtils.isEmpty(message.mCalendarId)) {
            easMail.sourceServerId = message.mCalendarId;
        }
        // Whether or not quoting is on, a source with a server id ends up as both sourceServerId
        // and serverId.
        if (includeQuote) {
            if (sourceMessage != null && !TextUtils.isEmpty(sourceMessage.mServerId)) {
                easMail.sourceServerId = sourceMessage.mServerId;
                easMail.serverId = easMail.sourceServerId;
            }
        } else if (sourceMessage != null && !TextUtils.isEmpty(sourceMessage.mServerId)) {
            easMail.sourceServerId = sourceMessage.mServerId;
            easMail.serverId = easMail.sourceServerId;
        }
        // The MIME is replaced only for a sent reply or forward without quoting. For example,
        // sending a reply with bit 131072 set gives true, while a draft sync gives false.
        boolean replaceMime = !isSyncMailDraft() && (isReply || isForward) && !includeQuote;
        EasSendMailOptions options = new EasSendMailOptions();
        options.clientId = this.taskContext.clientId;
        options.mode = EasSendMailMode.NORMAL;
        options.sourceItemId = "";
        options.sourceFolderId = "";
        options.replaceMime = false;
        // A reply or forward needs both the source item's server id and its folder's server id.
        // Missing either one reports code 23 and throws before any options are stored.
        if (isReply || isForward) {
            if (sourceMessage == null || TextUtils.isEmpty(sourceMessage.mServerId) || TextUtils.isEmpty(this.sourceFolderServerId)) {
                String errorMsg = StringConcat.concat("reply or forward requires source item and folder for sendMailV2, messageId: ", String.valueOf(message.mId), ", sourceId: ", String.valueOf(message.sourceId), ", hasSourceMessage: ", String.valueOf(sourceMessage != null), ", hasSourceFolder: ", String.valueOf(!TextUtils.isEmpty(this.sourceFolderServerId)), ", includeQuotedText: ", String.valueOf(includeQuote), ", replaceMime: ", String.valueOf(replaceMime));
                CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", errorMsg);
                AlarmUtils.alarm("sendMail", "sendMail error", errorMsg, null);
                handleSendMailErrorStatus(23, "send mail(reply or forward) has no valid source for sendMailV2");
                throw new IllegalStateException("reply or forward has no valid source for sendMailV2");
            }
            // Reply takes precedence. With flags 1 and 2 both set, the mode is SMART_REPLY,
            // although easMail is marked both reply and forward.
            options.mode = isReply ? EasSendMailMode.SMART_REPLY : EasSendMailMode.SMART_FORWARD;
            options.sourceItemId = sourceMessage.mServerId;
            options.sourceFolderId = this.sourceFolderServerId;
            options.replaceMime = replaceMime;
        }
        this.sendMailOptions = options;
        // The quote built from the source is appended after the new content. With a null content,
        // the body is the quote alone.
        if (includeQuote && sourceMessage != null) {
            String quote = EmailDataFormat.buildQuoteContent(sourceMessage, null);
            if (!TextUtils.isEmpty(quote)) {
                sb.append(quote);
            }
        }
        easMail.body = sb.toString();
        CMailLogger.info("AbsEasSendMailOrSyncDraftTaskV3", StringConcat.concat("isSaveDraft: ", String.valueOf(isSyncMailDraft())));
        return easMail;
    }

    /**
     * Maps a stored attachment to the EAS form, turning every missing string into "".
     */
    private static final EasAttachment toEasAttachment(Attachment att) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1389173169")) {
            return (EasAttachment) ipChange.ipc$dispatch("-1389173169", new Object[]{att});
        }
        EasAttachment easAttachment = new EasAttachment();
        easAttachment.fileName = nullToEmpty(att.mFileName);
        // An empty stored MIME type falls back to one derived from the file name.
        easAttachment.mimeType = nullToEmpty(TextUtils.isEmpty(att.mMimeType) ? EmailDataFormat.getMimeType(att.mFileName) : att.mMimeType);
        easAttachment.contentId = nullToEmpty(att.mContentId);
        easAttachment.attachmentId = nullToEmpty(att.mAttachmentId);
        easAttachment.size = att.mSize;
        String contentUri = att.mContentUri;
        easAttachment.path = nullToEmpty(contentUri == null ? null : Uri.parse(contentUri).getPath());
        return easAttachment;
    }

    /**
     * Turns null into "" and returns any other string unchanged.
     */
    private static String nullToEmpty(String value) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "48857382")) {
            return (String) ipChange.ipc$dispatch("48857382", new Object[]{value});
        }
        return value == null ? "" : value;
    }
}
