/*
 * Fetches the calendar part of one locally stored mail, parses it as iCalendar and attaches the
 * resulting event to the local message. execute checks login and that the message exists, and
 * otherwise publishes a "basic_LoadMailBody" failure event with the folder id. It then asks
 * SummaryController to fetch the part recorded on the message and blocks on lock until done is
 * set. Each failure branch of the fetch callback, and each end of parsing, sets done under that
 * lock. Parsing uses the static calendarParser, which has to be assigned beforehand, or no event
 * is stored.
 */
package app.mail.task;

import android.text.TextUtils;

import app.account.api.Callback2;
import app.debug.MailLogUtils;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.SummaryController;
import app.sync2.FolderServerIdCache;
import app.util6.EmailDataFormat;
import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.internet.SyncManager;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import download.ICalendarParser;
import app.account4.MailFacade;

public class FetchMailCalendarTask extends AccountBaseTask {
    /**
     * Together with folderId and mailUid, this builds the local message key.
     */
    private long accountId;
    private long mailUid;
    /**
     * Also resolves the server folder and is sent as param2 in failure events.
     */
    private long folderId;
    // Blocks execute() until the asynchronous fetch and parse are done
    private Object lock = new Object();
    // Set under lock by whichever callback path finishes first
    private boolean done;

    public FetchMailCalendarTask(String id, long accountId, long uid, long folderId) {
        accountName = id;
        this.accountId = accountId;
        this.mailUid = uid;
        this.folderId = folderId;
    }

    @Override
    protected boolean execute() {
        CMailLogger.logInfoTagged("FetchMailCalendarTask",
                StringConcat.concat("FetchMailCalendarTask running, mail uid:", String.valueOf(mailUid)));
        final EventBus eventBus = MailFacade.getStorage();
        if (!isLoggedIn()) {
            EventMessage eventMessage = new EventMessage("basic_LoadMailBody", this.accountName, 2);
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventMessage.param2 = folderId;
            eventBus.dispatch(eventMessage);
            return true;
        }
        // The local key is built from the folder id and the uid as a string.
        final Message message = DatasourceManager.getConversationDatasource().getMessageByKey(accountId, EmailDataFormat.buildKey(folderId, String.valueOf(mailUid)));
        if (message == null) {
            EventMessage eventMessage = new EventMessage("basic_LoadMailBody", this.accountName, 2);
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.MailNotFoundInLocal);
            eventMessage.param2 = folderId;
            eventBus.dispatch(eventMessage);
            return true;
        }
        // Only mails with a recorded calendar part id are fetched; any other mail just logs and
        // returns true without publishing an event.
        if (!TextUtils.isEmpty(message.mCalendarPartId)) {
            CMailLogger.logInfoTagged("FetchMailCalendarTask",
                    StringConcat.concat("UID ", String.valueOf(mailUid), " fetch html part"));
            String calendarPartId = message.mCalendarPartId;
            String calendarEncoding = message.mCalendarEncoding;
            String calendarContentType = message.mCalendarContentType;
            String serverId = FolderServerIdCache.getInstance().getServerId(accountId, folderId);
            SummaryController.getInstance().fetchMailSummary2(account, serverId, mailUid, calendarPartId, calendarEncoding, calendarContentType, -1L, new MailOperationCallback() {

                @Override
                public void fetchMailSummaryStarted(Account account, String folder, long uid, String partId) {
                    super.fetchMailSummaryStarted(account, folder, uid, partId);
                }

                @Override
                public void fetchMailSummaryFailed(Account account, String folder, long uid, Exception e) {
                    super.fetchMailSummaryFailed(account, folder, uid, e);
                    // A failed fetch only releases the waiting thread; no event is published.
                    synchronized (lock) {
                        done = true;
                        lock.notify();
                    }
                }

                @Override
                public void fetchMailSummaryFinished(Account account, String folder, long uid,
                        com.alibaba.alimei.emailcommon.mail.Message msg) {
                    super.fetchMailSummaryFinished(account, folder, uid, msg);
                    try {
                        SyncManager.PartInfo calenderPart = SyncManager.parseParts(MailFacade.getContext(), msg);
                        // A missing calendar part is raised as a MessagingException, so it shares
                        // the reporting and release path of the catch below.
                        if (calenderPart == null || calenderPart.calendar == null) {
                            throw new MessagingException(SDKError.PARSE_ERROR, "no calendar part");
                        } else {
                            // On success the release is left to parseCalendar, so execute keeps
                            // waiting while parsing runs.
                            parseCalendar(message, calenderPart.calendar);
                        }
                    } catch (MessagingException e) {
                        MailLogUtils.reportError("fetchMailSummary", account.getEmail(), account.getHost(), e.getErrorCode(),
                                e.getMessage());
                        synchronized (lock) {
                            done = true;
                            lock.notify();
                        }
                    }
                }
            });
            // The loop rechecks done, so a callback that finishes before execute reaches wait, or
            // a spurious wakeup, is handled and does not miss the signal.
            synchronized (lock) {
                try {
                    while (!done) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the task still returns true.
                    e.printStackTrace();
                }
            }
        } else {
            CMailLogger.logErrorTagged("FetchMailCalendarTask", "no calendar part found");
        }

        return true;
    }

    /**
     * Reads the static parser once into a local, so one value is used for both the null check and
     * the call; with no parser, the waiter is released without attaching anything.
     */
    private void parseCalendar(final Message message, String calendarContent) {
        ICalendarParser parser = calendarParser;
        if (parser == null) {
            notifyWaiter(null);
            return;
        }
        parser.parseICSContent(calendarContent, new Callback2<Calendar>() {
            @Override
            public void onSuccess(Calendar result) {
                // The parsed event is stored against the local message before execute is released.
                DatasourceManager.getConversationDatasource().attachCalendarEvent(accountId, accountName,
                        message, result);
                notifyWaiter(null);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                notifyWaiter(e);
            }
        });
    }

    /**
     * Single release point for the parse stage: it logs a non-null exception, then sets done and
     * wakes execute under the same lock it waits on.
     */
    private void notifyWaiter(AlimeiSdkException exception) {
        if (exception != null) {
            CMailLogger.logErrorThrowable("FetchMailCalendarTask", exception);
        }
        synchronized (lock) {
            done = true;
            lock.notify();
        }
    }

    @Override
    protected String getTaskName() {
        return "FetchMailCalendarTask";
    }

    /**
     * Shared by all instances; while it is null, calendar parts are fetched but never parsed or
     * stored.
     */
    public static ICalendarParser calendarParser;

}
