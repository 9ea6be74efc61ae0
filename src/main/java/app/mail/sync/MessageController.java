/*
 * Queues mailbox operations on the single worker thread inherited from CommandController: folder
 * listing, mailbox sync, message detail, moves, deletes and flag changes. Each one forwards its
 * arguments and callback to the common email API when the worker reaches it. Listing folders,
 * syncing a mailbox and fetching message detail are queued as foreground commands and jump ahead
 * of waiting background work such as moves, deletes and flag updates. Every public method returns
 * as soon as the command is queued, and outcomes reach the caller only through the callback.
 */
package app.mail.sync;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

import app.mail.callback.MailOperationCallback;

public class MessageController extends CommandController {
    private static transient IpChange $ipChange;
    private static volatile MessageController instance;

    /**
     * Double-checked locking over the volatile field; the first call also starts this controller's
     * worker thread through the superclass constructor.
     */
    public static MessageController getInstance() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1427323795")) {
            return (MessageController) change.ipc$dispatch("-1427323795", new Object[0]);
        }
        if (instance == null) {
            synchronized (MessageController.class) {
                if (instance == null) {
                    instance = new MessageController();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain the controller and its
     * single worker.
     */
    private MessageController() {
        super("MessageController");
    }

    public void moveMessage2(final Account account, final String srcFolderName, final String destFolderName,
                             final List<Long> uids, final MailOperationCallback callback) {
        IpChange change = $ipChange;
        // When the instant runtime supports this key, the arguments, including the List and the
        // callback, go to the IpChange handler and nothing is queued.
        if (AndroidInstantRuntime.support(change, "-1743808047")) {
            change.ipc$dispatch("-1743808047", new Object[]{this, account, srcFolderName, destFolderName, uids, callback});
            return;
        }
        // Background, so it waits while any foreground command is queued in this controller. The
        // uids list is captured by reference, so its contents are read when the worker runs the
        // task, not when this method returns.
        putBackgroundCommand("moveMessage", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "1839000374")) {
                    innerChange.ipc$dispatch("1839000374", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().moveMessage(account, srcFolderName, destFolderName, uids, callback);
            }
        });
    }

    public void deleteMessage2(final Account account, final String folderName, final List<Long> uids,
                               final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "548479809")) {
            change.ipc$dispatch("548479809", new Object[]{this, account, folderName, uids, callback});
            return;
        }
        // Has the same background priority as moves, so a delete requested after a move runs after
        // it; for example, seq 10 for the move and seq 11 for the delete puts the move first. uids
        // is likewise read when the task runs.
        putBackgroundCommand("deleteMessage", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "31545911")) {
                    innerChange.ipc$dispatch("31545911", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().deleteMessage(account, folderName, uids, callback);
            }
        });
    }

    public void listFolders2(final Account account, final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1147516537")) {
            change.ipc$dispatch("-1147516537", new Object[]{this, account, callback});
            return;
        }
        // Foreground, so a folder listing requested while background commands wait runs before
        // them; among foreground commands, request order holds.
        putForegroundCommand("ListFolders", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "-1775908552")) {
                    innerChange.ipc$dispatch("-1775908552", new Object[]{this});
                    return;
                }
                // The callback given to putForegroundCommand is the same object the API receives,
                // so the queued Command and the API call refer to one callback.
                CommonEmailSdk.getCommonEmailAPI().listFolders(account, callback);
            }
        });
    }

    public void synchronizeMailbox2(final Account account, final String folderName, final int pageIndex,
                                    final long onlyCheck, final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-79802153")) {
            change.ipc$dispatch("-79802153", new Object[]{this, account, folderName, Integer.valueOf(pageIndex), Long.valueOf(onlyCheck), callback});
            return;
        }
        // Foreground like listFolders2, so a sync requested after several queued flag changes runs
        // ahead of them once the running command finishes.
        putForegroundCommand("SyncMailBox", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "-1095850182")) {
                    innerChange.ipc$dispatch("-1095850182", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().synchronizeMailbox(account, folderName, pageIndex, onlyCheck, callback);
            }
        });
    }

    public void fetchMailDetail2(
            final Account account,
            final String folderName,
            final long mailId,
            final String attachPart,
            final String attachType,
            final String attachName,
            final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1995664440")) {
            change.ipc$dispatch("1995664440", new Object[]{this, account, folderName, Long.valueOf(mailId), attachPart, attachType, attachName, callback});
            return;
        }
        // Foreground, so opening a message is not held up behind queued moves, deletes or flag
        // changes; the three attach arguments go to the API unchanged.
        putForegroundCommand("fetchMailDetail", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "2071721021")) {
                    innerChange.ipc$dispatch("2071721021", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().fetchMailDetail(account, folderName, mailId, attachPart, attachType, attachName, callback);
            }
        });
    }

    public void changeMailReadStatus2(
            final Account account,
            final String foldername,
            final long uid,
            final boolean read,
            final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-196351661")) {
            change.ipc$dispatch("-196351661", new Object[]{this, account, foldername, Long.valueOf(uid), Boolean.valueOf(read), callback});
            return;
        }
        // Background, so read-state changes wait behind foreground work; uid and read are boxed
        // only for the dispatch path, and the runnable uses the primitive values.
        putBackgroundCommand("ChangeMailReadStatus", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "1391662651")) {
                    innerChange.ipc$dispatch("1391662651", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().changeMailReadStatus(account, foldername, uid, read, callback);
            }
        });
    }

    public void changeMailFlag(
            final Account account,
            final String foldername,
            final long uid,
            final boolean read,
            final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1547884009")) {
            change.ipc$dispatch("-1547884009", new Object[]{this, account, foldername, Long.valueOf(uid), Boolean.valueOf(read), callback});
            return;
        }
        // The boolean parameter keeps the name read but is passed to changeMailFlagStatus, not
        // changeMailReadStatus; like read changes, it is queued in the background.
        putBackgroundCommand("ChangeMailFlag", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "-415791812")) {
                    innerChange.ipc$dispatch("-415791812", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().changeMailFlagStatus(account, foldername, uid, read, callback);
            }
        });
    }

    public void synchronizeFlag(
            final Account account,
            final String foldername,
            final long uid,
            final long flag,
            final MailOperationCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "891013379")) {
            change.ipc$dispatch("891013379", new Object[]{this, account, foldername, Long.valueOf(uid), Long.valueOf(flag), callback});
            return;
        }
        // flag is a long forwarded as is to syncchronizeFlag; the command name given to the queue
        // uses the same spelling, so log lines show it that way.
        putBackgroundCommand("SyncchronizeFlag", callback, new Runnable() {
            private static transient IpChange $ipChange;

            @Override
            public void run() {
                IpChange innerChange = $ipChange;
                if (AndroidInstantRuntime.support(innerChange, "711604281")) {
                    innerChange.ipc$dispatch("711604281", new Object[]{this});
                    return;
                }
                CommonEmailSdk.getCommonEmailAPI().syncchronizeFlag(account, foldername, uid, flag, callback);
            }
        });
    }

}
