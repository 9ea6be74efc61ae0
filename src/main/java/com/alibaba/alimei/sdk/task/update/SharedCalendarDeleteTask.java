/*
 * Shared-calendar version of the delete handler, removing the event from the local store after the
 * server replies. The constructor passes the account, shared account name, server id and event id
 * to UpdateSharedCalendarTask2.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.restfulapi.response.data.itemsupdate.CalendarsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleCalendarUpdateResult;
import app.calendar.ops.CalendarEventStore;

public class SharedCalendarDeleteTask extends UpdateSharedCalendarTask2 {
    public SharedCalendarDeleteTask() {
    }

    public SharedCalendarDeleteTask(String accountName, String sharedAccountName, String serverId, long eventId) {
        super(accountName, sharedAccountName, serverId, eventId);
    }

    @Override
    protected void handleUpdateResult(CalendarsUpdateResult result) {
        // A null reply or a null result list changes nothing locally.
        if (result == null || result.getCalendarsResult() == null) {
            return;
        }
        // No entry field is inspected; the delete always targets the task's own mEventId.
        for (SingleCalendarUpdateResult calendarResult : result.getCalendarsResult()) {
            new CalendarEventStore(true).deleteEvent(mEventId);
        }
    }
}
