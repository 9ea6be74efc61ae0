/*
 * Downloads one calendar attachment into a local content uri and reports its progress on a single
 * event message. run() picks the target uri, looks up the owning event row for its server id, and
 * starts an asynchronous download with a lazily created callback. When the download succeeds, the
 * callback streams the body through saveStream and copyWithProgress, which write the content_uri
 * column and post progress, finished or failed states. The downloadEvent, eventCenter and
 * contentUri fields are set by run() and read by the callback, so run() must come first. cancel()
 * only sets a flag that the save path checks.
 */
package com.alibaba.alimei.sdk.attachment.calendar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import anet.channel.util.NetworkStatusHelper;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.ErrorCode;
import com.alibaba.alimei.framework.eventcenter.EventCenter;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AttachmentDownloadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.sdk.attachment.DownloadingInfo;
import com.alibaba.alimei.sdk.db.calendar.entry.CalendarAttachment;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a calendar attachment of an event into its content uri, reporting progress
 * through the event center.
 */
public class CalendarAttachmentDownloader implements Runnable {
    private final String accountName;
    private final CalendarAttachmentModel model;
    /**
     * Created on the first run and reused by later runs of the same instance.
     */
    private RpcCallback<AttachmentDownloadResult> callback = null;
    private Uri contentUri;
    /**
     * Reset to false at the start of every run, so a cancel before run has no effect.
     */
    private boolean cancelled = false;
    private DownloadObserver observer = null;
    private EventCenter eventCenter;
    /**
     * A single message that is mutated and posted again at each step: status 0 on creation, 3
     * while copying, 1 when finished, 2 on failure.
     */
    private EventMessage downloadEvent;
    /**
     * Held from the download call until the callback finishes, then released and cleared.
     */
    private RpcServiceTicket ticket;
    /**
     * Replaced at the start of each copy and kept in step with the progress and byte count posted
     * on the event.
     */
    DownloadingInfo downloadingInfo;

    public interface DownloadObserver {
        void onStatusChanged(String accountName, CalendarAttachmentModel model);
    }

    public CalendarAttachmentDownloader(String accountName, CalendarAttachmentModel model) {
        this.model = model;
        this.accountName = accountName;
    }

    public void setDownloadObserver(DownloadObserver observer) {
        this.observer = observer;
    }

    private Context getContext() {
        return AlimeiResfulApi.getAppContext();
    }

    private RpcCallback<AttachmentDownloadResult> createCallback() {
        return new RpcCallback<AttachmentDownloadResult>() {

            @Override
            public void onPostExecute(AttachmentDownloadResult result) {
                handlePostExecuteResult(result);
            }

            @Override
            public void onSuccess(AttachmentDownloadResult result) {
                handleResult(result);
            }

            public void handleResult(AttachmentDownloadResult result) {
                // The ticket is released only after the whole stream has been saved, so it stays
                // held during the copy.
                InputStream netStream = result.getContent();
                saveStream(result.getContentLength(), netStream);
                releaseTicket();
            }

            public void handlePostExecuteResult(AttachmentDownloadResult result) {
            }

            @Override
            public void onServiceException(ServiceException exception) {
                // failed
                downloadEvent.status = 2;
                // Failure reuses the same message, so it also carries whatever progress was last
                // set on it.
                downloadEvent.exception = SdkException.from(exception);
                eventCenter.postEvent(downloadEvent);

                releaseTicket();
            }

            @Override
            public void onNetworkException(NetworkException exception) {

                // failed
                downloadEvent.status = 2;
                downloadEvent.exception = SdkException.from(exception);
                eventCenter.postEvent(downloadEvent);

                releaseTicket();
            }
        };
    }

    /**
     * Clearing the field makes a second call do nothing, so the success and error paths can each
     * call it.
     */
    private void releaseTicket() {
        if (ticket != null) {
            ticket.release();
            ticket = null;
        }
    }

    @Override
    public void run() {

        // A stored uri from an earlier download is reused; otherwise the resolver derives one from
        // the model.
        if (TextUtils.isEmpty(model.mContentUri)) {
            contentUri = CalendarAttachmentUriResolver.resolve(model);
        } else {
            contentUri = Uri.parse(model.mContentUri);
        }
        cancelled = false;

        // Status 0 marks the download as started; the callback later changes the status on this
        // same object.
        downloadEvent = new EventMessage("calendar_AttachmentDownload", accountName, 0);
        downloadEvent.model = model;
        if (eventCenter == null) {
            eventCenter = AlimeiFramework.getEventCenter();
        }

        // The event row is found by the model's event key in the Events table of calendar.db.
        Select select = new Select(Events.class, "calendar.db", "Events");
        select.where("_id=?", model.mEventKey);
        final Events events = select.executeSingle();
        // With no matching event, no download starts and no event is posted; only the observer
        // hears about it.
        if (events == null) {

            if (observer != null) {
                observer.onStatusChanged(accountName, model);
            }

        } else {

            String serverId = events._sync_id;
            // A non-empty original_sync_id takes precedence over _sync_id as the id sent to the
            // server.
            if (!TextUtils.isEmpty(events.original_sync_id)){
                serverId = events.original_sync_id;
            }
            String attachmentId = model.mAttachmentId;
            String attachmentName = model.mName;
            if (callback == null) {
                callback = createCallback();
            }

            // The start event is posted only when connected, but the download is issued either
            // way, so an offline attempt reports through onNetworkException.
            if (NetworkStatusHelper.isConnected()) {
                eventCenter.postEvent(downloadEvent);
            }
            ticket = AlimeiResfulApi.getAttachmentService(accountName, false)
                    .downloadAttachment(serverId, attachmentId, attachmentName, "3", callback);

            if (observer != null) {
                observer.onStatusChanged(accountName, model);
            }
        }
    }

