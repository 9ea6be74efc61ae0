/*
 * Frees disk space used by mail attachments, either for one account or for all accounts. execute
 * sends a ReleaseMailSpace event with status 0 on the storage event bus, runs the chosen clean-up,
 * then sends the same message again with status 1. The one-account path deletes the oldest files
 * in the account's attachment folder until only the requested count is left. The all-account path
 * clears handwriting files, deletes every attachment file known to the attachment datasource and
 * resets each attachment's stored uri.
 */
package com.alibaba.alimei.sdk.task.update;

import android.net.Uri;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.attachment.AttachmentDownloader;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;

import app.mail.api.AttachmentDatasource;
import app.mail.api.DatasourceManager;

import app.account4.MailFacade;

import app.event.EventBus;
import app.event.EventMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MailReleaseSpaceTask extends AbsTask {

    public final static int ACCOUNT_TASK = 0;
    /**
     * The mode is set by buildReleaseAllAccountSpaceTask; the public constructor keeps the default
     * ACCOUNT_TASK.
     */
    public final static int ALL_ACCOUNT_TASK = 1;

    private static final String TAG = "MailReleaseSpaceTask";

    private String mAccountName;
    private long mAccountId = -1;
    private int mAttachmentRemainCount = 0;
    private int mTaskAccountType = ACCOUNT_TASK;

    /**
     * Orders files oldest first by last-modified time, so deleteOldestAttachmentFile removes files
     * from the oldest end.
     */
    private static Comparator<File> sComparator = new Comparator<File>() {
        @Override
        public int compare(File arg0, File arg1) {
            long time0 = arg0.lastModified();
            long time1 = arg1.lastModified();
            if (time0 < time1) {
                return -1;
            } else if (time0 > time1) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    protected MailReleaseSpaceTask() {

    }

    /**
     * The task built here has no account name or id, so its events carry a null account name.
     */
    public static MailReleaseSpaceTask buildReleaseAllAccountSpaceTask() {
        MailReleaseSpaceTask task = new MailReleaseSpaceTask();
        task.mTaskAccountType = ALL_ACCOUNT_TASK;
        return task;
    }

    public MailReleaseSpaceTask(String accountName, long accountId, int attachmentRemainCount) {
        mAccountName = accountName;
        mAccountId = accountId;
        mAttachmentRemainCount = attachmentRemainCount;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected boolean execute() {
        EventMessage message = new EventMessage("ReleaseMailSpace", mAccountName, 0);
        EventBus eventBus = MailFacade.getStorage();
        eventBus.dispatch(message);
        // Any throwable is caught here so the status 1 event is still sent.
        try {
            if (mTaskAccountType == ALL_ACCOUNT_TASK) {
                deleteAllAccountAttachment();
            } else {
                // 简单的删除附件
                deleteOldestAttachmentFile(mAccountId, mAttachmentRemainCount);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        message.status = 1;
        eventBus.dispatch(message);
        return true;
    }

    private void deleteAllAccountAttachment() {
        AttachmentFileUtils2.clearHandWriting();

        // 删除所有的离线附件
        AttachmentDatasource attachmentDatasource = DatasourceManager.getAttachmentDatasource();
        if (attachmentDatasource == null) {
            return;
        }

        List<Attachment> allAttachmentList = attachmentDatasource.queryAllAttachments();
        if (allAttachmentList != null && allAttachmentList.size() > 0) {
            for (Attachment attachment : allAttachmentList) {
                Uri uri = AttachmentFileUtils2.buildAttachmentUri(String.valueOf(attachment.mAccountKey),
                        attachment.mId);
                // Attachments without a uri are skipped, and their stored uri is left as it is.
                if (uri == null) {
                    continue;
                }

                String filePath = uri.getPath();
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }

                // Runs even when no file was found, so the record no longer points to a file.
                try {
                    AttachmentDownloader.resetAttachmentUri(attachment.mAccountKey, attachment.mId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void deleteOldestAttachmentFile(long accountId, int remainCount) {
        File attachmentDir = AttachmentFileUtils2.getAttachmentDir(accountId);
        if (attachmentDir == null) {
            return;
        }

        File[] files = attachmentDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        ArrayList<File> deletedFileList = new ArrayList<File>();

        for (File file : files) {
            // Subdirectories are neither counted nor deleted.
            if (file.isFile()) {
                deletedFileList.add(file);
            }
        }

        int size = deletedFileList.size();
        // Turns the number to keep into the number to delete: 30 files with 10 to keep gives 20; a
        // count of zero or less deletes all 30; 40 to keep gives -10, and nothing is deleted.
        if (remainCount > 0) {
            remainCount = size - remainCount;
        } else {
            remainCount = size;
        }

        if (size <= 0 || remainCount <= 0) {
            return;
        }

        Collections.sort(deletedFileList, sComparator);

        int count = 0;
        try {
            for (File file : deletedFileList) {
                // The file name is read as the attachment id; a file whose name is not a number is
                // still deleted, but its uri reset is skipped.
                String uri = file.getName();
                file.delete();

                try {
                    AttachmentDownloader.resetAttachmentUri(accountId, Long.parseLong(uri));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The count includes files whose reset failed, so the number of files deleted
                // still matches remainCount.
                count++;
                if (count >= remainCount) {
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
