/*
 * Updates the main account's calendar through AbsUpdateCalendarTask2, which also carries a try
 * count and a CalendarContext. The account and folder lookups match UpdateCalendarTask: the main
 * account's calendar row, and the folder id taken from the account's mailbox of type 65. This task
 * supplies a plain CalendarContext, does nothing when the update finishes, and starts a calendar
 * sync after a success.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;

import app.mail.api.DatasourceManager;
import app.account4.MailFacade;
import app.account.api.FrameworkFacade;
import app.log3.AlimeilLogger;

public class UpdateCalendarTask2 extends AbsUpdateCalendarTask2 {

    public UpdateCalendarTask2(String accountName, long tryCount) {
        super(accountName, tryCount);
    }

    public UpdateCalendarTask2() {
    }

    @Override
    protected AbsUpdateCalendarTask2.CalendarContext createCalendarContext() {
        return new CalendarContext();
    }

    @Override
    protected Calendars getCalendarAccount() {
        return DatasourceManager.getCalendarDatasource().queryMainAccount(mAccountName);
    }

    @Override
    protected String getAccountName() {
        return mAccountName;
    }

    @Override
    protected void onFillCalendar(Calendar calendar) {
        long accountId = FrameworkFacade.getDataStore().getAccountByName(mAccountName).getId();
        Select emailboxSelect = new Select(Mailbox.class, "EmailProvider.db", "Mailbox");
        emailboxSelect.addColumns("_id", "syncKey", "accountKey", "serverId", "folderAcl");
        emailboxSelect.columnAnd("accountKey", accountId);
        emailboxSelect.columnAnd("type", 65);
        Mailbox mailbox = emailboxSelect.executeSingle();
        // If the account has no such mailbox, the folder id stays unset and only an error is
        // logged.
        if (mailbox == null) {
            AlimeilLogger.logError("not found calendar for accountName = " + mAccountName);
            return;
        }
        calendar.setMyFolderId(mailbox.mServerId);
    }

    @Override
    protected void onUpdateFinished() {
    }

    @Override
    protected void onUpdateSuccess() {
        // Starts a calendar sync for the account once the server has accepted the update.
        MailFacade.getCalendarApi(mAccountName).startSyncCalendar(false);
    }
}
