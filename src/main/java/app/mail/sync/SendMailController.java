/*
 * Queues sending and appending of messages on its own background worker inherited from
 * CommandController; each task forwards account, message and callback to the common email API.
 * Both operations are background commands, so with no foreground commands in this queue they run
 * strictly in the order they were requested. Results reach the caller only through the callback.
 */
package app.mail.sync;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.callback.MailOperationCallback;

public class SendMailController extends CommandController {
    private static transient IpChange $ipChange;
    private static SendMailController instance;

    /**
     * Unlike the other controllers, the whole method is synchronized, so every call takes the
     * class lock and the plain instance field is read under that lock.
     */
    public static synchronized SendMailController getInstance() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1897509143")) {
            return (SendMailController) change.ipc$dispatch("-1897509143", new Object[0]);
        }
        if (instance == null) {
            instance = new SendMailController();
        }
        return instance;
    }

    private SendMailController() {
        super("SendMailController");
    }

    public void appendMail2(final Account p, final String destination, final Message message, final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-501191588")) {
            change.ipc$dispatch("-501191588", new Object[]{this, p, destination, message, callback});
            return;
        }
        // destination is forwarded unchanged to appendMail. The append is queued in the background
        // like sends, so an append requested after a send runs after it.
        putBackgroundCommand("AppendMail", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "-575644647")) {
                    innerChange.ipc$dispatch("-575644647", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().appendMail(p, destination, message, callback);
            }
        });
    }

    public void sendMail3(final Account p, final Message message, final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1975841756")) {
            change.ipc$dispatch("-1975841756", new Object[]{this, p, message, callback});
            return;
        }
        // The Message object is captured by reference, so any change made to it before the worker
        // runs the task is part of what is sent.
        putBackgroundCommand("SendMail", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "1231809816")) {
                    innerChange.ipc$dispatch("1231809816", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().sendMail(p, message, callback);
            }
        });
    }
}
