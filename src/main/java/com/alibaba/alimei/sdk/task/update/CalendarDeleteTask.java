/*
 * Removes a calendar event from the local store once the server replies to its deletion. The
 * constructor hands the account and event id to UpdateCalendarTask2, and handleUpdateResult reads
 * the inherited mEventId.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.restfulapi.response.data.itemsupdate.CalendarsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleCalendarUpdateResult;
import app.calendar.ops.CalendarEventStore;

public class CalendarDeleteTask extends UpdateCalendarTask2 {
    public CalendarDeleteTask() {
    }

    public CalendarDeleteTask(String accountName, long eventId) {
        super(accountName, eventId);
    }

    @Override
    protected void handleUpdateResult(CalendarsUpdateResult result) {
        // A null reply or a null result list leaves the local event in place.
        if (result == null || result.getCalendarsResult() == null) {
            return;
        }
        // The entry's own fields are not read; each entry leads to a local delete of the task's
        // own event id.
        for (SingleCalendarUpdateResult calendarResult : result.getCalendarsResult()) {
            new CalendarEventStore(true).deleteEvent(mEventId);
        }
    }
}
