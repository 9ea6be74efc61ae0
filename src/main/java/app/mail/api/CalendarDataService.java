/*
 * Declares calendar operations: listing calendars, reading event instances over a time range for
 * one calendar or for all of them, fetching one event's detail, inserting and updating events, and
 * changing a calendar's visibility, sync mode or existence. Calendar and event ids are passed as
 * longs.
 */
package app.mail.api;

import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;

import java.util.List;
import java.util.Map;

public interface CalendarDataService {
    List<CalendarModel> getCalendars();

    CalendarModel getCalendar(long calendarId);

    /**
     * Takes int bounds, while queryEventInstances and queryAllEventInstances take long bounds.
     */
    List<EventInstanceModel> getEventInstancesInRange(int start, int end);

    List<EventInstanceModel> queryEventInstances(long calendarId, long start, long end);

    /**
     * Takes the same start and end pair that the instance queries take, together with the event
     * id.
     */
    EventDetailModel getEventDetailById(long eventId, long start, long end);

    boolean hasCalendarChanges(List<CalendarModel> calendars);

    void insertEvent(long calendarId, EventDetailModel event);

    void updateEventSeries(EventDetailModel newEvent, EventDetailModel oldEvent, int mode);

    void updateEventReminder(long eventId, long start, long end, int reminder);

    void deleteCalendar(long calendarId);

    void setCalendarVisibility(long calendarId, int visibility);

    void setCalendarSyncMode(long calendarId, int mode);

    /**
     * Instances grouped by calendar, keyed by the calendar id as a String.
     */
    Map<String, List<EventInstanceModel>> queryAllEventInstances(long start, long end);
}
