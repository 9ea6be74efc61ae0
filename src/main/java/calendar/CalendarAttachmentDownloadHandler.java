/*
 * Accepts start and stop requests for calendar attachment downloads and keeps one mapped
 * AttachmentDownloadTask per event-and-attachment key. dispatchDownload packs a request into a
 * Message for AlimeiDispatcher, which routes the two registered actions to handleIntent on this
 * class. A start is ignored while a task for its key is mapped; a stop cancels the task and unmaps
 * it. The most recently constructed instance is kept in a static field, so getDownloadingInfo can
 * read progress from its map.
 */
package calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;

import com.alibaba.alimei.framework.AlimeiDispatcher;
import com.alibaba.alimei.sdk.attachment.DownloadingInfo;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;

import app.account.api.IntentHandler;

import app.log3.AlimeilLogger;

import app.task.TaskRunnerFactory;

import java.util.concurrent.ConcurrentHashMap;

public class CalendarAttachmentDownloadHandler implements IntentHandler {
    static CalendarAttachmentDownloadHandler instance;
    /**
     * Called once a task has sent its request or found no event. The entry is removed without
     * cancelling, so a later start for the same key creates a new task while the first one keeps
     * running.
     */
    private AttachmentDownloadTask.DownloadListener listener = new AttachmentDownloadTask.DownloadListener() {
        @Override
        public void onDownloadStart(String accountName, CalendarAttachmentModel attachment) {
            CalendarAttachmentDownloadHandler.this.stopDownload(accountName, attachment, false);
        }
    };
    private ConcurrentHashMap<String, AttachmentDownloadTask> tasks = null;

    static {
        // Runs when the class loads and binds both actions to this class.
        AlimeiDispatcher.registerServiceIntentHandler("com.alibaba.alimei.calendar.ACTION_START_ATTACHMENT_DOWNLOAD", CalendarAttachmentDownloadHandler.class);
        AlimeiDispatcher.registerServiceIntentHandler("com.alibaba.alimei.calendar.ACTION_STOP_ATTACHMENT_DOWNLOAD", CalendarAttachmentDownloadHandler.class);
        instance = null;
    }

    public CalendarAttachmentDownloadHandler() {
        if (this.tasks == null) {
            this.tasks = new ConcurrentHashMap<>();
        }
        instance = this;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The key is the event key and the attachment id; for example, event 12 with attachment 5
     * gives "12:5".
     */
    private final String buildKey(String accountName, CalendarAttachmentModel attachment) {
        return attachment.mEventKey + ":" + attachment.getId();
    }

    public static DownloadingInfo getDownloadingInfo(Context context, String accountName, CalendarAttachmentModel attachment) {
        // Returns null when no handler exists yet, the map is empty or the key is not mapped. Once
        // onDownloadStart has unmapped a task, this also returns null even while its copy
        // continues.
        if (instance == null || attachment == null || instance.tasks == null || instance.tasks.size() == 0) {
            return null;
        }
        AttachmentDownloadTask task = instance.tasks.get(instance.buildKey(accountName, attachment));
        if (task != null) {
            return task.downloadingInfo;
        }
        return null;
    }

    /**
     * Does nothing for a null context. Any exception from building or dispatching the message is
     * only logged.
     */
    public static void dispatchDownload(Context context, boolean isStop, String accountName, CalendarAttachmentModel attachment) {
        if (context != null) {
            try {
                Message msg = Message.obtain();
                if (isStop) {
                    msg.getData().putString("action", "com.alibaba.alimei.calendar.ACTION_STOP_ATTACHMENT_DOWNLOAD");
                } else {
                    msg.getData().putString("action", "com.alibaba.alimei.calendar.ACTION_START_ATTACHMENT_DOWNLOAD");
                }
                msg.getData().putString("key_accname", accountName);
                msg.getData().putParcelable("key_attachment", attachment);
                AlimeiDispatcher.getInstance().dispatchMsg(msg);
            } catch (Exception e) {
                AlimeilLogger.logErrorTagged("AttachmentDownloadIntentHandler", "handlerAttachmentDownload exception=" + e.getMessage());
            }
        }
    }

    @Override
    public void handleIntent(Context context, String action, Intent intent) {
        String accountName = intent.getStringExtra("key_accname");
        // Requests with an empty account name, or with a missing or wrong-typed attachment, are
        // ignored.
        if (accountName != null && accountName.length() != 0) {
            Parcelable attachment = intent.getParcelableExtra("key_attachment");
            if (attachment != null && (attachment instanceof CalendarAttachmentModel)) {
                if ("com.alibaba.alimei.calendar.ACTION_START_ATTACHMENT_DOWNLOAD".equals(action)) {
                    startDownload(accountName, (CalendarAttachmentModel) attachment);
                } else {
                    stopDownload(accountName, (CalendarAttachmentModel) attachment, true);
                }
            }
        }
    }

    public void startDownload(String accountName, CalendarAttachmentModel attachment) {
        String key = buildKey(accountName, attachment);
        // The task is mapped before it is submitted, so a repeated start that arrives before
        // onDownloadStart is ignored.
        if (this.tasks.get(key) == null) {
            AttachmentDownloadTask task = new AttachmentDownloadTask(accountName, attachment);
            task.setListener(this.listener);
            this.tasks.put(key, task);
            TaskRunnerFactory.createNamed("CalendarAttachmentDownloadHandler").execute(task);
        }
    }

    /**
     * With isCancel false the task is only unmapped and keeps running; with true its cancel flag
     * is also set.
     */
    public void stopDownload(String accountName, CalendarAttachmentModel attachment, boolean isCancel) {
        String key = buildKey(accountName, attachment);
        AttachmentDownloadTask task = this.tasks.get(key);
        if (task != null) {
            if (isCancel) {
                task.cancel();
            }
            this.tasks.remove(key);
        }
    }
}
