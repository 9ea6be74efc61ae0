/*
 * Downloads one mail attachment in the background and reports each stage as an event tagged
 * basic_AttachmentDownload. startDownload hands a DownloadTask to a high-priority pool; the task
 * finds the local account, message and mailbox, then asks AttachmentController to fetch the part.
 * FetchListener receives progress and completion and picks the temp file out of the parsed result.
 * updateAttachmentState then moves that file to its final path, writes the Attachment row and
 * dispatches the outcome. The eventMessage field is reused and changed before every dispatch:
 * status 1 means done with the model as data, 2 failed, 3 progress with the percent in param1.
 */
package download;

import android.net.Uri;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.internet.TempFileBody;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.account3.CommonAdapterFacade;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.AttachmentController;
import app.account4.MailFacade;
import app.mail.api.DatasourceManager;
import app.event.EventBus;
import app.event.EventMessage;
import app.account.api.FrameworkFacade;
import app.debug.MailLogUtils;
import app.task.TaskRunnerFactory;
import app.log3.CMailLogger;
import app.log3.StringConcat;

public class AttachmentDownloader {

    private String accountName;
    /**
     * startDownload replaces this object, and tasks read the field at each dispatch, so a running
     * task reports through whatever message the field holds at that moment.
     */
    EventMessage eventMessage;
    EventBus eventBus;

    /**
     * Package-private; outside callers obtain instances through getInstance.
     */
    AttachmentDownloader(String account) {
        this.accountName = account;
        eventMessage = new EventMessage("basic_AttachmentDownload", account, 0);
        eventBus = FrameworkFacade.getSyncPolicy();
    }

    /**
     * Moves the downloaded temp file named by contentUri to the path from AttachmentFileUtils2.
     * Returns null for a null attachment or when the copy throws; otherwise the destination URI is
     * returned even when the source is missing.
     */
    private Uri copyAttachmentFile(AttachmentModel attachment) {
        if (attachment == null) {
            return null;
        }
        final String tempName = attachment.contentUri;
        Uri desUri = AttachmentFileUtils2.getAttachmentUri(attachment);
        String filename = null;
        try {
            // If the temp URI cannot be parsed, the copy is skipped and the destination URI is
            // still returned.
            filename = Uri.parse(tempName).getPath();
        } catch (Exception e) {
            return desUri;
        }
        File srcFile = new File(filename);
        File destFile = new File(desUri.getPath());
        // Any existing file at the destination is removed first, so a missing source leaves no
        // file there while the URI is still returned.
        if (destFile.exists()) {
            destFile.delete();
        }
        if (srcFile.exists()) {
            FileInputStream srcStream = null;
            FileOutputStream destStream = null;
            try {
                srcStream = new FileInputStream(srcFile);
                destStream = new FileOutputStream(destFile);
                IOUtils.copy(srcStream, destStream);
                // Both streams are closed before the source is deleted; the second close in
                // finally is harmless on streams that are already closed.
                srcStream.close();
                destStream.close();
                // The temp file is deleted only after a full copy, so when the copy throws it
                // stays on disk.
                srcFile.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                closeQuietly(srcStream);
                closeQuietly(destStream);
            }
        }
        return desUri;
    }

    /**
     * Ensures both streams are released even when the copy threw; close errors are swallowed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Records the outcome for one attachment row. On success the temp file is moved first, and a
     * null result downgrades both the row and the event to failure. For example, with success true
     * and an IOException during the copy, contentUri stays null, uiState becomes 1 and status 2 is
     * sent.
     */
    final void updateAttachmentState(final AttachmentModel attachment, boolean success) {
        Update update = new Update(Attachment.class, "EmailProvider.db", "Attachment");
        String contentUri = null;
        // uiState: 3 when the download completed, 1 when it failed
        int state = 1;
        if (success) {
            state = 3;
            Uri attachmentUri = copyAttachmentFile(attachment);
            if (attachmentUri != null) {
                contentUri = attachmentUri.toString();
            } else {
                state = 1;
                success = false;
            }
        }
        // On failure contentUri is written as null, clearing any earlier value in the row.
        update.addUpdateColumn("contentUri", contentUri);
        update.addUpdateColumn("uiState", state);
        // The attachment must be non-null here, because its id is read on every path.
        update.where("_id=?", new Object[]{attachment.id});
        update.execute();
        if (success) {
            // The model's contentUri changes from the temp URI to the final one before the model
            // is sent as event data.
            attachment.contentUri = contentUri;
            eventMessage.data = attachment;
            eventMessage.status = 1;
        } else {
            // On failure, data keeps whatever an earlier dispatch set.
            eventMessage.status = 2;
        }
        eventBus.dispatch(eventMessage);
    }

