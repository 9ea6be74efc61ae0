/*
 * Downloads one calendar attachment and reports its progress and outcome as EventMessage updates
 * on an EventBus. run resolves the target URI, looks up the owning event to choose the id sent to
 * the server, and starts an asynchronous RPC download. The callback streams the body into the URI
 * through copyStream, records the resulting content_uri in the Attachments table and dispatches a
 * final status. One progressState object is reused for every dispatch: status 3 while copying, 1
 * on success and 2 on failure. cancel only sets a volatile flag, which is checked before writing
 * and between buffer reads.
 */
package calendar;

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
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.attachment.DownloadingInfo;
import com.alibaba.alimei.sdk.db.calendar.entry.CalendarAttachment;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;

import app.account.api.FrameworkFacade;

import app.account4.MailFacade;

import app.event.EventBus;

import app.event.EventMessage;

import app.log3.AlimeilLogger;

import app.util4.NetworkUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttachmentDownloadTask implements Runnable {
    /**
     * Progress snapshot that other code can poll. copyStream replaces it with a fresh instance
     * when it starts and updates it after every buffer.
     */
    DownloadingInfo downloadingInfo;
    private final CalendarAttachmentModel attachment;
    private final String accountName;
    /**
     * Handle for the in-flight RPC. The callback releases and clears it after success or failure.
     */
    private RpcServiceTicket ticket;
    private Uri contentUri;
    private EventMessage progressState;
    private EventBus dispatcher;
    private RpcCallback<AttachmentDownloadResult> callback = null;
    /**
     * Volatile, so a cancel made on another thread is seen by the copy loop without locking.
     */
    private volatile boolean cancelled = false;
    private DownloadListener listener = null;

    /**
     * Called once run finishes its setup, whether the request was sent or the event row was
     * missing.
     */
    public interface DownloadListener {
        void onDownloadStart(String accountName, CalendarAttachmentModel attachment);
    }

    /**
     * Writes content_uri to the attachment row first: the URI on success, null on failure. It then
     * mirrors the outcome into progressState and dispatches it. On failure with no exception
     * passed, as after a cancellation, any exception already on progressState is kept.
     */
    private void updateResult(boolean success, AlimeiSdkException exception) {
        Update update = new Update(CalendarAttachment.class, "calendar.db", "Attachments");
        String uriString = success ? this.contentUri.toString() : null;
        update.addUpdateColumn("content_uri", uriString);
        update.where("_id=?", new Object[] { Long.valueOf(this.attachment.getId()) });
        update.execute();

        if (success) {
            this.attachment.mContentUri = uriString;
            this.progressState.data = this.attachment;
            this.progressState.status = 1;
        } else {
            if (exception != null) {
                this.progressState.exception = exception;
            }
            this.progressState.status = 2;
        }
        this.dispatcher.dispatch(this.progressState);
    }

    /**
     * The size used to compute progress comes from the attachment model's mSize. A cancellation
     * seen here records a failure without touching the file.
     */
    private void writeContent(long totalLength, InputStream in) {
        long expectedAttachmentLength = this.attachment.mSize;

        if (this.cancelled) {
            updateResult(false, null);
            return;
        }

        OutputStream fout = null;
        try {
            // Any existing file at the URI's path is deleted before the stream opens, so leftover
            // content from an earlier write does not remain.
            File file = new File(this.contentUri.getPath());
            if (file.exists()) {
                file.delete();
            }
            fout = getContext().getContentResolver().openOutputStream(this.contentUri);
            // copyStream returns false when the copy is cancelled partway, which records a failure
            // with no exception.
            updateResult(copyStream(in, fout, expectedAttachmentLength), null);
        } catch (FileNotFoundException e) {
            AlimeilLogger.logDebugThrowable("Can't get attachment; write file not found?", e);
            updateResult(false, AlimeiSdkException.buildSdkException(SDKError.IOError, e));
        } catch (IOException e) {
            AlimeilLogger.logErrorThrowable("Can't get attachment; network is disconnected???", e);
            updateResult(false, AlimeiSdkException.buildSdkException(SDKError.IOError, e));
        } finally {
            // Errors from flush and close are swallowed, because the result has already been
            // recorded and dispatched by then.
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Copies in 16 KB chunks until end of stream or cancellation. A progress event is dispatched
     * only when the whole percent rises and stays below 100; the single 100 event comes at end of
     * stream. Example: with expectedLength 40000, reads reaching 16384 and 32768 bytes give 40 and
     * 81, and each is dispatched. Reaching 40000 gives 100, which is not dispatched there; the
     * next read returns -1, and 100 is then sent with param2 set to 40000.
     */
    private boolean copyStream(InputStream remoteStream, OutputStream gfxOutStream, long expectedLength) throws IOException {
        this.downloadingInfo = new DownloadingInfo();
        this.downloadingInfo.totalLength = expectedLength;
        byte[] buffer = new byte[16384];
        int total = 0;

        AlimeilLogger.logDebug("Expected attachment length: " + expectedLength + ", attachmentId: " + this.attachment.getId());

        this.progressState.status = 3;
        int lastProgress = 0;

        // The flag is checked before each read, so after a cancel at most the chunk already read
        // is still written.
        while (!this.cancelled) {
            int count = remoteStream.read(buffer, 0, buffer.length);
            if (count < 0) {
                AlimeilLogger.logDebug("Attachment load reached EOF, totalRead: " + total);
                this.progressState.param1 = 100;
                // At end of stream param2 reports the expected length, not the bytes read; an
                // overrun is only logged.
                this.progressState.param2 = expectedLength;
                this.dispatcher.dispatch(this.progressState);

                this.downloadingInfo.progress = this.progressState.param1;
                this.downloadingInfo.downloadLength = this.progressState.param2;

                if (total > expectedLength) {
                    AlimeilLogger.logDebug("AttachmentDownload Read more than expected: " + total);
                }
                return true;
            }
            total += count;
            gfxOutStream.write(buffer, 0, count);
            if (expectedLength > 0) {
                // Multiplies by 100 in long arithmetic before dividing, so small fractions are not
                // truncated to zero. For example, 16384 of 40000 gives 40.
                long progress = total * 100L / expectedLength;
                if (progress < 100 && progress > (long) lastProgress) {
                    this.progressState.param1 = (int) progress;
                    this.progressState.param2 = total;
                    this.dispatcher.dispatch(this.progressState);
                    lastProgress = this.progressState.param1;
                }
            } else if (expectedLength == 0 && 0 > lastProgress) {
                this.progressState.param1 = 0;
                this.progressState.param2 = 0;
                this.dispatcher.dispatch(this.progressState);
                lastProgress = this.progressState.param1;
            }

            // Copied after every chunk, so pollers see the values from the latest dispatch.
            this.downloadingInfo.progress = this.progressState.param1;
            this.downloadingInfo.downloadLength = this.progressState.param2;
        }

        return false;
    }

    /**
     * Clearing the field after release makes a second call do nothing.
     */
    private void releaseTicket() {
        if (this.ticket != null) {
            this.ticket.release();
            this.ticket = null;
        }
    }

    public AttachmentDownloadTask(String accountName, CalendarAttachmentModel attachment) {
        this.attachment = attachment;
        this.accountName = accountName;
    }

    /**
     * Only sets the flag. The RPC already sent is not released here; the copy loop or writeContent
     * acts on the flag.
     */
    public synchronized void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        // With no stored URI, a local one is built from the calendar account key and attachment
        // id. Otherwise the stored URI is reused, and its file is overwritten.
        if (TextUtils.isEmpty(this.attachment.mContentUri)) {
            this.contentUri = AttachmentFileUtils2.buildAttachmentUri(AttachmentFileUtils2.getCalendarAccountKey(this.attachment.mAccountKey), this.attachment.mId);
        } else {
            this.contentUri = Uri.parse(this.attachment.mContentUri);
        }

        // A cancel() issued before run starts stays in effect.

        this.progressState = new EventMessage("calendar_AttachmentDownload", this.accountName, 0);
        this.progressState.data = this.attachment;

        // A dispatcher that is already set is kept; otherwise the one from FrameworkFacade is
        // used.
        if (this.dispatcher == null) {
            this.dispatcher = FrameworkFacade.getSyncPolicy();
        }

        Select select = new Select(Events.class, "calendar.db", "Events");
        select.where("_id=?", new Object[] { Long.valueOf(this.attachment.mEventKey) });
        Events e = (Events) select.executeSingle();
        // When the owning event row is missing, no request is sent and no status is dispatched.
        // The listener is still called, so the handler drops the task from its map.
        if (e == null) {
            if (this.listener != null) {
                this.listener.onDownloadStart(this.accountName, this.attachment);
            }
            return;
        }

        String syncId = e._sync_id;
        // A non-empty original_sync_id takes precedence over _sync_id as the event id sent with
        // the request.
        if (!TextUtils.isEmpty(e.original_sync_id)) {
            syncId = e.original_sync_id;
        }
        String recurEventId = syncId;
        String attachmentId = this.attachment.mAttachmentId;
        String attachmentName = this.attachment.mName;

        if (this.callback == null) {
            this.callback = createCallback();
        }

        // The in-progress status is dispatched only when a network is available, but the request
        // is sent either way.
        if (NetworkUtils2.isNetworkAvailable(MailFacade.getContext())) {
            this.dispatcher.dispatch(this.progressState);
        }
        this.ticket = AlimeiResfulApi.getAttachmentService(this.accountName, false).downloadAttachment(recurEventId, attachmentId, attachmentName, "3", this.callback);

        // Fires right after the asynchronous request is submitted, not when it completes.
        if (this.listener != null) {
            this.listener.onDownloadStart(this.accountName, this.attachment);
        }
    }

    private Context getContext() {
        return AlimeiResfulApi.getAppContext();
    }

    /**
     * Both exception paths set status 2 and dispatch directly, without updateResult, so
     * content_uri in the database stays unchanged. onPostExecute does nothing.
     */
    private RpcCallback<AttachmentDownloadResult> createCallback() {
        return new RpcCallback<AttachmentDownloadResult>() {
            @Override
            public void onSuccess(AttachmentDownloadResult result) {
                InputStream content = result.getContent();
                writeContent(result.getContentLength(), content);
                releaseTicket();
            }

            @Override
            public void onNetworkException(NetworkException ex) {
                progressState.status = 2;
                progressState.exception = AlimeiSdkException.buildSdkException(ex);
                dispatcher.dispatch(progressState);
                releaseTicket();
            }

            @Override
            public void onPostExecute(AttachmentDownloadResult info) {
            }

            @Override
            public void onServiceException(ServiceException ex) {
                progressState.status = 2;
                progressState.exception = AlimeiSdkException.buildSdkException(ex);
                dispatcher.dispatch(progressState);
                releaseTicket();
            }
        };
    }

    /**
     * Must be set before run to receive onDownloadStart.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
