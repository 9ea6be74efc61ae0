/*
 * Routes attachment download start and stop requests through AlimeiService and keeps one
 * AttachmentDownloader per attachment, keyed by account id and attachment id. Callers build the
 * service intent with handlerAttachmentDownload, and the service then calls handle, which either
 * starts a downloader on a new normal-priority thread or cancels and removes one. The shared
 * listener removes a downloader's entry when it reports the attachment downloaded. The static
 * sInstance, set by the constructor and cleared by release, lets the static
 * getAttachmentDownloadingInfo read the progress of entries still in the map.
 */
package com.alibaba.alimei.sdk.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.AlimeiService;
import com.alibaba.alimei.framework.IntentHandler;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.threadpool.AlimeiThreadFactory;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import app.mail.api.DatasourceManager;

/**
 * 附件下载/中止意图
 *
 */
public class AttachmentDownloadIntentHandler implements IntentHandler {

    private static final String ACTION_START_ATTACHMENT_DOWNLOAD = "com.alibaba.alimei.ACTION_START_ATTACHMENT_DOWNLOAD";

    private static final String ACTION_STOP_ATTACHMENT_DOWNLOAD = "com.alibaba.alimei.ACTION_STOP_ATTACHMENT_DOWNLOAD";

    private static final String KEY_ACCOUNT_NAME = "key_accname";

    private static final String KEY_ATTACHMENT = "key_attachment";

    /**
     * Set by the most recent constructor and cleared by release; while it is null,
     * getAttachmentDownloadingInfo returns null.
     */
    static AttachmentDownloadIntentHandler sInstance = null;

    /**
     * An entry exists from the start of a download until the downloader reports completion or a
     * stop request removes it.
     */
    private ConcurrentHashMap<String, AttachmentDownloader> downloaderMap = null;

    static {
        // Both actions map to this class, so the service sends start and stop intents alike to
        // handle; the registration runs when the class is loaded.
        AlimeiService.registerServiceIntentHandler(ACTION_START_ATTACHMENT_DOWNLOAD,
            AttachmentDownloadIntentHandler.class);
        AlimeiService.registerServiceIntentHandler(ACTION_STOP_ATTACHMENT_DOWNLOAD,
            AttachmentDownloadIntentHandler.class);
    }

    public AttachmentDownloadIntentHandler() {
        super();
        if (downloaderMap == null) {
            downloaderMap = new ConcurrentHashMap<String, AttachmentDownloader>();
        }
        // A later instance replaces this one for the static lookups.
        sInstance = this;
    }

    /**
     * When cancelDownload is true the stop action is chosen, otherwise the start action; the
     * AttachmentModel passed as account is read back in handle under KEY_ATTACHMENT.
     */
    public static void handlerAttachmentDownload(Context context,
                                                 boolean cancelDownload,
                                                 String accName,
                                                 AttachmentModel account) {
        Intent intent = new Intent(context, AlimeiService.class);
        intent.setClass(context, AlimeiService.class);
        if (cancelDownload) {
            intent.setAction(ACTION_STOP_ATTACHMENT_DOWNLOAD);
        } else {
            intent.setAction(ACTION_START_ATTACHMENT_DOWNLOAD);
        }
        intent.putExtra(KEY_ACCOUNT_NAME, accName);
        intent.putExtra(KEY_ATTACHMENT, account);
        context.startService(intent);
    }

    /**
     * Returns null when there is no instance, the attachment is null, the map is empty, or no
     * downloader is stored under the attachment's key; accountName does not affect the key.
     */
    public static DownloadingInfo getAttachmentDownloadingInfo(Context context,
                                                               String accountName,
                                                               AttachmentModel attachment) {
        DownloadingInfo downloadingInfo = null;
        if (sInstance != null
                && attachment != null) {
            if (sInstance.downloaderMap != null
                    && sInstance.downloaderMap.size() != 0) {
                String downloadKey = sInstance.generateDownloadKey(accountName,
                        attachment);
                AttachmentDownloader downloader = sInstance.downloaderMap.get(downloadKey);
                if (downloader != null) {
                    downloadingInfo = downloader.downloadingInfo;
                }
            }
        }
        return downloadingInfo;
    }