    final void updateProgress(int progress) {
        // A percent outside 0..100 is dropped, so 150 or -1 dispatches nothing. Each progress
        // event also resets param2 to 0.
        if (progress > 100 || progress < 0) {
            return;
        }
        eventMessage.status = 3;
        eventMessage.param1 = progress;
        eventMessage.param2 = 0;
        eventBus.dispatch(eventMessage);
    }

    private static AttachmentDownloader instance;

    /**
     * Keeps one downloader, for the account asked for last. If getInstance("a") is followed by
     * getInstance("b"), a new object is built, and tasks already started keep their reference to
     * the old one. A held instance whose name is null is never replaced.
     */
    public static synchronized AttachmentDownloader getInstance(String account) {
        if (instance == null) {
            instance = new AttachmentDownloader(account);
        } else {
            if (instance.accountName != null && !instance.accountName.equals(account)) {
                instance = new AttachmentDownloader(account);
            }
        }
        return instance;
    }

    public void startDownload(String accountAddr, AttachmentModel attachmentModel) {
        // A new message carrying the model is built and dispatched before any status is set here.
        // A null model is then reported as a failure, and no task starts.
        eventMessage = new EventMessage("basic_AttachmentDownload", this.accountName, 0);
        eventMessage.data = attachmentModel;
        eventBus.dispatch(eventMessage);
        if (attachmentModel == null) {
            eventMessage.status = 2;
            eventBus.dispatch(eventMessage);
            return;
        }
        // Lookup and fetch run on a pool thread, so this returns before any result. The task uses
        // accountAddr for its lookups, while accountName only labels events.
        TaskRunnerFactory.createWithPriority(ThreadPriority.HIGH).execute(new DownloadTask(this, accountAddr, attachmentModel));
    }

    class DownloadTask implements Runnable {

        final AttachmentDownloader attachmentDownloader;
        final String accountName;
        final AttachmentModel model;

        @Override
        public void run() {
            try {
                Account account = CommonAdapterFacade.getAccountApi().getAccountByMail(accountName);
                UserAccountModel userAccountModel = FrameworkFacade.getDataStore().queryAccountByName(accountName);
                if (userAccountModel == null) {
                    attachmentDownloader.eventMessage.status = 2;
                    attachmentDownloader.eventBus.dispatch(attachmentDownloader.eventMessage);
                    return;
                }
                // The message is found by the local account id and model.messageId. Any missing
                // step from here sends status 2 and stops without touching the attachment row.
                Message message = DatasourceManager.getConversationDatasource().queryMessage(userAccountModel.getId(), model.messageId);
                if (message == null) {
                    attachmentDownloader.eventMessage.status = 2;
                    attachmentDownloader.eventBus.dispatch(attachmentDownloader.eventMessage);
                    return;
                }
                Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailbox(message.mMailboxKey);
                if (mailbox == null) {
                    attachmentDownloader.eventMessage.status = 2;
                    attachmentDownloader.eventBus.dispatch(attachmentDownloader.eventMessage);
                    return;
                }
                // The message's uid and the mailbox's mServerId name the message on the server.
                // The fetch outcome arrives through FetchListener, not as a return value.
                long emailId = message.mUid;
                AttachmentController.getInstance().fetchAttachment2(account, mailbox.mServerId, emailId, model.partId, model.encoding, model.contentType, model.size,
                        new FetchListener(this));
            } catch (Exception e) {
                e.printStackTrace();
                attachmentDownloader.eventMessage.status = 2;
                attachmentDownloader.eventBus.dispatch(attachmentDownloader.eventMessage);
            }
        }

        DownloadTask(AttachmentDownloader attachmentDownloader, String accountName, AttachmentModel model) {
            this.attachmentDownloader = attachmentDownloader;
            this.accountName = accountName;
            this.model = model;
        }

        /**
         * Routes AttachmentController callbacks back to this task's downloader and model.
         */
        class FetchListener extends MailOperationCallback {

