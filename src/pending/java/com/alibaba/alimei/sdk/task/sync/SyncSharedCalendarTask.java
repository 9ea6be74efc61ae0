/*
 * Syncs one calendar that another user shares with this account by filling in the hooks of the
 * calendar sync base class. checkAccount makes sure the account's main calendar row and the shared
 * calendar row under it exist, and keeps the main row's id in mParentId for saving results.
 * getMailbox looks up the shared calendar's mailbox and keeps it in mMailbox, whose server id and
 * access value executeSyncCalendar sends. Each result goes to the calendar datasource along with
 * the owner, parent id and server id.
 */
package com.alibaba.alimei.sdk.task.sync;

import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.sdk.datasource.CalendarDatasource;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.utils.CalendarUtils;

public class SyncSharedCalendarTask extends AbsSyncCalendarTask {

    private final static String TAG = "SyncSharedCalendarTask";

    private String mSharedAccount;
    private String mServerId;
    private Mailbox mMailbox;
    private long mParentId;

    public SyncSharedCalendarTask(String accountName, String sharedAccountName, String serverId, boolean isSyncAll) {
        super(accountName, isSyncAll);
        mSharedAccount = sharedAccountName;
        mServerId = serverId;
    }

    @Override
    protected void checkAccount() {
        CalendarDatasource datasource = DatasourceCenter.getCalendarDatasource();
        Calendars calendars = datasource.queryMainAccount(mAccountName);
        // Creating the main calendar does not return its row, so it is queried again to get the
        // _id.
        if (calendars == null) {
            CalendarUtils.createCalendar(mAccountName, mAccountName);
            calendars = datasource.queryMainAccount(mAccountName);
        }

        long parentId = calendars._id;
        // Kept for onSyncSucess, which files results under this parent id.
        mParentId = parentId;

        Calendars sharedAccount = datasource.querySharedAccount(mSharedAccount, mServerId, parentId);
        if (sharedAccount == null) {
            MailboxDatasource mailboxDatasource = DatasourceCenter.getMailboxDatasource();
            Mailbox mailbox = mailboxDatasource.querySharedCalendarMailbox(mAccountName, mSharedAccount, mServerId);
            // The shared row is built from the shared-calendar mailbox's display name and server
            // id, under the main calendar's id.
            CalendarUtils.createSharedCalendar(mSharedAccount, mailbox.mDisplayName, mailbox.mServerId, parentId);
        }
    }

    @Override
    protected int getCalendarType() {
        return 70;
    }

    @Override
    protected Mailbox getMailbox() {
        // Matches the mailbox by account id, owner email, type 70 and server id; executeSingle
        // yields one row or null.
        Select select = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        select.addColumns("_id", "syncKey", "serverId", "accountKey", "serverId", "folderAcl");
        select.columnAnd("accountKey", mAccountModel.getId());
        select.columnAnd("ownerEmail", mSharedAccount);
        select.columnAnd("type", getCalendarType());
        select.columnAnd("serverId", mServerId);
        mMailbox = (Mailbox) select.executeSingle();
        // A missing mailbox is only logged, and null is returned to the caller.
        if (mMailbox == null) {
            SDKLogger.e("not found shared owner mailbox for sharedAccountName = " + mSharedAccount + ", accountName = " + mAccountName);
        }
        return mMailbox;
    }

    @Override
    protected void onSyncSucess(SyncCalendarResult result) {
        DatasourceCenter.getCalendarDatasource().handleSharedCalendarSyncResults(mAccountName, mSharedAccount, mParentId, mServerId, result);
    }

    @Override
    protected void onSyncComplete() {
    }

    @Override
    protected void executeSyncCalendar(RpcCalendarService service) {
        SDKLogger.d("sync calendar, syncKey = " + mCurrentSyncKey);
        // Reads mMailbox, so getMailbox must have set it before this runs.
        service.syncSharedCalendar(mCurrentSyncKey, mMailbox.mServerId, mMailbox.mFolderAcl, mCallback);
    }
}
