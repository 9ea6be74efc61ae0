/*
 * Declares the calendar service contract: reading calendar accounts and event instances, loading
 * and editing event details, attendee and reminder changes, sync and alarm control, and mail
 * reminders kept as events. Most calls are asynchronous and deliver through a ResultCallback,
 * while the sync-prefixed queries and some account lookups return directly. Edits and deletes
 * choose their scope with the int constants declared at the top.
 */
package com.alibaba.alimei.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.response.data.calendar.ScheduleResult;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;

import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;
import java.util.Map;

public interface CalendarApi {
    /**
     * Modify scopes run 0 to 3 with 0 as an unset marker; the delete scopes below have no unset
     * slot, so each DELETE_ value is one less than its MODIFY_ namesake, e.g. DELETE_ALL is 2
     * while MODIFY_ALL is 3.
     */
    int MODIFY_UNINITINALIZED = 0;
    int MODIFY_SELECTED = 1;
    int MODIFY_ALL_FOLLOWING = 2;
    int MODIFY_ALL = 3;

    /**
     * Because both sets share values, an int alone does not reveal its set: DELETE_SELECTED equals
     * MODIFY_UNINITINALIZED (0), and passing a constant from the wrong set to a mode parameter
     * compiles but means something else.
     */
    int DELETE_SELECTED = 0;
    int DELETE_ALL_FOLLOWING = 1;
    int DELETE_ALL = 2;

    /**
     * Several accounts are queried in one call, with the time bounds as strings and the
     * shardCalendarIds array selecting shared calendars.
     */
    void queryCalendarSchedules(final List<String> accounts, final String startTime, final String endTime,
                                final String[] shardCalendarIds, final ResultCallback<ScheduleResult> callback);


    List<CalendarModel> queryMainAccountWithShared(String accountName);
    List<CalendarModel> queryMainAccountWithShared(String accountName, boolean queryWithPrivate);
    /**
     * queryMainAccount exists as a callback form and as a direct-return form below; the direct
     * form makes the caller wait until the lookup finishes.
     */
    void queryMainAccount(String accountName, final ResultCallback<CalendarModel> callback);
    List<CalendarModel> querySharedAccount(String accountName);
    CalendarModel queryMainAccount(String accountName);
    void queryAccount(long accountId, final ResultCallback<CalendarModel> callback);
    void queryAccount(long accountId, boolean private_, final ResultCallback<CalendarModel> callback);

    /**
     * These overloads differ in the range type: long arguments select this form, while int
     * arguments select the day-number forms below, so a call with int literals such as (0, 7, cb)
     * resolves to the int version.
     */
    void queryAllLocalEvents(long startTime, long endTime,
                             ResultCallback<List<EventInstanceModel>> callback);

    void queryAllLocalEvents(int beginJulianDay, int endJulianDay,
                             ResultCallback<List<EventInstanceModel>> callback);

    void queryAllLocalEvents(int beginJulianDay, int endJulianDay,
                             boolean needShared, ResultCallback<List<EventInstanceModel>> callback);

    void queryAllLocalEvents(int beginJulianDay, int endJulianDay,
                             boolean needShared, boolean needHidden, ResultCallback<List<EventInstanceModel>> callback);

    /**
     * Widest overload, adding account and calendar name lists on top of the shared and hidden
     * flags.
     */
    void queryAllLocalEvents(int beginJulianDay, int endJulianDay,
                             boolean needShared, boolean needHidden,
                             List<String> needAccounts, List<String> needCalendars,
                             ResultCallback<List<EventInstanceModel>> callback);

    @WorkerThread
    List<EventInstanceModel> syncQueryLocalEvents(long startTime, long endTime,
                                                  String tz);

    @WorkerThread
    List<EventInstanceModel> syncQuerySystemEvents(long startTime, long endTime,
                                                   long calendarEntryId);

    /**
     * Results come grouped in a map keyed by string rather than as one flat list.
     */
    @WorkerThread
    Map<String, List<EventInstanceModel>> syncQueryAllSystemEvents(
            long startTime, long endTime);

    void queryToadyEvents(boolean needShared,
            ResultCallback<List<EventInstanceModel>> callback);

    /**
     * Events can be loaded by account, calendar entry and event ids, by the same plus an
     * attendee-loading flag, or by serverId and event id.
     */
    void loadEventDetail(long accountId, long calendarEntryId, long eventId,
                         ResultCallback<EventDetailModel> callback);

    void loadEventDetail(long accountId, long calendarEntryId, long eventId,
            boolean loadAttendees, ResultCallback<EventDetailModel> callback);
    void loadEventDetail(String serverId, long eventId,ResultCallback<EventDetailModel> callback);
    void queryAttachment(long accountId, long calendarEntryId, long eventId,
                         ResultCallback<CalendarAttachmentModel> callback);