    /**
     * The flag is checked before the file is opened and before each chunk is read; the request
     * already in flight is not stopped here.
     */
    public synchronized void cancel() {
        cancelled = true;
    }

    /**
     * Save the stream to the content uri and record the result in the attachment state.
     */
    private void saveStream(long mSize, InputStream netStream) {
        OutputStream contentProviderStream = null;
        // A size already known on the model is kept; otherwise the length reported by the response
        // is used for it.
        if (model.mSize <= 0) {
            model.mSize = mSize;
        }

        // A cancel before writing clears content_uri and posts a failure with no exception
        // attached.
        if (cancelled) {
            updateState(false, null);
        } else {

            try {
                // The uri path is treated as a file path, and any existing file there is deleted
                // before a new output stream is opened.
                File destFile = new File(contentUri.getPath());
                if (destFile.exists()) {
                    destFile.delete();
                }

                contentProviderStream = getContext().getContentResolver().openOutputStream(contentUri);

                // Record whether the copy completed.
                updateState(copyWithProgress(netStream, contentProviderStream, mSize), null);
            } catch (FileNotFoundException e) {
                DebugLog.error("Can't get attachment; write file not found?", e);
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to log its own message.
                updateState(false, SdkException.from(ErrorCode.IOError, e));
            } catch (IOException e) {
                DebugLog.warn("Can't get attachment; network is disconnected???", e);
                updateState(false, SdkException.from(ErrorCode.IOError, e));
            } finally {

                // Flush and close errors are ignored, so they cannot change the state already
                // recorded. The network stream is not closed here.
                if (contentProviderStream != null) {
                    try {
                        contentProviderStream.flush();
                        contentProviderStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Writes the uri on success and null on failure, so a failed or cancelled download also clears
     * any earlier content_uri. It then sets the status and posts the event.
     */
    private void updateState(boolean success, SdkException exception) {
        Update update = new Update(CalendarAttachment.class, "calendar.db", "Attachments");
        String contentUriString = null;
        if (success) {
            contentUriString = contentUri.toString();
        }
        update.addUpdateColumn("content_uri", contentUriString);
        update.where("_id=?", model.getId());
        update.execute();

        if (success) {
            model.mContentUri = contentUriString;
            downloadEvent.model = model;
            // finished
            downloadEvent.status = 1;

        } else {

            // With a null exception, any exception already on the message is left in place.
            if (exception != null) {
                downloadEvent.exception = exception;
            }
            // failed
            downloadEvent.status = 2;
        }

        eventCenter.postEvent(downloadEvent);

    }

    /**
     * Copy the data from a source stream to an output stream, reporting progress.
     *
     * @return true = success; false = failure of any kind
     * @throws IOException
     */
    private boolean copyWithProgress(InputStream in, OutputStream out, long totalExpectedSize) throws IOException {

        downloadingInfo = new DownloadingInfo();
        downloadingInfo.totalSize = totalExpectedSize;

        // Inform UI that we're in progress
        // Loop until all bytes are copied, or we are cancelled
        byte[] bytes = new byte[16 * 1024];
        int totalRead = 0;
        int bytesRead = 0;
        int priorProgress = 0;
        DebugLog.info("Expected attachment length: " + totalExpectedSize
                + ", attachmentId: " + model.getId());

        // in progress
        downloadEvent.status = 3;
        // A cancel during the copy returns false with a partly written file, which the caller
        // records as a failure.
        while (true) {
            if (cancelled) {
                return false;
            }
            bytesRead = in.read(bytes, 0, bytes.length);
            if (bytesRead < 0) {
                break;
            }
            totalRead += bytesRead;
            out.write(bytes, 0, bytesRead);

            if (totalExpectedSize > 0) {
                // Example: an expected size of 40000 with 16384-byte chunks posts 40 after one
                // chunk and 81 after two. After the third chunk the value is 100, which is not
                // posted here; the post after EOF covers it. A percentage is posted only when it
                // rises and stays below 100.
                long pctProgress = (totalRead * 100L) / totalExpectedSize;
                if ((pctProgress < 100) && (pctProgress > priorProgress)) {
                    downloadEvent.progress = (int) pctProgress;
                    downloadEvent.downloadedBytes = totalRead;
                    eventCenter.postEvent(downloadEvent);
                    priorProgress = downloadEvent.progress;
                }
            } else if (totalExpectedSize == 0) {

                // The percentage is fixed at 0 and priorProgress starts at 0, so this branch never
                // posts. A negative expected size matches neither branch.
                long pctProgress = 0;
                if ((pctProgress < 100) && (pctProgress > priorProgress)) {
                    downloadEvent.progress = (int) pctProgress;
                    downloadEvent.downloadedBytes = 0;
                    eventCenter.postEvent(downloadEvent);
                    priorProgress = downloadEvent.progress;
                }
            }

            // Copied after every chunk, so readers of downloadingInfo see the last posted values.
            downloadingInfo.progress = downloadEvent.progress;
            downloadingInfo.downloadedBytes = downloadEvent.downloadedBytes;
        }

        DebugLog.info("Attachment load reached EOF, totalRead: " + totalRead);
        downloadEvent.progress = 100;
        // The final byte count is set to the expected size, not to the number of bytes actually
        // read.
        downloadEvent.downloadedBytes = totalExpectedSize;
        eventCenter.postEvent(downloadEvent);
        downloadingInfo.progress = downloadEvent.progress;
        downloadingInfo.downloadedBytes = downloadEvent.downloadedBytes;

        // Reading more bytes than expected is only logged. A short read also returns true.
        if (totalRead > totalExpectedSize) {
            DebugLog.info("AttachmentDownload Read more than expected: " + totalRead);
        }
        return true;
    }
}
