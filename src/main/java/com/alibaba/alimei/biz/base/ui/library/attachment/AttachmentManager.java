/*
 * Process-wide hub for attachment downloads. Callers start a download through one of the two
 * download methods; the mail storage then raises basic or calendar download events, and each event
 * becomes a progress or result callback to every registered DownloadListener. Calendar attachments
 * are converted to and from the plain AttachmentModel, so listeners always see one type. The
 * single instance registers its two event listeners when it is first built and never unregisters
 * them, while listeners added here stay in the list until their owners remove them.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.account.util.AttachmentConverter;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;

/**
 * 附件管理类
 */
public class AttachmentManager {

    private static transient IpChange $ipChange;


    private Context context;

    private static AttachmentManager instance;
    private Handler handler;

    /**
     * Keeping the application context stops this long-lived singleton from holding on to an
     * Activity that a caller passed in.
     */
    private AttachmentManager(Context context) {
        this.context = context.getApplicationContext();
        this.attachmentCache = new AttachmentCache();
        this.handler = new Handler(Looper.getMainLooper());
        // Field initialisers run before this body, so both listener fields are already non-null
        // here; each event name is routed to its own handler.
        MailFacade.getStorage().registerEventListener(basicDownloadListener, "basic_AttachmentDownload");
        MailFacade.getStorage().registerEventListener(calendarDownloadListener, "calendar_AttachmentDownload");
    }

    /**
     * Double-checked lock: the first call builds the instance with its context, and later calls
     * return that instance and ignore their own context argument.
     */
    public static AttachmentManager getInstance(Context context) {
        // When $ipChange is set and supports this method's key, the call is forwarded to it with
        // the same arguments and the body below is skipped; the same guard opens most methods in
        // these files.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-535274734")) {
            return (AttachmentManager) change.ipc$dispatch("-535274734", new Object[]{context});
        }

        if (instance == null) {
            synchronized (AttachmentManager.class) {
                if (instance == null) {
                    instance = new AttachmentManager(context);
                }
            }
        }
        return instance;
    }

    private void onBasicDownload(EventMessage eventMessage) {
        // The cast assumes that basic download events carry an AttachmentModel; a null data value
        // passes the cast and is then dropped in handleDownloadEvent.
        AttachmentModel attachment = (AttachmentModel) eventMessage.data;
        handleDownloadEvent(attachment, eventMessage);
    }

    private void onCalendarDownload(EventMessage eventMessage) {
        CalendarAttachmentModel calendarAttachment = (CalendarAttachmentModel) eventMessage.data;
        // Converting here means listeners receive the same AttachmentModel type for both kinds of
        // event.
        AttachmentModel attachment = AttachmentConverter.toAttachment(calendarAttachment);
        handleDownloadEvent(attachment, eventMessage);
    }

    /**
     * Holds listeners in the order they were added; a callback that adds or removes a listener
     * changes this ArrayList while it is being iterated, and ArrayList rejects that with
     * ConcurrentModificationException.
     */
    private ArrayList<DownloadListener> listeners = new ArrayList<>();

    private void notifyProgress(int progress, String attachmentId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "663255600")) {
            change.ipc$dispatch("663255600", new Object[]{this, progress, attachmentId});
            return;
        }

        // Unlike notifyResult, this loop has no catch, so an exception from one listener reaches
        // the event dispatcher and the remaining listeners are skipped.
        for (DownloadListener listener : listeners) {
            listener.onDownloadProgress(progress, attachmentId);
        }
    }

    private void notifyResult(int result, AttachmentModel attachment, AlimeiSdkException exception) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-509612637")) {
            change.ipc$dispatch("-509612637", new Object[]{this, result, attachment, exception});
            return;
        }

        // The try wraps the whole loop, so a listener that throws is logged, but every listener
        // after it misses this result.
        try {
            for (DownloadListener listener : listeners) {
                listener.onDownloadResult(result, attachment, exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("AttachmentManager", "notify error ", e);
        }
    }

    private AttachmentCache attachmentCache;

    private final EventListener basicDownloadListener = eventMessage -> onBasicDownload(eventMessage);
    private final EventListener calendarDownloadListener = eventMessage -> onCalendarDownload(eventMessage);

    private void handleDownloadEvent(AttachmentModel tmpAttachment, EventMessage eventMessage) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-358914699")) {
            change.ipc$dispatch("-358914699", new Object[]{this, tmpAttachment, eventMessage});
            return;
        }

        // Either null ends handling with only a verbose log, so listeners hear nothing about that
        // event.
        if (null == tmpAttachment || null == eventMessage) {
            Logger2.verbose("AttachmentManager", "onDownloadEventCallback return for null object");
            return;
        }

        // Status codes map to listener calls: status 2 gives result 1 with the event's exception,
        // status 1 gives result 0 with a null exception, and any other status is a progress update
        // taken from param1.
        if (2 == eventMessage.status) {
            // 出错
            Logger2.verbose("AttachmentManager", "attachment name = " + tmpAttachment.name + " download failed, exception = " + eventMessage.exception);
            notifyResult(1, tmpAttachment, eventMessage.exception);
        } else if (1 == eventMessage.status) {
            notifyResult(0, tmpAttachment, null);
        } else {
            notifyProgress(eventMessage.param1, tmpAttachment.attachmentId);
        }
    }

    /**
     * mailId may be null, as downloadAttachment passes it; it is forwarded only for non-calendar
     * attachments, and completion arrives later through storage events, not through a return
     * value.
     */
    public void downloadAttachmentWithAccount(final String accountName, final String mailId, final AttachmentModel attachment) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "295883334")) {
            change.ipc$dispatch("295883334", new Object[]{this, accountName, mailId, attachment});
            return;
        }

        // Calendar attachments are converted and go through the calendar download path; all others
        // are handed to AlimeiSdkProxy.sendAttachment.
        if (attachment.isFromCalendar()) {
            CalendarAttachmentModel calendarAttachment = AttachmentConverter.toCalendarAttachment(attachment);
            MailFacade.downloadCalendarAttachment(accountName, calendarAttachment);
        } else {
            AlimeiSdkProxy.sendAttachment(accountName, mailId, attachment);
        }
    }

    public void addListener(DownloadListener listener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2032370831")) {
            change.ipc$dispatch("2032370831", new Object[]{this, listener});
            return;
        }

        // contains uses equals, so adding the same listener twice leaves one entry, and it is
        // notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1618112106")) {
            change.ipc$dispatch("-1618112106", new Object[]{this, listener});
            return;
        }

        // Removing a listener that was never added does nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * As handleDownloadEvent sends them, result 0 is success with a null exception and result 1 is
     * failure; progress carries the event's param1 together with the attachment id.
     */
    public interface DownloadListener {
        void onDownloadResult(int result, AttachmentModel attachment, AlimeiSdkException exception);

        void onDownloadProgress(int progress, String attachmentId);
    }

    /**
     * Same as downloadAttachmentWithAccount with a null mail id.
     */
    public void downloadAttachment(final String accountName, final AttachmentModel attachment) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-728850628")) {
            change.ipc$dispatch("-728850628", new Object[]{this, accountName, attachment});
            return;
        }

        downloadAttachmentWithAccount(accountName, null, attachment);
    }
}