    public static File getDownloadAttachmentFile(Context context, AttachmentModel attachment) {
        File targetAttFile = null;
        try {
            if (attachment != null) {
                // A stored contentUri takes precedence; otherwise the datasource path is looked up
                // by account id, message id and attachment id.
                String targetFileUri = attachment.contentUri;
                if (TextUtils.isEmpty(targetFileUri)) {
                    targetFileUri = DatasourceManager.getAttachmentDatasource()
                        .getAttachmentPath(attachment.accountId, attachment.messageId, attachment.id);
                }
                if (!TextUtils.isEmpty(targetFileUri)) {
                    targetFileUri = Uri.parse(targetFileUri).getPath();
                    targetAttFile = new File(targetFileUri);
                    // Anything other than an existing regular file, such as a directory or a
                    // missing path, gives null.
                    if (!(targetAttFile.exists() && targetAttFile.isFile())) {
                        targetAttFile = null;
                    }
                }
            }
        } catch (Throwable ex) {
            // Any failure during the lookup is logged and the method returns null.
            SDKLogger.e("getDownloadAttachmentFile error-->>", ex);
        }
        return targetAttFile;
    }

    @Override
    public boolean isSync() {
        return true;
    }

    @Override
    public void handle(Context context, String action, Intent intent) {
        // Intents with a missing or empty account name, or with an attachment extra that is not an
        // AttachmentModel, are dropped without any effect.
        String accountname = intent.getStringExtra(KEY_ACCOUNT_NAME);
        if (accountname == null || accountname.length() == 0) {
            return;
        }
        Parcelable accountParcelable = intent.getParcelableExtra(KEY_ATTACHMENT);
        if (accountParcelable == null || !(accountParcelable instanceof AttachmentModel)) {
            return;
        }
        AttachmentModel attachment = (AttachmentModel) accountParcelable;
        if (ACTION_START_ATTACHMENT_DOWNLOAD.equals(action)) {
            doStartAttachmentDownload(accountname, attachment);
        } else {
            removeDownloaderFromQueue(accountname, attachment, true);
        }
    }

    public void doStartAttachmentDownload(String accountName,
                                          AttachmentModel attachment) {
        String downloadKey = generateDownloadKey(accountName, attachment);
        AttachmentDownloader downloader = downloaderMap.get(downloadKey);
        // A repeated start for a key already in the map is ignored, so one attachment never gets
        // two downloaders.
        if (downloader == null) {
            downloader = new AttachmentDownloader(accountName, null, attachment);
            // The listener is attached and the entry stored before the thread starts, so progress
            // is visible at once and a quick completion finds the entry to remove.
            downloader.setListener(mDownloadObserver);
            downloaderMap.put(downloadKey, downloader);
            AlimeiThreadFactory.newThread(ThreadPriority.NORMAL).start(downloader);
        }
    }

    public void removeDownloaderFromQueue(String accountName,
                                          AttachmentModel attachment,
                                          boolean cancelDownload) {
        String downloadKey = generateDownloadKey(accountName, attachment);
        AttachmentDownloader downloader = downloaderMap.get(downloadKey);
        if (downloader != null) {
            // Only an explicit stop cancels the download; the completion path passes false and
            // only removes the entry.
            if (cancelDownload) {
                downloader.cancel();
            }
            downloaderMap.remove(downloadKey);
        }
    }

    private final String generateDownloadKey(String accountName,
                                             AttachmentModel attachment) {
        // For example, account id 3 and attachment id 42 give the key "3:42"; accountName is not
        // part of the key.
        return attachment.accountId + ":" + attachment.id;
    }

    private AttachmentDownloader.DownloadListener mDownloadObserver = new AttachmentDownloader.DownloadListener() {

        @Override
        public void onAttachmentDownloaded(String accountName, AttachmentModel attachment) {
            // Completion drops the entry without cancelling, so a later start request creates a
            // new downloader.
            removeDownloaderFromQueue(accountName, attachment, false);
        }
    };

    @Override
    public void release(Context context) {
        // Only the static reference is cleared; the map and any downloads still running are left
        // as they are.
        sInstance = null;
    }
}