    /**
     * The mode is a plain int with no compile-time check against the MODIFY_ set; the second
     * overload adds a notify flag.
     */
    void updateEvent(EventDetailModel oldEvent, EventDetailModel newEvent,
                     int modifySelected, ResultCallback<Void> callback);

    void updateEvent(EventDetailModel oldEvent, EventDetailModel newEvent,
            int modifyType, boolean notify, ResultCallback<Void> callback);
    /**
     * deleteEvent accepts ids, a full EventDetailModel or a bare event id; only the bare-id forms
     * report an Integer, the others report Void.
     */
    void deleteEvent(long accountId, long calendarEntryId, long eventKey,
                     int deleteSelected, ResultCallback<Void> callback);
    void deleteEvent(long accountId, long calendarEntryId, long eventKey,
            boolean isHostAccount, int deleteType, ResultCallback<Void> callback);

    void deleteEvent(EventDetailModel eventDetailModel, int deleteSelected,
                     ResultCallback<Void> callback);

    void deleteEvent(long eventId, ResultCallback<Integer> callback);
    void deleteEvent(long eventId, boolean isHostAccount, ResultCallback<Integer> callback);

    /**
     * addEvent variants differ in how the target is named (account id, serverId or none) and in
     * the sync, isImport and isHostAccount flags.
     */
    void addEvent(long accountId, EventDetailModel eventDetailModel,
                  ResultCallback<Void> callback);

    void addEvent(long accountId, EventDetailModel eventModel, boolean sync,
            boolean isImport, ResultCallback<Void> callback);

    void addEvent(long accountId, EventDetailModel eventDetailModel,
            boolean isHostAccount, ResultCallback<Void> callback);

    void addEvent(EventDetailModel eventDetailModel,
                  ResultCallback<Void> callback);

    void addEvent(String serverId, EventDetailModel eventDetailModel,
                  ResultCallback<Void> callback);

    /**
     * Attendee-status and reminder updates each come as a pair, the longer form adding
     * isHostAccount.
     */
    void updateAttendeeStatus(long eventId, int status,
                              ResultCallback<Void> callback);

    void updateAttendeeStatus(long eventId, int status, boolean isHostAccount,
                              ResultCallback<Void> callback);

    void updateReminder(long eventId, int minutes,
                        ResultCallback<Void> callback);

    void updateReminder(long eventId, int minutes, boolean isHostAccount,
                        ResultCallback<Void> callback);

    void startSyncCalendar(boolean force);

    void updateCalendarStatusToServer(String messageId, String calendarId,
                                      int status, int calendarColor, ResultCallback<Integer> callback);

    /**
     * The single-folder form needs an account id and yields one Boolean; the list form takes a
     * list of folder ids and yields a List of Boolean.
     */
    void folderCanModify(String folderId, long accountId,
                         ResultCallback<Boolean> callback);

    void folderCanModify(List<String> folderIds, ResultCallback<List<Boolean>> callback);

    void isOrganizer(long eventId, String email, ResultCallback<Boolean> callback);

    /**
     * notifyReload and the alarm and update calls below take no callback, so the caller receives
     * no completion or error signal from them.
     */
    void notifyReload();

    void createCalendarIfNotExist(String accountName);

    void parseICSContent(String icsContent, ResultCallback<Calendar> callback);

    void scheduleAlarm();

    void cancelAlarm();

    void updateEvents();

    /**
     * 删除账号
     */
    void removeCalendarAccount(final ResultCallback<Boolean> callback);

    /**
     * 查询系统日历文件夹
     */
    @NonNull
    List<CalendarModel> querySystemFolders();

    /**
     * 更新指定日历的可见性
     */
    void updateCalendarVisible(List<CalendarModel> calendarModels, ResultCallback<Boolean> callback);

    /**
     * 添加邮件提醒
     */
    void addMailReminder(EventDetailModel eventDetailModel, final ResultCallback<Long> callback);

    /**
     * 删除邮件提醒
     */
    void deleteMailReminder(long eventId, ResultCallback<Integer> callback);

    /**
     * 删除邮件提醒
     */
    void deleteMailReminder(EventDetailModel eventDetailModel, ResultCallback<Integer> callback);

    /**
     * 获取邮件提醒时间
     */
    void obtainMailReminderTime(EventDetailModel eventDetailModel, final app.account.api.Callback2<Events> callback);

    /**
     * 更新邮件提醒
     */
    void updateMailReminder(EventDetailModel eventDetailModel, ResultCallback<Integer> callback);
}
