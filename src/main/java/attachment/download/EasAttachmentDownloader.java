/*
 * Runs one EAS attachment download as a task. run resolves a target file URI under the account's
 * database directory and looks up the owning message's server id. If either is missing it posts an
 * error event at once; otherwise it posts a start event and hands the download to the EAS mail
 * service with a progress callback. The callback and the end of run both notify the listener,
 * which the manager uses to unregister the task. The event message and event bus are created in
 * run and shared with the callback, so the callback is built only after them.
 */
package attachment.download;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcSyncBoolProgressCallback;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import app.event.EventBus;
import app.event.EventMessage;
import app.account.api.FrameworkFacade;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.util6.GrayConfig;

public class EasAttachmentDownloader implements Runnable {


    protected final String accountKey;


    /**
     * Created lazily in run after task and queue exist, because onResult reads both.
     */
    private EasRpcSyncBoolProgressCallback progressCallback = null;


    /**
     * Set by cancel and not reset in this class; the next callback result then posts ERROR instead
     * of progress.
     */
    private boolean cancelled = false;
    private final AttachmentModel attachment;
    /**
     * Filled only as a side effect of queryMessage; stays null when no matching message row
     * exists.
     */
    private String serverId;
    private EventBus queue;
    private Uri downloadUri;
    private EventMessage task;

    public interface DownloadListener {
        void onFinished(String aKey, AttachmentModel attachment);
    }

    private DownloadListener listener = null;


    public EasAttachmentDownloader(String accountKey, AttachmentModel attachment) {
        this.attachment = attachment;
        this.accountKey = accountKey;
    }

    /**
     * Matches the row by messageId and accountId; a null result leaves serverId null, which run
     * treats as failure.
     */
    private Message queryMessage() {
        Select select = new Select(Message.class, "EmailProvider.db", "Message");

        select.where(new StringBuilder("_id=?")
                .toString(), new Object[]{attachment.messageId});

        select.and("accountKey=?", new Object[]{attachment.accountId});

        Message message = (Message) select.executeSingle();
        if (message != null) {
            serverId = message.mServerId;
        }

        return message;
    }


    public synchronized void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // The appended segment is built by StringUtils.getAppendString from the attachment id, "_"
        // and the name, with each '/' in the name turned into '_'; a null name is passed as null.
        if (downloadUri == null) {
            Uri uri = AttachmentFileUtils2.getDbDirUri(
                    String.valueOf(attachment.accountId));
            if (uri != null) {
                downloadUri = uri
                        .buildUpon()
                        .appendPath(
                                StringUtils.getAppendString(
                                        String.valueOf(attachment.id),
                                        "_", attachment.name == null ? null
                                                : attachment.name.replace('/', '_')))
                        .build();
            }
        }


        // A cancel() issued before run starts stays in effect.
        task = new EventMessage("basic_AttachmentDownload", accountKey, 0);
        task.data = attachment;
        if (queue == null) {
            queue = FrameworkFacade.getSyncPolicy();
        }

        if (null != downloadUri) {
            CMailLogger.logInfoTagged("EasAttachmentDownloader", StringConcat.concat("startDownload mail attachmentId: ", attachment.attachmentId));
        }

        queryMessage();

        // Without a target path or server id nothing can be requested, so the task unregisters and
        // posts status 2 without calling the mail service.
        if (downloadUri == null || TextUtils.isEmpty(getServerId())) {
            if (listener != null) {
                listener.onFinished(accountKey, attachment);
            }
            task.status = 2;
            queue.dispatch(task);
            return;
        }
        String attachmentId = attachment.attachmentId;
        long size = attachment.size;
        if (progressCallback == null) {
            progressCallback = createProgressCallback();
        }
        // This first dispatch carries the status 0 set at construction, announcing the start
        // before the service call.
        queue.dispatch(task);
        String downloadUriPath = downloadUri.getPath();
        // A gray flag chooses between two service entry points that take identical arguments.
        if (GrayConfig.isFixEasDownloadAttachmentActionV2()) {
            AliEasSDK.getMailService(accountKey, false).downloadAttachmentV2(
                    attachmentId,
                    downloadUriPath,
                    size, progressCallback);
        } else {
            AliEasSDK.getMailService(accountKey, false).downloadAttachment(
                    attachmentId,
                    downloadUriPath,
                    size, progressCallback);
        }
        // Called after the service call returns even if the callback already reported finish; the
        // manager's removals make the repeat harmless.
        if (listener != null) {
            listener.onFinished(accountKey, attachment);
        }


    }

    protected String getServerId() {
        return serverId;
    }

    protected EasRpcSyncBoolProgressCallback createProgressCallback() {
        return new EasRpcSyncBoolProgressCallback() {

            @Override
            public Object onResult(Object param, boolean success,
                                   long errorCode, long allSize, long downloadSize,
                                   String remainTime) {
                // Cancellation and failure end alike: unregister, post ERROR and return null.
                if (cancelled || !success) {
                    if (listener != null) {
                        listener.onFinished(accountKey, attachment);
                    }
                    task.status = EventMessage.ERROR;
                    queue.dispatch(task);
                    return null;
                }

                // OK when errorCode is anything but -1 or downloadSize equals 100: errorCode -1
                // with downloadSize 40 gives HTTP_STREAM, with 100 gives OK. On this path the task
                // is returned, not dispatched.
                if (errorCode != -1 || downloadSize == 100) {
                    task.status = EventMessage.OK;
                } else {
                    task.status = EventMessage.HTTP_STREAM;
                }

                return task;
            }
        };

    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }


}
