/*
 * Starts, tracks and cancels attachment downloads, keeping one running task per attachment in a
 * concurrent map keyed by a string built from the attachment. The static block registers a start
 * action and a stop action with AlimeiDispatcher for this class; callers post either one through
 * sendDownloadIntent, and handleIntent turns it into startDownload or cancelDownload. A task's
 * entry is dropped when its listener reports completion or when a stop request cancels it. The
 * static getDownloadingInfo and getDownloadedFile let callers poll progress or find the finished
 * file. Most methods first ask AndroidInstantRuntime.support about their id and, if it returns
 * true, pass the call to $ipChange.ipc$dispatch instead of running their own body.
 */
package com.alibaba.alimei.sdk.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.AlimeiDispatcher;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import app.mail.api.DatasourceManager;
import app.debug.MailLogUtils;
import app.account.api.IntentHandler;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.account4.MailFacade;
import app.task.TaskRunnerFactory;
import app.util4.Md5Utils;

public class AttachmentDownloadHandler implements IntentHandler {

    private static transient IpChange $ipChange;
    /**
     * Set to the most recently constructed handler. The static getDownloadingInfo reads tasks
     * through it, so it returns null until a handler exists.
     */
    static AttachmentDownloadHandler instance;
    /**
     * Fires when a task finishes and drops its map entry without cancelling it. The taskKey is
     * passed in the account-name position, which works because buildTaskKey never reads that
     * argument.
     */
    private AttachmentDownloader.DownloadListener downloadListener = new AttachmentDownloader.DownloadListener() {

        private static transient IpChange $ipChange;

        @Override
        public void onAttachmentDownloaded(String taskKey, AttachmentModel attachment) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-565635183")) {
                ipChange.ipc$dispatch("-565635183", new Object[]{this, taskKey, attachment});
                return;
            }
            AttachmentDownloadHandler.this.cancelDownload(taskKey, attachment, false);
        }
    };
    /**
     * Maps a key from buildTaskKey to its running downloader. An entry lives from startDownload
     * until cancelDownload removes it, and while it is present a second start for the same
     * attachment does nothing.
     */
    private ConcurrentHashMap<String, AttachmentDownloader> downloadingTasks = null;

    static {
        AlimeiDispatcher.registerServiceIntentHandler("com.alibaba.alimei.ACTION_START_ATTACHMENT_DOWNLOAD", AttachmentDownloadHandler.class);
        AlimeiDispatcher.registerServiceIntentHandler("com.alibaba.alimei.ACTION_STOP_ATTACHMENT_DOWNLOAD", AttachmentDownloadHandler.class);
        instance = null;
    }

    public AttachmentDownloadHandler() {
        if (this.downloadingTasks == null) {
            this.downloadingTasks = new ConcurrentHashMap<>();
        }
        instance = this;
    }

    @Override
    public boolean isEnabled() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1524594090")) {
            return ((Boolean) ipChange.ipc$dispatch("-1524594090", new Object[]{this})).booleanValue();
        }
        return false;
    }

    /**
     * Builds the map key from the attachment alone; accountName is ignored. A mail attachment with
     * accountId 7 and id 42 gives "7:42", and the same ids on a calendar attachment give
     * "7-cal:42", so the two kinds never share a key.
     */
    private final String buildTaskKey(String accountName, AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-180794581")) {
            return (String) ipChange.ipc$dispatch("-180794581", new Object[]{this, accountName, attachment});
        } else if (AttachmentFileUtils2.isSearchAttachment(attachment)) {
            // Search attachments are keyed by their parent item instead of a local id
            return attachment.accountId + ":s:" + Md5Utils.md5String(attachment.parentItemServerId) + ":" + attachment.attachmentId;
        } else {
            StringBuilder taskKey = new StringBuilder();
            taskKey.append(attachment.accountId);
            if ("calendar".equals(attachment.bizType)) {
                taskKey.append("-cal");
            }
            taskKey.append(":").append(attachment.id);
            return taskKey.toString();
        }
    }

    /**
     * Returns the running task's downloadingInfo field. It returns null when no handler has been
     * built, the attachment is null, the map is empty or no task has this attachment's key.
     * context is not read.
     */
    public static DownloadingInfo getDownloadingInfo(Context context, String accountName, AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1587861911")) {
            return (DownloadingInfo) ipChange.ipc$dispatch("-1587861911", new Object[]{context, accountName, attachment});
        }
        AttachmentDownloadHandler handler = instance;
        if (!(handler == null || attachment == null || handler.downloadingTasks == null || handler.downloadingTasks.size() == 0)) {
            AttachmentDownloader downloader = handler.downloadingTasks.get(handler.buildTaskKey(accountName, attachment));
            if (downloader != null) {
                return downloader.downloadingInfo;
            }
        }
        return null;
    }

    public static File getDownloadedFile(Context context, AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-809829897")) {
            return (File) ipChange.ipc$dispatch("-809829897", new Object[]{context, attachment});
        } else if (attachment == null) {
            return null;
        } else {
            try {
                // Resolution order: a non-empty contentUri wins; otherwise a search attachment
                // uses its search URI; otherwise the datasource path for the account, message and
                // attachment ids is used.
                String contentUriString = TextUtils.isEmpty(attachment.contentUri) ? AttachmentFileUtils2.isSearchAttachment(attachment) ? AttachmentFileUtils2.getSearchAttachmentUri(attachment.accountId, attachment.parentItemServerId, attachment.attachmentId).toString() : DatasourceManager.getAttachmentDatasource().getAttachmentPath(attachment.accountId, attachment.messageId, attachment.id) : attachment.contentUri;
                if (TextUtils.isEmpty(contentUriString)) {
                    return null;
                }
                // Uri.parse also accepts a plain path. If getPath() yields null, new File throws
                // NullPointerException, which the catch below turns into a null result.
                File file = new File(Uri.parse(contentUriString).getPath());
                // Only an existing regular file counts as downloaded; a directory or a missing
                // path gives null.
                if (file.exists() && file.isFile()) {
                    return file;
                }
                return null;
            } catch (Throwable t) {
                CMailLogger.logErrorThrowable("getDownloadAttachmentFile error-->>", t);
                return null;
            }
        }
    }

    /**
     * Posts a start or stop request as a Message whose bundle keys match the extras handleIntent
     * reads. context is only null-checked, and a null context drops the request silently.
     */
    public static void sendDownloadIntent(Context context, boolean isStopDownLoad, String accountName, String itemServerId, AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-464038888")) {
            ipChange.ipc$dispatch("-464038888", new Object[]{context, Boolean.valueOf(isStopDownLoad), accountName, itemServerId, attachment});
        } else if (context != null) {
            try {
                Message msg = Message.obtain();
                if (isStopDownLoad) {
                    msg.getData().putString("action", "com.alibaba.alimei.ACTION_STOP_ATTACHMENT_DOWNLOAD");
                } else {
                    msg.getData().putString("action", "com.alibaba.alimei.ACTION_START_ATTACHMENT_DOWNLOAD");
                }
                msg.getData().putString("key_accname", accountName);
                msg.getData().putParcelable("key_attachment", attachment);
                msg.getData().putString("key_server_id", itemServerId);
                AlimeiDispatcher.getInstance().dispatchMsg(msg);
            } catch (Exception e) {
                MailLogUtils.logMail("AttachmentDownloadIntentHandler", StringConcat.concat("handlerAttachmentDownload exception=", e.getMessage()));
            }
        }
    }

    @Override
    public void handleIntent(Context context, String action, Intent intent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "907956599")) {
            ipChange.ipc$dispatch("907956599", new Object[]{this, context, action, intent});
            return;
        }
        // A missing or empty account name aborts the request with a logged error.
        String accountName = intent.getStringExtra("key_accname");
        if (accountName == null || accountName.length() == 0) {
            CMailLogger.logError(StringConcat.concat("download attachment fail for accountName: ", accountName));
            return;
        }
        Parcelable extra = intent.getParcelableExtra("key_attachment");
        String itemServerId = intent.getStringExtra("key_server_id");
        // A missing extra, or one that is not an AttachmentModel, is ignored without logging.
        if (!(extra == null || !(extra instanceof AttachmentModel))) {
            AttachmentModel attachment = (AttachmentModel) extra;
            if ("com.alibaba.alimei.ACTION_START_ATTACHMENT_DOWNLOAD".equals(action)) {
                startDownload(accountName, itemServerId, attachment);
            } else {
                // Any action other than start is treated as a stop and forces the task to cancel.
                cancelDownload(accountName, attachment, true);
            }
        }
    }

    /**
     * Does nothing if a task with this attachment's key is already in the map, so repeated start
     * requests don't spawn duplicate downloads.
     */
    public void startDownload(String accountName, String itemServerId, AttachmentModel attachment) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1639374943")) {
            ipChange.ipc$dispatch("1639374943", new Object[]{this, accountName, itemServerId, attachment});
            return;
        }
        String taskKey = buildTaskKey(accountName, attachment);
        AttachmentDownloader downloader = this.downloadingTasks.get(taskKey);
        if (downloader == null) {
            // bizType must be non-null here. Mail uses the encrypted task only when the session
            // has encryption on and end-to-end encryption is enabled for the account. Any bizType
            // other than mail or calendar leaves downloader null, and nothing starts.
            if (attachment.bizType.equals("mail")) {
                if (MailFacade.getSession().isEncryptEnabled() && CustomFeatureConfigHelper.isEnd2EndEncryptEnable(accountName)) {
                    downloader = new EncryptedDownloadTask(accountName, itemServerId, attachment);
                } else {
                    downloader = new AttachmentDownloader(accountName, itemServerId, attachment);
                }
            } else if (attachment.bizType.equals("calendar")) {
                downloader = new AttachmentContentUriUploader(accountName, attachment);
            }
            if (downloader != null) {
                // The listener and map entry are set before execute, so a download that finishes
                // immediately still finds its entry to remove.
                downloader.setListener(this.downloadListener);
                this.downloadingTasks.put(taskKey, downloader);
                // Runs the task on a NORMAL-priority runner, so startDownload returns before the
                // download completes.
                TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(downloader);
            }
        }
    }

    /**
     * With forceCancel true (a stop request), the downloader is told to cancel before its entry is
     * removed; with false (the completion listener), only the entry is removed. An unknown key is
     * a no-op.
     */
    public void cancelDownload(String accountName, AttachmentModel attachment, boolean forceCancel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "453459147")) {
            ipChange.ipc$dispatch("453459147", new Object[]{this, accountName, attachment, Boolean.valueOf(forceCancel)});
            return;
        }
        String taskKey = buildTaskKey(accountName, attachment);
        AttachmentDownloader downloader = this.downloadingTasks.get(taskKey);
        if (downloader != null) {
            if (forceCancel) {
                downloader.cancel();
            }
            this.downloadingTasks.remove(taskKey);
        }
    }
}
