/*
 * Updates the main account's calendar by filling in the hooks of AbsUpdateCalendarTask, then
 * updates each shared calendar in turn. getCalendarAccount picks the main account's calendar row.
 * onFillCalendar sets the calendar's folder id from a mailbox row of this account. When the update
 * is done, onUpdateFinished runs one UpdateSharedCalendarCommand per mailbox the folder datasource
 * returns for the account.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.task.update.command.UpdateSharedCalendarCommand;

import app.mail.api.DatasourceManager;
import app.account.api.FrameworkFacade;
import app.log3.AlimeilLogger;

import java.util.List;

public class UpdateCalendarTask extends AbsUpdateCalendarTask {

    private static final String TAG = "UpdateCalendarTask";

    /**
     * 构造方法
     *
     * @param accountName 主账号名称
     */
    public UpdateCalendarTask(String accountName) {

        super(accountName);
    }

    @Override
    protected String getAccountName() {
        return mAccountName;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected Calendars getCalendarAccount() {
        return DatasourceManager.getCalendarDatasource().queryMainAccount(mAccountName);
    }

    @Override
    protected void onFillCalendar(Calendar calendar) {
        long accountId = FrameworkFacade.getDataStore().getAccountByName(mAccountName).getId();
        Select emailboxSelect = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        emailboxSelect.addColumns("_id", "syncKey", "accountKey", "serverId", "folderAcl");
        emailboxSelect.columnAnd("accountKey", accountId);
        // Narrows the query to this account's mailbox whose type column is 65; executeSingle
        // yields one row or null.
        emailboxSelect.columnAnd("type", 65);
        Mailbox mailbox = emailboxSelect.executeSingle();
        // Without that mailbox the calendar keeps no folder id from this method; the miss is only
        // logged.
        if (mailbox == null) {
            AlimeilLogger.logError("not found shared owner mailbox for accountName = " + mAccountName);
            return;
        }
        calendar.setMyFolderId(mailbox.mServerId);
    }

    @Override
    protected void onUpdateFinished() {
        List<Mailbox> sharedMailboxList = DatasourceManager.getFolderDatasource().queryMailboxesByAccount(mAccountName);
        // A null list skips the shared updates; an empty list runs none either.
        if (sharedMailboxList == null) {
            return;
        }

        for (Mailbox mailbox : sharedMailboxList) {
            UpdateSharedCalendarCommand command = new UpdateSharedCalendarCommand(mAccountName,
                    mailbox.mOwnerEmail, mailbox.mServerId);
            // Commands run one after another in list order on the calling thread.
            command.executeCommand();
        }
    }
}
