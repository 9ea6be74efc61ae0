/*
 * Updates one shared calendar, identified by the main account name, the shared account name and
 * the shared mailbox's server id. getAccountName reports the shared account. getCalendarAccount
 * finds the row by all three values. onFillCalendar uses the given server id as the folder id
 * directly, with no database lookup.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;

import app.mail.api.DatasourceManager;

public class UpdateSharedCalendarTask extends AbsUpdateCalendarTask {

    private static final String TAG = "UpdateSharedCalendarTask";
    private final String mSharedAccountName;
    /**
     * Server id of the shared mailbox; it serves both as the lookup key and as the calendar's
     * folder id.
     */
    private final String mServerId;

    /**
     * 构造方法
     *
     * @param accountName 主账号名称
     */
    public UpdateSharedCalendarTask(String accountName, String sharedAccountName, String serverId) {
        super(accountName);

        mSharedAccountName = sharedAccountName;
        mServerId = serverId;
    }

    @Override
    protected String getAccountName() {
        return mSharedAccountName;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected Calendars getCalendarAccount() {
        return DatasourceManager.getCalendarDatasource().queryCalendars(mAccountName, mSharedAccountName, mServerId);
    }

    @Override
    protected void onFillCalendar(Calendar calendar) {
        calendar.setMyFolderId(mServerId);
    }

    @Override
    protected void onUpdateFinished() {
        // do nothing
    }
}
