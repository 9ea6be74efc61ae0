/*
 * Keeps one download coordinator per account key and runs attachment downloads as tasks on a
 * normal-priority task runner. download reports a null attachment as a status 2 event and passes
 * anything else to startDownload. startDownload uses the per-message V2 downloader when a gray
 * flag is on and the attachment is not a res attachment, and the per-attachment downloader
 * otherwise. Each task is put in a concurrent map before it runs and is skipped if its key is
 * already there. The shared listener removes it from both maps when the task reports it finished,
 * so a later request for the same key starts a fresh task.
 */
package attachment.download;

import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.event.EventMessage;
import app.account4.MailFacade;
import app.task.TaskRunnerFactory;
import app.util6.GrayConfig;

public class AttachmentDownloadManager {

    /**
     * Entries are added by getInstance and are not removed in this class, so each manager lives as
     * long as the map.
     */
    private static final Map<String, AttachmentDownloadManager> instances = new ConcurrentHashMap<>();


    /**
     * Running V1 downloaders keyed by account id, an optional "-cal" suffix and attachment id (see
     * buildAttachmentKey).
     */
    private ConcurrentHashMap<String, EasAttachmentDownloader> downloaders = null;
    /**
     * Running V2 downloaders keyed the same way but by message id, so all attachments of one
     * message share one entry.
     */
    private ConcurrentHashMap<String, EasAttachmentDownloaderV2> downloadersV2 = null;
    /**
     * Downloaders call this on every end path, sometimes more than once per task; both removals do
     * nothing for an absent key, so repeats are harmless. Passing false unregisters the V1
     * downloader without cancelling it.
     */
    private EasAttachmentDownloader.DownloadListener listener = new EasAttachmentDownloader.DownloadListener() {
        @Override
        public void onFinished(String aKey, AttachmentModel attachment) {
            cancelDownload(aKey, attachment, false);
            downloadersV2.remove(buildMessageKey(aKey, attachment));
        }
    };

    private AttachmentDownloadManager(String accountKey) {
        this.accountKey = accountKey;
        // The fields start as null, so both maps are created on every construction.
        if (downloaders == null) {
            downloaders = new ConcurrentHashMap<>();
        }
        if (downloadersV2 == null) {
            downloadersV2 = new ConcurrentHashMap<>();
        }
    }

    private String accountKey;

    /**
     * A downloader already registered under the key makes this a no-op, so repeating a request
     * while its download runs starts nothing new.
     */
    private void startDownload(String accountKey, AttachmentModel attachment) {
        if (GrayConfig.isOptEasDownloadAttachmentV2() && !attachment.isResAttach()) {
            String key2 = buildMessageKey(accountKey, attachment);
            EasAttachmentDownloaderV2 downloader2 = downloadersV2.get(key2);
            if (downloader2 == null) {
                // Only the bizTypes "mail" and "calendar" create a downloader; any other value
                // leaves downloader2 null and starts no task. equals is called on bizType, so it
                // must be non-null here.
                if (attachment.bizType.equals("mail")) {
                    downloader2 = new EasAttachmentDownloaderV2(accountKey, attachment);
                } else if (attachment.bizType.equals("calendar")) {
                    downloader2 = new EasAttachmentDownloaderV2(accountKey, attachment);
                }
                if (downloader2 != null) {
                    downloader2.setListener(listener);
                    // Registering before execute lets the listener's removal, which may run as
                    // soon as the task starts, find the entry rather than run before the put.
                    downloadersV2.put(key2, downloader2);
                    TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(downloader2);
                }
            }
        } else {
            String key = buildAttachmentKey(accountKey, attachment);
            EasAttachmentDownloader downloader = downloaders.get(key);
            if (downloader == null) {
                if (attachment.bizType.equals("mail")) {
                    downloader = new EasAttachmentDownloader(accountKey, attachment);
                } else if (attachment.bizType.equals("calendar")) {
                    downloader = new EasAttachmentDownloader(accountKey, attachment);
                }
                if (downloader != null) {
                    downloader.setListener(listener);
                    downloaders.put(key, downloader);
                    TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(downloader);
                }
            }
        }
    }


    /**
     * Example: accountId 7, bizType "calendar" and id 42 give "7-cal:42"; a mail attachment with
     * the same ids gives "7:42", so calendar and mail entries never collide.
     */
    private String buildAttachmentKey(String accountKey, AttachmentModel attachment) {
        StringBuilder sb = new StringBuilder();
        sb.append(attachment.accountId);
        if ("calendar".equals(attachment.bizType)) {
            sb.append("-cal");
        }
        sb.append(":").append(attachment.id);
        return sb.toString();
    }

    /**
     * Same shape as buildAttachmentKey but ending in messageId: accountId 7, mail, messageId 300
     * give "7:300".
     */
    private String buildMessageKey(String accountKey, AttachmentModel attachment) {
        StringBuilder sb = new StringBuilder();
        sb.append(attachment.accountId);
        if ("calendar".equals(attachment.bizType)) {
            sb.append("-cal");
        }
        sb.append(":").append(attachment.messageId);
        return sb.toString();
    }

    /**
     * Lookup and creation both happen while holding the class lock, so concurrent callers with one
     * account key receive the same instance.
     */
    public static AttachmentDownloadManager getInstance(String accountKey) {
        synchronized (AttachmentDownloadManager.class) {

            AttachmentDownloadManager instance = instances.get(accountKey);
            if (instance != null) {
                return instance;
            }

            synchronized (AttachmentDownloadManager.class) {
                instance = instances.get(accountKey);
                if (instance == null) {
                    instance = new AttachmentDownloadManager(accountKey);
                    instances.put(accountKey, instance);
                }
            }

            return instance;

        }
    }

    /**
     * Starts downloading the attachment; posts an error event when it is null.
     *
     * @param attachment the attachment to download
     */
    public void download(String bizType, AttachmentModel attachment) {
        // Built with status 0; the null branch overwrites it with 2 before dispatching through
        // storage instead of starting a downloader.
        EventMessage message = new EventMessage("basic_AttachmentDownload", accountKey, 0);
        message.data = attachment;
        if (attachment == null) {
            message.status = 2;

            MailFacade.getStorage().dispatch(message);
            return;
        }

        // bizType goes in as startDownload's first argument, which reaches the downloader
        // constructors and later the listener as aKey.
        startDownload(bizType, attachment);
    }

    /**
     * Looks only in the V1 map, so V2 downloaders are untouched; an unknown key does nothing, and
     * with cancelAll false the entry is merely unregistered.
     */
    public void cancelDownload(String bizType, AttachmentModel attachment, boolean cancelAll) {
        String key = buildAttachmentKey(bizType, attachment);
        EasAttachmentDownloader downloader = downloaders.get(key);
        if (downloader != null) {
            if (cancelAll) {
                downloader.cancel();
            }
            downloaders.remove(key);
        }
    }


}