            final DownloadTask downloadTask;

            @Override
            public void fetchAttachmentProgress(Account account, String folderServerId, long emailId, int progress) {
                super.fetchAttachmentProgress(account, folderServerId, emailId, progress);
                CMailLogger.logVerbose("AttachmentDownloadController fetchAttachmentPart progress : " + progress);
                // The percent is forwarded as received; updateProgress drops values outside
                // 0..100.
                downloadTask.attachmentDownloader.updateProgress(progress);
            }

            @Override
            public void fetchAttachmentStarted(Account account, String folderServerId, long emailId, String detailMessage) {
                super.fetchAttachmentStarted(account, folderServerId, emailId, detailMessage);
                CMailLogger.logVerbose("AttachmentDownloadControllerfetchAttachmentPart start:" + emailId);
            }

            @Override
            public void fetchAttachmentFinished(Account account, String folderServerId, long emailId, com.alibaba.alimei.emailcommon.mail.Message message) {
                super.fetchAttachmentFinished(account, folderServerId, emailId, message);
                CMailLogger.logVerbose("AttachmentDownloadControllerfetchAttachmentPart finish:" + emailId);
                try {
                    // parseParts splits the fetched message. A null list is a failure, and an
                    // empty list falls back to the message body itself.
                    List<MessageContainer> containerList = SyncManager.parseParts(MailFacade.getContext(), message).parts;
                    if (containerList == null) {
                        downloadTask.attachmentDownloader.updateAttachmentState(downloadTask.model, false);
                        return;
                    }
                    if (!CollectionUtils.isEmpty(containerList)) {
                        // Each part with a temp file overwrites model.contentUri, so with parts A
                        // and B only B is moved. updateAttachmentState moves whichever file
                        // contentUri names when it runs.
                        for (int i = 0; i < containerList.size(); i++) {
                            MessageContainer container = containerList.get(i);
                            if (container == null) {
                                continue;
                            }
                            if (container.getBody() != null) {
                                if (container.getBody() instanceof TempFileBody) {
                                    TempFileBody binary = (TempFileBody) container.getBody();
                                    File attachmentTempFile = binary.getFile();
                                    if (attachmentTempFile != null) {
                                        model.contentUri = Uri.fromFile(attachmentTempFile).toString();
                                    }
                                }
                            }
                        }
                        downloadTask.attachmentDownloader.updateAttachmentState(downloadTask.model, true);
                    } else if (message.getBody() instanceof TempFileBody) {
                        TempFileBody binary = (TempFileBody) message.getBody();
                        File attachmentTempFile = binary.getFile();
                        if (attachmentTempFile != null) {
                            model.contentUri = Uri.fromFile(attachmentTempFile).toString();
                        }
                        downloadTask.attachmentDownloader.updateAttachmentState(downloadTask.model, true);
                        // A successful copy has already deleted the temp file; this delete removes
                        // it when the copy did not.
                        if (attachmentTempFile != null) {
                            attachmentTempFile.delete();
                        }
                    } else {
                        downloadTask.attachmentDownloader.updateAttachmentState(downloadTask.model, false);
                    }

                } catch (MessagingException e) {
                    downloadTask.attachmentDownloader.eventMessage.status = 2;
                    downloadTask.attachmentDownloader.eventBus.dispatch(downloadTask.attachmentDownloader.eventMessage);
                    MailLogUtils.reportError("fetchAttachment", account.getEmail(), account.getServer(), e.getError().getErrorCode(), e.getMessage());
                    MailLogUtils.logMail("AttachmentDownloadController", StringConcat.concat("fetchAttachment exception", e.getMessage()));
                }
            }

            @Override
            public void fetchAttachmentFailed(Account account, String folderServerId, long emailId, String detailMessage) {
                super.fetchAttachmentFailed(account, folderServerId, emailId, detailMessage);
                CMailLogger.logVerbose("AttachmentDownloadControllerfetchAttachmentPart:" + emailId + " Exception=" + detailMessage);
                // A failed fetch only sends status 2; uiState in the database is not changed.
                downloadTask.attachmentDownloader.eventMessage.status = 2;
                downloadTask.attachmentDownloader.eventBus.dispatch(downloadTask.attachmentDownloader.eventMessage);
            }

            FetchListener(DownloadTask task) {
                downloadTask = task;
            }
        }
    }


}
