/*
 * Downloads one mail attachment into a local URI and reports the outcome. run resolves the target
 * URI and event bus, looks up the owning message for its server id and secret key, and issues the
 * download request with a callback. On success the callback streams the content through
 * saveAttachment and copyStream, which dispatch progress on the shared task event. The outcome
 * then flows through onDownloadFinished, finish and updateStatus, which record the URI and uiState
 * in the Attachment table and dispatch a final event. The task, targetUri and transferQueue are
 * set in run, so run must execute before any callback method.
 */
package com.alibaba.alimei.sdk.attachment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AttachmentDownloadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import app.event.EventBus;
import app.event.EventMessage;
import app.account.api.FrameworkFacade;
import app.log3.CMailLogger;
import app.log3.StringConcat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttachmentDownloader implements Runnable {
    protected final String accountName;
    protected final AttachmentModel attachment;
    protected Uri targetUri;
    protected EventBus transferQueue;
    protected EventMessage task;
    private RpcCallback<AttachmentDownloadResult> callback = null;
    /**
     * Checked before the output is opened and before each buffer read, so cancel() stops a copy at
     * the next chunk and the partial file is then deleted.
     */
    private volatile boolean cancelled = false;
    protected String fallbackId;
    protected Message message;
    /**
     * Replaced with a new instance each time copyStream starts and updated after every chunk, so
     * outside code can poll progress.
     */
    public DownloadingInfo downloadingInfo;
    /**
     * Set by queryMessage from the matching message row; stays null when no row matches, and run
     * then uses fallbackId instead.
     */
    protected String serverId;
    private RpcServiceTicket ticket;
    private DownloadListener listener = null;

    /**
     * conversationId is kept only as the fallback message server id for the download request.
     */
    public AttachmentDownloader(String accountName, String conversationId, AttachmentModel attachment) {
        this.attachment = attachment;
        this.accountName = accountName;
        this.fallbackId = conversationId;
    }

    public interface DownloadListener {
        void onAttachmentDownloaded(String accountName, AttachmentModel model);
    }

    /**
     * Writes the downloaded stream to the target uri.
     */
    private void saveAttachment(long contentLength, InputStream is) {
        // Progress is measured against the size stored on the model, not against the contentLength
        // passed in.
        long attachmentSize = attachment.size;

        // A cancel before the output is opened still goes through the failure path, which deletes
        // any file at the target path.
        if (cancelled) {
            onDownloadFinished(false, null);
            return;
        }

        OutputStream os = null;

        boolean result = false;
        try {
            os = getContext().getContentResolver().openOutputStream(targetUri);

            result = copyStream(is, os, attachmentSize);
            os.flush();
            os.close();
            // Cleared so the finally block does not close the stream a second time; it only closes
            // when an exception skipped these lines.
            os = null;
            // A false result from copyStream (cancelled mid-copy) takes the same failure path as
            // an I/O error, but without an exception.
            onDownloadFinished(result, null);
        } catch (FileNotFoundException e) {
            CMailLogger.logErrorTaggedThrowable("AttachmentDownloader", "Can't get attachment; write file not found?", e);
            onDownloadFinished(false,
                    AlimeiSdkException.buildSdkException(SDKError.IOError, e));
        } catch (IOException e) {
            CMailLogger.logErrorTaggedThrowable("AttachmentDownloader", "Can't get attachment; network is disconnected???", e);
            onDownloadFinished(false,
                    AlimeiSdkException.buildSdkException(SDKError.IOError, e));
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * On failure the file at targetUri's path is deleted so no partial download is left behind.
     * The default finish ignores contentUri, because updateStatus derives the URI from targetUri
     * itself.
     */
    protected void onDownloadFinished(boolean result, AlimeiSdkException exception) {

        String contentUri;
        if (result) {
            contentUri = targetUri.toString();
        } else {
            File file = new File(targetUri.getPath());
            file.delete();
            contentUri = null;
        }
        finish(accountName, contentUri, result, attachment, exception);
    }

    /**
     * Clears the stored URI to an empty string and sets uiState 0 for the row matching both id and
     * account. Returns true only if at least one row changed.
     */
    public static boolean resetAttachmentUri(long accountId, long id) {
        Update updateAttachment = new Update(Attachment.class, "EmailProvider.db", "Attachment");
        updateAttachment.addUpdateColumn("contentUri", "");
        updateAttachment.addUpdateColumn("uiState", 0);
        updateAttachment.columnAnd("_id", id);
        updateAttachment.columnAnd("accountKey", accountId);

        if (updateAttachment.execute() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies in 16 KB chunks and returns false only when cancelled. For example, with
     * expectedLength 100000, a first read of 16384 bytes gives pct 16 and one progress dispatch.
     */
    private boolean copyStream(InputStream is, OutputStream os, long expectedLength) throws IOException {
        this.downloadingInfo = new DownloadingInfo();
        this.downloadingInfo.totalLength = expectedLength;
        byte[] buffer = new byte[16 * 1024];
        long totalRead = 0;
        long percentDone = 0;
        CMailLogger.logErrorTagged("AttachmentDownloader", "Expected attachment length: " + expectedLength + ", attachmentId: "
                + attachment.id);

        // Set before the first chunk, so every progress dispatch from this loop carries this
        // status.
        task.status = 3;
        while (true) {
            if (cancelled) {
                return false;
            }

            int read = is.read(buffer, 0, buffer.length);
            if (read < 0) {
                break;
            }
            totalRead += read;
            os.write(buffer, 0, read);

            if (expectedLength > 0) {
                // There's an expected length for this; load progress
                // updates are based on the expected length.
                final long pct = (totalRead * 100) / expectedLength;
                // Dispatches only when the whole percent rises, and never at 100 inside the loop;
                // the 100 event is sent once after EOF.
                if ((pct < 100) && (pct > percentDone)) {
                    percentDone = pct;
                    task.param1 = ((int) percentDone);
                    task.param2 = totalRead;
                    transferQueue.dispatch(task);
                }
            } else if ((expectedLength == 0) && (0 > percentDone)) {
                task.param1 = 0;
                task.param2 = 0;
                transferQueue.dispatch(task);
                percentDone = task.param1;
            }
            downloadingInfo.progress = task.param1;
            downloadingInfo.downloadLength = task.param2;
        }

        CMailLogger.logErrorTagged("AttachmentDownloader", "Attachment load reached EOF, totalRead: " + totalRead);
        // After EOF the final event reports 100 and the expected length, whatever totalRead turned
        // out to be.
        task.param1 = (100);
        task.param2 = (expectedLength);
        transferQueue.dispatch(task);
        downloadingInfo.progress = task.param1;
        downloadingInfo.downloadLength = task.param2;

        // Reading more than expected is only logged; the copy still counts as a success.
        if (totalRead > expectedLength) {
            CMailLogger.logErrorTagged("AttachmentDownloader", "AttachmentDownload Read more than expected: "
                    + totalRead);
        }

        return true;
    }

    /**
     * Called after every callback outcome; nulling the field makes repeated calls do nothing.
     */
    private void releaseTicket() {
        if (ticket != null) {
            ticket.release();
            ticket = null;
        }
    }

    /**
     * On success it stores targetUri with uiState 3; on failure it stores a null URI with uiState
     * 1.
     */
    protected void updateStatus(boolean result, AlimeiSdkException exception) {
        // 更新附件表中下载完成的附件
        String contentUri = null;
        int state = 1;
        if (result) {
            contentUri = targetUri.toString();
            state = 3;
        }
        // Search attachments are not persisted to the table, so they are only logged.
        if (!AttachmentFileUtils2.isSearchAttachment(attachment)) {
            Update updateAttachment = new Update(Attachment.class, "EmailProvider.db",
                    "Attachment");
            updateAttachment.addUpdateColumn("contentUri", contentUri);
            updateAttachment.addUpdateColumn("uiState", state);
            updateAttachment.where("_id=?", new Object[]{attachment.id});
            updateAttachment.execute();
        } else {
            CMailLogger.logInfoTagged("AttachmentDownloader",
                    StringConcat.concat("unsaved search attachment skip db update, contentUri: ", contentUri,
                            ", attachmentId: ", attachment.attachmentId, ", parentServerId: ",
                            attachment.parentItemServerId, ", name: ", attachment.name));
        }
        CMailLogger.logErrorTagged("AttachmentDownloader",
                StringConcat.concat("download attachment uri: ", String.valueOf(result), ", status: ",
                        String.valueOf(state)));
        if (result) {
            attachment.contentUri = contentUri;
            // Success replaces the running task with a new event at status 1, so the progress
            // params from copyStream are not carried over.
            task = new EventMessage("basic_AttachmentDownload", this.accountName, 1);
            task.data = attachment;
        } else {
            // revertModel is the same object as attachment, so this also clears
            // attachment.contentUri. The failure event reuses the running task with status 2 and
            // the exception.
            AttachmentModel revertModel = attachment;
            revertModel.contentUri = null;
            task.data = revertModel;
            task.exception = exception;
            task.status = 2;
        }
        transferQueue.dispatch(task);
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    /**
     * Subclasses may override this; the value is sent with the request next to the message's own
     * secret key.
     */
    protected String getDefaultSecretKey() {
        return "0";
    }

    @Override
    public void run() {
        if (targetUri == null) {
            targetUri = AttachmentFileUtils2.getAttachmentUri(attachment);
        }
        // A cancel() issued before run starts stays in effect.
        task = new EventMessage("basic_AttachmentDownload", this.accountName, 0);
        task.data = attachment;
        if (transferQueue == null) {
            transferQueue = FrameworkFacade.getSyncPolicy();
        }
        if (targetUri != null) {
            CMailLogger.logInfoTagged("AttachmentDownloader",
                    StringConcat.concat("startDownload mail attachmentId: ", attachment.attachmentId));
        }

        // queryMessage sets serverId as a side effect, so it must run before getServerId is read
        // below.
        Message message = queryMessage();
        this.message = message;
        // With no server id from either source, no request is made and the table is left
        // unchanged. The listener is still notified, and a status 2 event is dispatched without an
        // exception.
        if (TextUtils.isEmpty(getServerId()) && TextUtils.isEmpty(fallbackId)) {
            if (listener != null) {
                listener.onAttachmentDownloaded(accountName, attachment);
            }
            task.status = 2;
            transferQueue.dispatch(task);
            return;
        }

        // The database server id wins; the constructor's conversation id is used only when it is
        // empty.
        String msgServerId = !TextUtils.isEmpty(getServerId()) ? getServerId() : fallbackId;
        String attachmentPartId = attachment.attachmentId;
        String fileName = attachment.name;
        String defaultKey = getDefaultSecretKey();
        String secretKey = message != null ? message.getSecretKey() : null;

        // Created once and reused if run is called again on the same instance.
        if (callback == null) {
            callback = createCallback();
        }

        // The start event (status 0) is dispatched before the request is issued.
        transferQueue.dispatch(task);

        ticket = AlimeiResfulApi.getAttachmentService(accountName, false).downloadAttachmentCompat(msgServerId,
                attachmentPartId, fileName, defaultKey, secretKey, callback);

        // The listener is called once downloadAttachmentCompat returns, on both this path and the
        // missing-id path, so the call does not signal a completed download.
        if (listener != null) {
            listener.onAttachmentDownloaded(accountName, attachment);
        }
    }

    /**
     * Matches the message by both its row id and its account, and returns null when none exists.
     */
    private Message queryMessage() {
        Select queryMessage = new Select(Message.class, "EmailProvider.db", "Message");
        queryMessage.where("_id=?", new Object[]{attachment.messageId});
        queryMessage.and("accountKey=?", new Object[]{attachment.accountId});
        Message message = (Message) queryMessage.executeSingle();
        if (message != null) {
            serverId = message.mServerId;
        }
        return message;
    }

    protected Context getContext() {
        return AlimeiResfulApi.getAppContext();
    }

    protected String getServerId() {
        return serverId;
    }

    protected RpcCallback<AttachmentDownloadResult> createCallback() {
        return new RpcCallback<AttachmentDownloadResult>() {
            @Override
            public void onPostExecute(AttachmentDownloadResult result) {

            }

            @Override
            public void onSuccess(AttachmentDownloadResult result) {
                InputStream is = result.getContent();
                long totalSize = result.getContentLength();
                // Ownership of the stream passes to saveAttachment, which reads it to EOF or until
                // cancelled.
                saveAttachment(totalSize, is);
                releaseTicket();
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                // Network and service failures skip onDownloadFinished, so no file is deleted and
                // the table row is not updated. Only the failure event is dispatched.
                AlimeiSdkException sdkException = AlimeiSdkException.buildSdkException(exception);

                onError(sdkException);

                task.status = 2;
                task.exception = sdkException;
                transferQueue.dispatch(task);
                releaseTicket();
                if (exception != null) {
                    CMailLogger.logErrorThrowable("AttachmentDownloader", exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                AlimeiSdkException sdkException = AlimeiSdkException.buildSdkException(exception);

                onError(sdkException);

                task.status = 2;
                task.exception = sdkException;
                transferQueue.dispatch(task);
                releaseTicket();
                if (exception != null) {
                    CMailLogger.logErrorTagged(StringUtils.getAppendString("AttachmentDownloader", ", ", String.valueOf(exception.getResultCode())),
                            exception.getResultMsg());
                    // Every service failure except result code 435 also raises an alarm.
                    if(exception.getResultCode() != 435){
                        VipAlarmUtils.alarm("sdk.mail.downloadattachment", String.valueOf(exception.getResultCode()), exception.getResultMsg(), "");
                    }
                }
            }

        };
    }

    /**
     * Hook called before the failure event is dispatched; the default does nothing.
     */
    protected void onError(AlimeiSdkException sdkException) {
    }

    /**
     * The default ignores its arguments apart from result and exception and delegates to
     * updateStatus; subclasses override it to change what happens on completion.
     */
    protected void finish(String accountName, String uri, boolean result, AttachmentModel model, AlimeiSdkException sdkException) {
        updateStatus(result, sdkException);
    }

    /**
     * Must be set before run for the notification to fire.
     */
    public void setListener(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

}
