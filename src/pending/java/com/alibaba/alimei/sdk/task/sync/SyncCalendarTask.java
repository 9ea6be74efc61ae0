/*
 * Syncs the account's own calendar by filling in the hooks of AbsSyncCalendarTask. It makes sure a
 * local main calendar exists before syncing and tracks the sync key on the mailbox of type 65.
 * Each page is stored through the calendar datasource. After the last page it starts a sync
 * command for each shared calendar mailbox.
 */
package com.alibaba.alimei.sdk.task.sync;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.datasource.MailboxDatasource;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.task.cmmd.SyncSharedCalendarCommand;
import com.alibaba.alimei.sdk.utils.CalendarUtils;

import java.util.List;

public class SyncCalendarTask extends AbsSyncCalendarTask {

    protected static final String TAG = "SyncCalendarTask";

    public SyncCalendarTask(String accountName, boolean isFullSync) {
        super(accountName, isFullSync);
    }

    @Override
    protected int getCalendarType() {
        // 65 is the main calendar mailbox type
        return 65;
    }

    @Override
    protected void checkAccount() {
        // Creates the local calendar with the account's nickname when none is found for this
        // account; loadUserAccount must return an account here, since nickName is read directly.
        if (DatasourceCenter.getCalendarDatasource().queryMainAccount(mAccountName) == null) {

            UserAccountModel accountModel = AlimeiFramework.getAuthStore().loadUserAccount(mAccountName);
            String nickName = accountModel.nickName;
            CalendarUtils.createCalendar(mAccountName, nickName);
        }
    }

    @Override
    protected Mailbox getMailbox() {
        MailboxDatasource datasource = DatasourceCenter.getMailboxDatasource();

        // Relies on mAccountModel, which the base execute has loaded before calling this.
        Mailbox mailbox = datasource.queryMailboxByType(mAccountModel.getId(), getCalendarType());
        return mailbox;
    }

    @Override
    protected void onSyncSucess(SyncCalendarResult result) {
        DatasourceCenter.getCalendarDatasource().handleCalendarSyncResults(mAccountModel.accountName, result);
    }

    @Override
    protected void onSyncComplete() {

        MailboxDatasource mailboxDatasource = DatasourceCenter.getMailboxDatasource();
        // Runs only when paging ended with no more data; a null list means there is nothing to
        // follow up. Commands are started in list order, each with the shared calendar's owner
        // email and server id.
        List<Mailbox> list = mailboxDatasource.querySharedCalendarMailbox(mAccountName);

        if (list != null) {
            for (Mailbox mailBox : list) {
                SyncSharedCalendarCommand command = new SyncSharedCalendarCommand(mAccountName, mailBox.mOwnerEmail, mailBox.mServerId, false);

                command.executeCommand();

            }
        }
    }

    @Override
    protected void executeSyncCalendar(RpcCalendarService service) {
        SDKLogger.d("sync calendar, syncKey = " + mCurrentSyncKey);
        service.syncCalendar(mCurrentSyncKey, mCallback);
    }
}
