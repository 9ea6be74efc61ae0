/*
 * A retrying background task that loads the full HTML body, and optionally the attachments, of
 * recent mails not yet loaded, one mail at a time. execute checks the auto-download setting and
 * the network and looks up the account. It then queries unloaded messages within the sync window
 * from folders of types 0 and 1. For each message it calls downloadMailDetail and then blocks on
 * the task's own monitor for up to two minutes. The body callback either finishes at once or
 * starts a background attachment run that counts download events. Both paths end in
 * onDownloadSuccess or onDownloadFailed, which mark mDetailDone for the matching mail id and
 * notify the waiting thread. Subclasses supply the MailApi and the per-attachment download.
 */
package mail.download;

import android.text.TextUtils;
import android.text.format.DateUtils;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.task.TaskRunnerFactory;
import app.util6.EmailDataFormat;
import app.log3.NetworkUtils2;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only the account name is persisted: mTaskContext is what serializeTaskContext writes and
 * unserializeTaskContext restores, and execute copies its name into accountName before using it.
 */
public abstract class AbsDownloadMailDetailTask
        extends AutoTryTask {
    /**
     * Runtime hook checked at the top of each method; when a replacement is registered for the
     * method's key, it runs instead of the body.
     */
    private static transient IpChange $ipChange;
    /**
     * Null until execute copies it from mTaskContext; getMailApi in subclasses and the attachment
     * downloads read it after that.
     */
    protected String accountName;
    /**
     * The query in execute fetches just these columns for each candidate message.
     */
    private static final String[] MESSAGE_COLUMNS = {"_id", "syncServerId", "accountKey", "subject", "flagLoaded", "timeStamp"};

    /**
     * The task's persisted state, written to and read from JSON with Gson.
     */
    public static class TaskContext {
        private static transient IpChange $ipChange;

        public String accountName;

        /**
         * Only this class calls the constructor directly; unserializeTaskContext gets its
         * instances from Gson.
         */
        private TaskContext() {}

        public void setAccountName(String accountName) {
            IpChange _ipChange = $ipChange;
            boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-778938492");
            if (_isFetch) {
                _ipChange.ipc$dispatch("-778938492", new Object[]{this, accountName});
                return;
            }
            this.accountName = accountName;
        }
    }

    /**
     * Stores the name in the task context only; accountName and accountModel stay unset until
     * execute runs.
     */
    public AbsDownloadMailDetailTask(String accountName) {
        mTaskContext = new TaskContext();
        mTaskContext.setAccountName(accountName);
    }

    /**
     * Decides from the auto-download setting and the network whether detail downloads may run now.
     * The never-download value wins first, then a missing connection blocks, then Wi-Fi allows,
     * and only on a non-Wi-Fi connection does the Wi-Fi-only value block. Example: value 0 on
     * mobile data returns false; any value other than 0 or 2 on mobile data returns true.
     */
    private boolean isAutoDownloadAllowed() {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-2032415202");
        if (_isFetch) {
            return ((Boolean) _ipChange.ipc$dispatch("-2032415202", new Object[]{this})).booleanValue();
        }
        // 2 means never download, 0 means download on Wi-Fi only
        int autoDownloadValue = DatasourceManager.getTagDatasource().queryAutoDownloadMailDetailStatus(null);
        // Progress is logged through the error-tagged logger, as are the other progress messages
        // in this class.
        CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", StringConcat.concat("autoDownload for mail detail setting autoDownload: ", String.valueOf(autoDownloadValue)));
        if (2 == autoDownloadValue) {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "setting is never download");
            return false;
        }
        if (!NetworkUtils2.isNetworkConnected(MailFacade.getContext())) {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "network is not available");
            return false;
        }

        if (NetworkUtils2.isWifiConnected(MailFacade.getContext())) {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "current network is wifi");
            return true;
        }
        if (autoDownloadValue == 0) {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "setting is only wifi, but current network is not wifi");
            return false;
        }
        return true;
    }

    /**
     * Queues a background run that downloads the mail's attachments and calls
     * onDownloadSuccess(mailId) once they are all accounted for. It returns at once, so the
     * calling callback does not wait.
     */
    private void downloadAttachments(final long accountId, final long mailId) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "417885381");
        if (_isFetch) {
            _ipChange.ipc$dispatch("417885381", new Object[]{this, Long.valueOf(accountId), Long.valueOf(mailId)});
            return;
        }
        Runnable attachmentDownloadTaskX = new Runnable() {
            private static transient IpChange $ipChange;

            // total is the size of the list including null entries, while pendingIds holds ids of
            // non-null attachments only. run counts null entries as done directly, so both kinds
            // reach total.
            private int total = 0;
            private int doneCount = 0;
            // Also serves as the lock for every change to doneCount and every call to
            // checkAllDone, since events may arrive on a thread other than run's.
            private final Set<Object> pendingIds = new HashSet<Object>();

            // Registered in run before any download starts, so the completion events of those
            // downloads reach it.
            private EventListener listener = new EventListener() {
                private static transient IpChange $ipChange;

                @Override
                public void onEvent(EventMessage eventMessage) {
                    IpChange _ipChange = $ipChange;
                    boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "2069012328");
                    if (_isFetch) {
                        _ipChange.ipc$dispatch("2069012328",
                                new Object[]{this, eventMessage});
                        return;
                    }
                    if (!"basic_AttachmentDownload".equals(eventMessage.action)) {
                        return;
                    }
                    // Status 1 is logged as success and 2 as failure; both count as done, and any
                    // other status is ignored.
                    switch (eventMessage.status) {
                        case 1: 
                        case 2: 
                            // Only events for this mail's pending attachments are counted, each
                            // once; data that is not an AttachmentModel is ignored.
                            if (eventMessage.data instanceof AttachmentModel) {
                                AttachmentModel attachments = (AttachmentModel) eventMessage.data;
                                synchronized (pendingIds) {
                                    if (!pendingIds.remove(attachments.attachmentId)) {
                                        return;
                                    }
                                    doneCount++;
                                    if (eventMessage.status == 1) {
                                        CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", StringConcat.concat("download resource attachment success attachmentId: ", attachments.attachmentId));
                                    } else {
                                        CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", StringConcat.concat("download resource attachment fail, attachmentId: ", attachments.attachmentId));
                                    }
                                    checkAllDone();
                                }
                            }
                    }
                }
            };

            // Finishes the batch when doneCount equals total: reports success for the mail,
            // unregisters the listener and returns true. Callers hold the pendingIds lock.
            private boolean checkAllDone() {
                IpChange _ipChange = $ipChange;
                boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "1597190570");
                if (_isFetch) {
                    return ((Boolean) _ipChange.ipc$dispatch("1597190570", new Object[]{this})).booleanValue();
                }
                if (this.doneCount == this.total) {
                    AbsDownloadMailDetailTask.this.onDownloadSuccess(mailId);
                    // After this, events for other mails no longer reach this run.
                    MailFacade.getStorage().unregisterEventListener(this.listener);
                    CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "download attachment finished");
                    CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "--------------end download mail detail-----------");
                    return true;
                }
                return false;
            }

            @Override
            public void run() {
                IpChange _ipChange = $ipChange;
                boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-217585661");
                if (_isFetch) {
                    _ipChange.ipc$dispatch("-217585661", new Object[]{this});
                    return;
                }
                // Queries the mail's attachments with flag 1. A null or empty result finishes the
                // mail at once, without registering the listener.
                List<AttachmentModel> attachments = DatasourceManager.getAttachmentDatasource().queryAttachments(accountId, mailId, 1);
                boolean notNeedDownloadAttachment =
                        (attachments == null) || (attachments.isEmpty());
                if (notNeedDownloadAttachment) {
                    AbsDownloadMailDetailTask.this.onDownloadSuccess(mailId);
                    CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "--------------end download mail detail-----------");
                    return;
                }
                // total and pendingIds are filled before the listener is registered, so every
                // counted event is checked against the full total.
                this.total = attachments.size();
                synchronized (pendingIds) {
                    for (AttachmentModel attachment : attachments) {
                        if (attachment != null) {
                            pendingIds.add(attachment.attachmentId);
                        }
                    }
                }
                CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", StringConcat.concat("need download attachment size: ", String.valueOf(this.total)));
                MailFacade.getStorage().registerEventListener(this.listener, "basic_AttachmentDownload");

                // Attachments missing on disk go to downloadAttachment, and their completion comes
                // back as events. Example: three attachments with one already on disk give total
                // 3, one immediate count here and two counts from events.
                for (AttachmentModel attachment : attachments) {
                    boolean needDownload = (attachment != null) && (!AttachmentFileUtils2.isAttachmentExists(
                            attachment));
                    if (needDownload) {
                        AbsDownloadMailDetailTask.this.downloadAttachment(AbsDownloadMailDetailTask.this.accountName,
                                attachment);
                    } else {
                        if (attachment == null) {
                            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "attachment is null, continue");
                        } else {
                            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", StringConcat.concat(
                                    "attachment id: ", attachment.attachmentId + " has been download"));
                        }
                        // Null attachments and files already on disk count as done at once, unless
                        // an event already counted them; if that completes the set, the loop stops.
                        synchronized (pendingIds) {
                            if ((attachment != null) && !pendingIds.remove(attachment.attachmentId)) {
                                continue;
                            }
                            this.doneCount++;
                            if (checkAllDone()) {
                                break;
                            }
                        }
                    }
                }
            }
        };
        TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(attachmentDownloadTaskX);
    }

    /**
     * Starts loading the message's HTML body and returns 0 once the request is made, or -1 without
     * a request when getMailApi returns null. The outcome arrives later through the callback, not
     * in the return value.
     */
    protected int downloadMailDetail(final Message message) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-1008103007");
        if (_isFetch) {
            return ((Integer) _ipChange.ipc$dispatch("-1008103007", new Object[]{this, message})).intValue();
        }
        int ret = 0;
        Callback2<String> callback = new Callback2<String>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(String content) {
                IpChange _ipChange = $ipChange;
                boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-1842966701");
                if (_isFetch) {
                    _ipChange.ipc$dispatch("-1842966701",
                            new Object[]{this, content});
                    return;
                }
                // When the session enables attachment downloads, success is reported only after
                // the attachment run; otherwise it is reported here.
                if ((MailFacade.getSession() != null) && (MailFacade.getSession().isAttachmentDownloadEnabled())) {
                    // Uses the accountModel that execute loaded, so this callback depends on
                    // execute having set it.
                    AbsDownloadMailDetailTask.this.downloadAttachments(AbsDownloadMailDetailTask.this.accountModel.getId(), message.mId);
                } else {
                    AbsDownloadMailDetailTask.this.onDownloadSuccess(message.mId);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange _ipChange = $ipChange;
                boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-899901328");
                if (_isFetch) {
                    _ipChange.ipc$dispatch("-899901328",
                            new Object[]{this, exception});
                    return;
                }
                // Passes both ids: the local id ends the wait, and the server id marks the load as
                // failed.
                AbsDownloadMailDetailTask.this.onDownloadFailed(message.mId, message.mServerId);
            }
        };
        MailApi mailApi = getMailApi();
        if (mailApi != null) {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask",
                    StringConcat.concat("download mail detail for serverId: ",
                                    message.mServerId,
                                    ", accountName: ",
                                    Base64Encoder.encodeString(this.accountName),
                                    ", subject: ",
                                    message.mSubject
                    )
            );
            // The account name goes into the log through Base64Encoder.encodeString; the server id
            // and subject are logged as they are.
            mailApi.loadMailHtmlBodyFromServer(message.mServerId, callback);
        } else {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "download mail detail fail for mailApi is null");
            ret = -1;
        }
        return ret;
    }

    /**
     * Supplies the API for this.accountName; a null return makes downloadMailDetail skip the
     * message with -1.
     */
    protected abstract MailApi getMailApi();

    /**
     * Marks the detail load as failed in the conversation datasource, then wakes the thread
     * waiting in execute.
     */
    protected void onDownloadFailed(long mailId, String serverId) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-1653194203");
        if (_isFetch) {
            _ipChange.ipc$dispatch("-1653194203", new Object[]{this, Long.valueOf(mailId), serverId});
            return;
        }
        DatasourceManager.getConversationDatasource().onMailDetailLoadFailed(getAccountId(),
                serverId);
        synchronized (this) {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "download mail detail fail, notify");
            // A late answer for an earlier message does not end the wait for the current one.
            if (mailId == mDetailMailId) {
                mDetailDone = true;
            }
            // notify runs even for a stale mail id; the waiting loop then rechecks mDetailDone and
            // goes on waiting for the rest of its two minutes.
            notify();
        }
    }

    /**
     * Same handshake as onDownloadFailed but without touching the datasource; called from the body
     * callback or from the attachment run.
     */
    protected void onDownloadSuccess(long mailId) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-857270130");
        if (_isFetch) {
            _ipChange.ipc$dispatch("-857270130", new Object[]{this, Long.valueOf(mailId)});
            return;
        }
        synchronized (this) {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "download mail detail success, notify");
            if (mailId == mDetailMailId) {
                mDetailDone = true;
            }
            notify();
        }
    }

    @Override
    protected boolean execute() {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-1445782193");
        if (_isFetch) {
            return ((Boolean) _ipChange.ipc$dispatch("-1445782193", new Object[]{this})).booleanValue();
        }
        boolean allowed = isAutoDownloadAllowed();
        if (!allowed) {
            return true;
        }
        boolean isExecuted = false;

        // Copies the name from the task context, which unserializeTaskContext may have restored
        // instead of the constructor setting it.
        this.accountName = this.mTaskContext.accountName;


        // This second network check returns false on any non-Wi-Fi connection, even when the
        // setting let isAutoDownloadAllowed pass on mobile data.
        boolean wifi = NetworkUtils2.isWifiConnected(MailFacade.getContext());
        boolean needDownloadFlowGreaterThanWifi = !wifi;
        if (needDownloadFlowGreaterThanWifi) {
            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "not wifi, so do not download");
            return false;
        }
        // Queried even when accountName is empty; a missing name and a missing account both fall
        // through to the failure log at the end.
        this.accountModel = FrameworkFacade.getDataStore().queryAccount(this.accountName);

        if (!TextUtils.isEmpty(this.accountName)) {
            if (this.accountModel != null) {
                setAccountId(this.accountModel.getId());
                long accountId = this.accountModel.getId();

                List<Long> folderIds = null;
                // The sync window in days: 3 unless a session supplies its own value.
                int days = 3;
                if (MailFacade.getSession() != null) {
                    days = MailFacade.getSession().getSyncDays();
                }
                // Mailboxes of types 0 and 1 for the account; null entries are skipped when their
                // ids are collected.
                List<Mailbox> folderList = DatasourceManager.getFolderDatasource().queryMailboxesByTypes(accountId, 0, 1);
                if ((folderList != null) && (folderList.size() > 0)) {
                    folderIds = new ArrayList<Long>(folderList.size());
                    for (Mailbox folder : folderList) {
                        if (folder != null) {
                            folderIds.add(Long.valueOf(folder.mId));
                        }
                    }
                }
                CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "download mail detail folder size: " + ((folderIds == null) ? 0 : folderIds.size()));
                // Example: days = 3 gives 3 * 86,400,000 = 259,200,000 ms before now. The long
                // constant keeps the multiplication in long.
                long minDate = System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS;
                Select query = new Select(Message.class, "EmailProvider.db", "Message");
                query.addColumns(MESSAGE_COLUMNS);
                query.where("accountKey=?", new Object[]{Long.valueOf(accountId)});
                // With no matching folders the mailbox filter is left out, so messages from any
                // folder of the account qualify.
                if ((folderIds != null) && (!folderIds.isEmpty())) {
                    query.andInList("mailboxKey", folderIds);
                }
                // Keeps only messages inside the window that have no meeting info and are not yet
                // loaded, newest first.
                query.and("timeStamp>=?", new Object[]{Long.valueOf(minDate)});
                query.and("meetingInfo ISNULL");
                query.and("flagLoaded=?", new Object[]{Integer.valueOf(0)});
                query.orderBy("timeStamp DESC ");

                List<Message> list = query.execute();
                boolean needDownload = (list != null) && (!list.isEmpty());
                if (needDownload) {
                    CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "begin to download mail detail, size: " + list.size());
                    for (Message messageAbstract : list) {
                        // The setting and network are checked again before each message, so a
                        // change in the middle of the batch stops the loop with true.
                        if (!isAutoDownloadAllowed()) {
                            return true;
                        }
                        // A cancelled task returns true at once; otherwise null messages and
                        // cloud-mail keys are skipped.
                        if (!isCancel()) {
                            boolean isCloudSpace = (messageAbstract == null) || (EmailDataFormat.isCloudMailKey(messageAbstract.mServerId));
                            if (!isCloudSpace) {
                                CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "--------------begin download mail detail-----------");
                                // mDetailMailId and mDetailDone are reset under the lock before
                                // the request, so a callback that fires before the wait starts
                                // still leaves mDetailDone true.
                                synchronized (this) {
                                    mDetailMailId = messageAbstract.mId;
                                    mDetailDone = false;
                                }
                                boolean success = downloadMailDetail(messageAbstract) != -1;
                                if (success) {
                                    synchronized (this) {
                                        try {
                                            CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "downloading mail detail wait");
                                            // wait until the download callback notifies, at most two minutes
                                            long deadline = System.currentTimeMillis() + 120000L;
                                            long remaining = 120000L;
                                            // Looping on mDetailDone sends a notify for another
                                            // mail, or a spurious wakeup, back to waiting with the
                                            // time left. Example: a stale notify after 30 s leaves
                                            // remaining near 90,000 ms.
                                            while (!mDetailDone && remaining > 0) {
                                                wait(remaining);
                                                remaining = deadline - System.currentTimeMillis();
                                            }
                                        } catch (InterruptedException e) {
                                            // After an interrupt the stack trace is printed and
                                            // the loop moves on to the next message.
                                            e.printStackTrace();
                                        }
                                        // Set once a wait ends, whether by completion, timeout or
                                        // interrupt; it only decides the closing log line.
                                        isExecuted = true;
                                    }
                                }
                            }
                            continue;
                        }
                        return true;
                    }
                    if (!isExecuted) {
                        CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "has no mail to download, so return");
                    }
                    boolean rt = true;
                    return rt;
                }
                CMailLogger.logErrorTagged("AbsDownloadMailDetailTask", "no mail need to download detail");
                boolean rt = true;
                return rt;
            }
        }
        CMailLogger.logErrorTagged("AbsDownloadMailDetailTask",
                "download mail detail task fail for mAccountName: " + this.accountName + ", mUserAccountModel: " + this.accountModel);

        boolean rt = true;
        return rt;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "2006290552");
        if (_isFetch) {
            return (AutoTryTaskPolicy.AutoTryHandler) _ipChange.ipc$dispatch("2006290552", new Object[]{this});
        }
        return null;
    }

    @Override
    public int getMaxTry() {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-1282630074");
        if (_isFetch) {
            return ((Integer) _ipChange.ipc$dispatch("-1282630074", new Object[]{this})).intValue();
        }
        return 10;
    }

    protected abstract void downloadAttachment(String accountName, AttachmentModel attachment);

    /**
     * Loaded in execute and read by the body callback for its account id.
     */
    private UserAccountModel accountModel;

    /**
     * Read and written only while holding this task's monitor, as is mDetailMailId.
     */
    private boolean mDetailDone;

    /**
     * Starts at -1, before execute selects a message.
     */
    private long mDetailMailId = -1L;

    @Override
    public String serializeTaskContext() {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "779965024");
        if (_isFetch) {
            return (String) _ipChange.ipc$dispatch("779965024", new Object[]{this});
        }
        Gson gson = new Gson();
        return gson.toJson(this.mTaskContext);
    }

    @Override
    public void unserializeTaskContext(String serializedContent) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-1745060783");
        if (_isFetch) {
            _ipChange.ipc$dispatch("-1745060783", new Object[]{this, serializedContent});
            return;
        }
        this.mTaskContext = GsonTools.getGsonInstance().fromJson(serializedContent, TaskContext.class);
    }

    private TaskContext mTaskContext;
}
