/*
 * Fills the hooks of AbstractSyncCalendarTask for a calendar shared by another account.
 * ensureDefaultCalendar makes sure the main calendar and the shared child calendar exist locally,
 * and dispatches a "calendar_folder_data_update" event whenever it creates one. When the main
 * calendar exists, it also records that calendar's id in mCalendarId. findMailbox looks up the
 * shared folder's Mailbox row and keeps it in mSharedMailbox. requestSync and parseSyncResult then
 * read mSharedMailbox and mCalendarId, so they rely on those two methods having run first.
 */
package app.sync;

import android.util.Pair;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.sdk.api.impl.CalendarApiImpl;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

import java.util.Collections;

import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.CalendarDatasource;
import app.mail.api.DatasourceManager;
import app.util6.CalendarUtils;

/**
 * Syncs one shared calendar folder, identified by its owner mSharedAccount and mServerId, beneath
 * the main calendar of accountName.
 */
public class SyncSharedCalendarTask extends AbstractSyncCalendarTask {

    private static final String TAG = "SyncSharedCalendarTask";

    private String mSharedAccount;

    private String mServerId;

    /**
     * Local id of the main calendar of accountName. It is set only when that calendar already
     * exists, and it serves as the parent id for the shared calendar lookup, its creation and
     * event storage.
     */
    private long mCalendarId;

    /**
     * Set by findMailbox, and null when no matching row is found.
     */
    private Mailbox mSharedMailbox;

    public SyncSharedCalendarTask(String accountName, String sharedAccount, String serverId, boolean forceFull) {
        super(accountName, forceFull);
        this.mSharedAccount = sharedAccount;
        this.mServerId = serverId;
    }

    @Override
    protected void ensureDefaultCalendar() {
        CalendarDatasource datasource = DatasourceManager.getCalendarDatasource();

        Calendars parentAccount = datasource.queryMainAccount(accountName);
        // With no main calendar, one is created from the mailbox with role 65 and the method
        // returns. The shared calendar is therefore not created in this same call, and mCalendarId
        // keeps its prior value.
        if (parentAccount == null) {
            CMailLogger.logInfoTagged(TAG, "[checkAccount] has no parentAccount, accountName: " + accountName);

            UserAccountModel account = FrameworkFacade.getDataStore().getAccountByName(accountName);
            if (account == null) {
                return;
            }

            Mailbox inbox = DatasourceManager.getFolderDatasource()
                    .queryMailboxByRole(account.getId(), 65);
            if (inbox != null) {
                Calendars calendar = CalendarUtils.createCalendar(accountName, inbox.mDisplayName, inbox.mServerId);
                EventMessage message = new EventMessage("calendar_folder_data_update", accountName, 1);
                message.data = Collections.singletonList(CalendarApiImpl.buildCalendarModel(calendar));
                MailFacade.getStorage().dispatch(message);
            }

            return;
        }

        CMailLogger.logInfoTagged(TAG, "[checkAccount] has parentAccount, accountName: " + accountName);
        mCalendarId = parentAccount._id;

        // The shared calendar is matched by owner, server id and parent calendar id together.
        Calendars sharedAccount = datasource.queryCalendarById(mSharedAccount, mServerId, mCalendarId);
        if (sharedAccount == null) {
            CMailLogger.logInfoTagged(TAG,
                    "[checkAccount] has parentAccount, sharedAccount is null, create it, mSharedAccount: "
                            + mSharedAccount + ", accountName: " + accountName);

            Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxByPath(accountName, mSharedAccount,
                    mServerId);
            // Without a matching folder row the shared calendar is not created, and no log line is
            // written for this case.
            if (mailbox == null) {
                return;
            }
            Calendars calendar = CalendarUtils.createCalendarWithParent(mSharedAccount, mailbox.mDisplayName, mailbox.mServerId,
                    mCalendarId);
            EventMessage message = new EventMessage("calendar_folder_data_update", accountName, 1);
            message.data = Collections.singletonList(CalendarApiImpl.buildCalendarModel(calendar));
            MailFacade.getStorage().dispatch(message);
            CMailLogger.logInfoTagged(TAG,
                    "[checkAccount] has parentAccount, sharedAccount is null, create it success, mSharedAccount: "
                            + mSharedAccount + ", accountName: " + accountName);
        } else {
            CMailLogger.logInfoTagged(TAG,
                    "[checkAccount] already has parentAccount and sharedAccount, mSharedAccount: " + mSharedAccount
                            + ", accountName: " + accountName);
        }
    }

    @Override
    protected void requestSync(RpcCalendarService service) {
        CMailLogger.logError(StringConcat.concat("sync shared calendar, syncKey = ", syncKey));
        service.syncSharedCalendar(syncKey, mSharedMailbox.mServerId, mSharedMailbox.mFolderAcl, callback);
    }

    @Override
    protected Mailbox findMailbox() {
        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        select.addColumns("_id", "syncKey", "serverId", "accountKey", "serverId", "folderAcl");
        // The row must match the current account, the owner email, the type from getFolderType and
        // the given server id.
        select.columnAnd("accountKey", account.getId());
        select.columnAnd("ownerEmail", mSharedAccount);
        select.columnAnd("type", getFolderType());
        select.columnAnd("serverId", mServerId);
        // executeSingle yields one row or null. The result is stored in mSharedMailbox either way.
        Mailbox sharedOwnerMailbox = (Mailbox) select.executeSingle();
        mSharedMailbox = sharedOwnerMailbox;
        if (sharedOwnerMailbox == null) {
            CMailLogger.logError("not found shared owner mailbox for sharedAccountName = "
                    + mSharedAccount + ", accountName = " + accountName);
            return sharedOwnerMailbox;
        }

        return sharedOwnerMailbox;
    }

    @Override
    protected Pair<String, Integer> parseSyncResult(SyncCalendarResult result) {
        CMailLogger.logError(StringConcat.concat("sync shared calendar success, accountName: ", accountName,
                ", sharedAccountName: ", mSharedAccount, ", serverId: ", mServerId));

        // The returned pair comes directly from syncEvents, which receives the owner account, the
        // parent id and the server id together with the server result.
        return DatasourceManager.getCalendarDatasource()
                .syncEvents(accountName, mSharedAccount, mCalendarId, mServerId, result);
    }

    /**
     * Left empty because this task syncs only its own shared folder.
     */
    @Override
    protected void syncSharedCalendars() {
    }

    /**
     * The value returned here is the type matched in findMailbox. Subclasses can override it to
     * look up another folder type.
     */
    protected int getFolderType() {
        return 70;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
