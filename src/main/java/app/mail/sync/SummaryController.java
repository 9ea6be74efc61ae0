/*
 * Queues body downloads for single messages on a dedicated worker inherited from
 * CommandController. A download is either the part chosen by partId, encoding and part with a
 * maxDownloadSize value, or the whole raw message through fetchEml. Both are background commands,
 * so they run one after another in request order on this controller's thread, apart from the
 * queues of the other controllers. Each task forwards its arguments and callback to the common
 * email API, which reports the outcome through the callback.
 */
package app.mail.sync;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.callback.MailOperationCallback;

public class SummaryController extends CommandController {
    private static transient IpChange $ipChange;
    private static volatile SummaryController instance;

    /**
     * Lazily creates the one shared instance, and the first call starts its worker thread.
     */
    public static SummaryController getInstance() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1451006285")) {
            return (SummaryController) change.ipc$dispatch("1451006285", new Object[0]);
        }
        if (instance == null) {
            synchronized (SummaryController.class) {
                if (instance == null) {
                    instance = new SummaryController();
                }
            }
        }
        return instance;
    }

    protected SummaryController() {
        super("SummaryController");
    }

    public void fetchMailSummary2(
            final Account p,
            final String folderName,
            final long uid,
            final String partId,
            final String encoding,
            final String part,
            final long maxDownloadSize,
            final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-478342554")) {
            change.ipc$dispatch("-478342554", new Object[]{this, p, folderName, Long.valueOf(uid), partId, encoding, part, Long.valueOf(maxDownloadSize), callback});
            return;
        }
        // This controller has its own queue, so a long summary download here does not delay
        // commands in the message or send controllers.
        putBackgroundCommand("fetchMailSummary", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "-1516270251")) {
                    innerChange.ipc$dispatch("-1516270251", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().fetchMailSummary(p, folderName, uid, partId, encoding, part, maxDownloadSize, callback);
            }
        });
    }

    public void fetchMailEml(
            final Account p,
            final String folderName,
            final long uid,
            final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1803765070")) {
            change.ipc$dispatch("-1803765070", new Object[]{this, p, folderName, Long.valueOf(uid), callback});
            return;
        }
        // Queued at the same background priority as summary fetches, so an EML request made after
        // a summary request waits for that request to finish.
        putBackgroundCommand("fetchMailEml", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "971242582")) {
                    innerChange.ipc$dispatch("971242582", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().fetchEml(p, folderName, uid, callback);
            }
        });
    }
}
