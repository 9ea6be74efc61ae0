/*
 * Queues attachment downloads on a worker thread inherited from CommandController, so each fetch
 * runs off the caller's thread and reports through the supplied callback. The shared instance is
 * created lazily, and its constructor starts the worker, so the first getInstance call also starts
 * that thread.
 */
package app.mail.sync;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.callback.MailOperationCallback;

public class AttachmentController extends CommandController {
    private static transient IpChange $ipChange;
    private static volatile AttachmentController instance;

    /**
     * Double-checked locking on the volatile field builds at most one instance; the inner null
     * check stops a thread that waited on the lock from creating a second one.
     */
    public static AttachmentController getInstance() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "72925793")) {
            return (AttachmentController) change.ipc$dispatch("72925793", new Object[0]);
        }
        if (instance == null) {
            synchronized (AttachmentController.class) {
                if (instance == null) {
                    instance = new AttachmentController();
                }
            }
        }
        return instance;
    }

    protected AttachmentController() {
        super("AttachmentController");
    }

    public void fetchAttachment2(
            Account p,
            String folderName,
            long uid,
            String partId,
            String encoding,
            String part,
            long maxDownloadSize,
            MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1972078357")) {
            change.ipc$dispatch("-1972078357", new Object[]{this, p, folderName, Long.valueOf(uid), partId, encoding, part, Long.valueOf(maxDownloadSize), callback});
            return;
        }
        // Queued as a background command, so any foreground command waiting in this controller's
        // queue runs first; the method returns before the download starts, and the result arrives
        // only through the callback.
        putBackgroundCommand("fetchAttachment", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "1348963740")) {
                    innerChange.ipc$dispatch("1348963740", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().fetchAttachment(p, folderName, uid, partId, encoding, part, maxDownloadSize, callback);
            }
        });
    }
}
