/*
 * Declares the contract for system calendar access. It lists and reads CalendarModel entries,
 * pages event instances by offset and length, reads and saves EventDetailModel values, updates
 * event status or range, replaces events and deletes calendars. Only listSysCalendars,
 * getSysCalendar, saveSysCalendars, listSysEventInstances and getSysEventDetail return values.
 */
package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;

import java.util.List;

public interface SysCalendarDatasource {

    List<CalendarModel> listSysCalendars();
    CalendarModel getSysCalendar(long calendarId);
    boolean saveSysCalendars(List<CalendarModel> calenderList);
    List<EventInstanceModel> listSysEventInstances(int offset, int length);
    EventDetailModel getSysEventDetail(long calendarId, long eventId, long beginTime);

    void setSysEventFlag(long calendarId, int valueType);
    void saveSysEvent(long id, EventDetailModel calDavEvent);
    void updateSysEventStatus(long eventId, int status);
    /**
     * Takes three longs followed by an int, so argument order is checked only by position.
     */
    void updateSysEventRange(long eventId, long calendarId, long valueType, int newValue);
    void replaceSysEvent(EventDetailModel updateEvent, EventDetailModel localCalEvent,
                         int oldEventIds);
    void deleteSysCalendar(long calendarId);
}
