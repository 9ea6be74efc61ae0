/*
 * Declares the calendar store: saving calendars and looking them up by account, id or priority,
 * reading and writing events and their instances, applying server sync results, managing event
 * attachments, and scheduling or cancelling alarms. Both sync entry points take a
 * SyncCalendarResult and return a Pair of a String and an Integer. Events are addressed either by
 * a numeric id or by an EventDetailModel, depending on the method.
 */
package app.mail.api;

import android.util.Pair;

import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;

import java.util.List;

public interface CalendarDatasource {

    Boolean saveCalendars(List<CalendarModel> calendars);

    EventDetailModel queryEventDetail(String type, long id);

    /**
     * Has the same Pair<String, Integer> result shape as syncEvents, which takes the
     * SyncCalendarResult as its last argument instead of its second.
     */
    Pair<String, Integer> handleSyncCalendarResult(String syncKey, SyncCalendarResult calendarResult);

    List<Calendars> querySharedAccount(String address);

    List<Calendars> queryMainAccountWithShared(String account);

    Boolean deleteEvent(String account, long id);

    int removeSharedCalendar(String calendarName, String syncKey, String priority);

    Calendars queryMainAccount(String mainAccount);

    Calendars queryCalendarById(String calendarId, String accountName, long priority);

    int countEventsInAccount(long day);

    Pair<String, Integer> syncEvents(String accountName, String extraInfo, long version, String
            result, SyncCalendarResult priority);

    Calendars queryAccount(long priority);

    List<EventInstanceModel> queryEventInstancesForAccount(String accountName, boolean isAllDay);

    int deleteReminderEvent(EventDetailModel updatedEvent);

    List<EventInstanceModel> queryEventInstances(String accountName, String calendarId,
            long version, long priority);

    List<CalendarAttachmentModel> queryCalendarAttachments(long eventId, long accountId);

    int countEvents(long calendarId);

    List<EventInstanceModel> queryEventInstancesByRange(String userAccount, int flag, int version,
            boolean hasEvents, List<String> queryType, List<String> queryPath);

    Events queryEventEntity(EventDetailModel event);

    void updateEventSeries(EventDetailModel event, EventDetailModel seriesEvent, int
            modifyType);

    /**
     * State and flag are set by event id here and in setEventFlag, while setEventStatus takes the
     * whole EventDetailModel.
     */
    void setEventState(long eventId, int newState);

    /**
     * Takes no arguments, as scheduleAlarm does, so the implementation alone decides which alarms
     * are affected.
     */
    void cancelAlarm();

    void setEventStatus(EventDetailModel event, int status);

    /**
     * Looks up the attachment by a long attachId, whereas deleteCalendarAttachment takes attachId
     * as a String.
     */
    CalendarAttachmentModel queryEventAttachment(long eventId, long accountId, long attachId);

    int updateEventDetail(EventDetailModel updatedEvent);

    List<EventInstanceModel> queryEventInstancesInRange(String accountName, long begin, long
            priority);

    Events queryEvents(long id);

    int countEventsByFlag(String accountName, boolean hasEvents);

    Calendars queryCalendars(String email, String name, String type);

    EventDetailModel queryEventDetailById(long eventId, long busyStatus, long statusType);

    List<EventInstanceModel> queryEventInstancesInDay(String userAccount, int endMinute, int
            startMinute, boolean isAllDay);

    /**
     * One of four ways to store an event, each returning a long: saveEvent by account name,
     * insertEvent and saveEventWithAttachments by calendar id (the latter with an upsert switch),
     * and insertEventEntity from the model alone.
     */
    long saveEvent(String accountName, EventDetailModel eventDetailModel);

    long insertEvent(long calendarId, EventDetailModel event);

    void scheduleAlarm();

    boolean deleteCalendarAttachment(long eventId, long accountId, String attachId);

    long saveEventWithAttachments(long calendarId, EventDetailModel event, boolean shouldUpsert);

    void setEventFlag(long eventId, int newFlag);

    long insertEventEntity(EventDetailModel eventDetail);

    /**
     * Checks a batch of event ids within one calendar, returning Boolean results as a list.
     */
    List<Boolean> checkEventsExist(String calendarId, List<String> eventIds);
}
