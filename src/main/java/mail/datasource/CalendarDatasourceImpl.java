/*
 * Stores calendar data in the calendar.db database. That data covers calendars, events, reminders,
 * attendees and attachments, written through query builders and the event, reminder and attendee
 * store helpers. Server sync results arrive as lists of calendar items. Inside one transaction
 * each item becomes a master event row plus exception rows, and the new sync key and access-rights
 * string are then written to the matching mail folder. Local edits and deletes of recurring events
 * become updates to the series row, truncated rules or new exception rows that point back through
 * original_sync_id and originalInstanceTime. Reads resolve an account name to its main calendar
 * (parentId 0) and the shared calendars under it, then ask the database helper for expanded
 * instances in a time window.
 */
package mail.datasource;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Pair;

import com.alibaba.alimei.contact.db.entry.ContactEntry;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.alimei.restfulapi.data.calendar.EventAlarmTime;
import com.alibaba.alimei.restfulapi.data.calendar.EventAttendee;
import com.alibaba.alimei.restfulapi.data.calendar.EventExceptionDate;
import com.alibaba.alimei.restfulapi.data.calendar.EventRecurRule;
import com.alibaba.alimei.restfulapi.data.calendar.EventWeekDay;
import com.alibaba.alimei.restfulapi.data.calendar.dst.TimeDes;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.FolderCanModifyResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.calendar.common.DateException;
import com.alibaba.alimei.sdk.calendar.common.EventRecurrence;
import com.alibaba.alimei.sdk.calendar.common.RecurrenceRule;
import com.alibaba.alimei.sdk.calendar.helper.CalendarDbHelper;
import com.alibaba.alimei.sdk.db.calendar.entry.Attendees;
import com.alibaba.alimei.sdk.db.calendar.entry.CalendarAttachment;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.db.calendar.entry.Reminders;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.AttendeeModel;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.ReminderModel;
import com.alibaba.alimei.sdk.model.calendar.CalendarModel;

import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.calendar.ops.AttendeeOperation;
import app.calendar.ops.CalendarEventStore;
import app.calendar.ops.ReminderOperation;
import app.event.EventMessage;
import app.log3.AlimeilLogger;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.CalendarDatasource;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.util6.BodyUtils;
import duration.DurationParser;
import recurrence.RecurrenceExpander;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Every query builder created here names the database from getDatabaseName, except the contact
 * lookup and the mailbox access-rights update, which name their own databases.
 */
public class CalendarDatasourceImpl extends BaseDatasource implements CalendarDatasource {

    private static final String LOG_TAG = "CalendarDatasourceImpl";

    @Override
    protected String getDatabaseName() {
        return "calendar.db";
    }

    @Override
    public Calendars queryAccount(long accountId) {
        // Ids of zero or below are rejected before any query and yield null.
        if (accountId <= 0) {
            return null;
        }

        // The calendar is looked up by primary key; executeSingle gives at most one row, or null
        // when none matches.
        Select select = new Select(Calendars.class, getDatabaseName(), "Calendars");
        select.columnAnd("_id", accountId);
        Calendars calAcoount = (Calendars) select.executeSingle();

        if (calAcoount == null) {
            return null;
        }

        return calAcoount;
    }

    /**
     * Puts the event into the main calendar of accountName with canSync 1, because needOrganizer
     * is passed as true.
     */
    @Override
    public long saveEvent(String accountName, EventDetailModel eventDetailModel) {
        return insertAccountEvent(accountName, eventDetailModel, true);
    }

    @Override
    public EventDetailModel queryEventDetail(String accountName, long eventId) {
        return CalendarDbHelper.getInstance().queryEventDetailByAccount(accountName, eventId);
    }

    /**
     * Writes the flag value into the minutes column of every reminder of the event, so all of its
     * reminders get the same minutes, and then marks the event row dirty.
     */
    @Override
    public void setEventFlag(long eventId, int flag) {
        Update updateReminders = new Update(Reminders.class, getDatabaseName(), "Reminders");
        updateReminders.addUpdateColumn("minutes", flag);
        updateReminders.where("event_id=?", new Object[]{eventId});
        updateReminders.execute();

        Update updateEvent = new Update(Events.class, getDatabaseName(), "Events");
        updateEvent.addUpdateColumn("dirty", 1);
        updateEvent.where("_id=?", new Object[]{eventId});
        updateEvent.execute();
    }

    /**
     * Inserts into the calendar with id accountID; the organizer comes from the calendar owner and
     * canSync is 1.
     */
    @Override
    public long insertEvent(long accountID, EventDetailModel eventDetailModel) {
        return saveEventWithAttachments(accountID, eventDetailModel, true);
    }

    /**
     * isrsv is passed as false, so insertCalendarEvent overwrites organizer and organizerName with
     * the calendar's owner and display name; needOrganizer only decides whether canSync is 1 or 0.
     */
    @Override
    public long saveEventWithAttachments(long accountID, EventDetailModel eventDetailModel, boolean needOrganizer) {
        return insertCalendarEvent(accountID, eventDetailModel, false, needOrganizer);
    }

    /**
     * Delegates with includeShared true, so the main calendar and its shared calendars are all
     * searched; the first argument is used as the account name.
     */
    @Override
    public List<EventInstanceModel> queryEventInstancesInRange(String serverId, long startMillis, long endMillis) {
        return queryEventInstancesInRange(serverId, startMillis, endMillis, true);
    }

    /**
     * Replaces the event linked to the model's message. The old row in the default account's main
     * calendar is deleted, then a new one is inserted. Returns 1 on success, and -1 on null input
     * or when the insert gives no positive id; the result of the delete is not checked.
     */
    @Override
    public int updateEventDetail(EventDetailModel event) {
        if (event == null) {
            return -1;
        }
        deleteMessageEvent(event);
        long eventId = insertDefaultEvent(event);
        if (eventId <= 0) {
            return -1;
        }
        return 1;
    }

    /**
     * Returns the delete count, or -1 for null input, a missing default main calendar, or no event
     * with the model's messageServerId in it.
     */
    @Override
    public int deleteReminderEvent(EventDetailModel event) {
        if (event == null) {
            return -1;
        }
        return deleteMessageEvent(event);
    }

    /**
     * Applies sync results for the account's own calendar to its main calendar row. The pair holds
     * that calendar's server_id and the number of items handled, or an empty id and 0 when the
     * account has no main calendar.
     */
    @Override
    public Pair<String, Integer> handleSyncCalendarResult(String accountName, SyncCalendarResult syncResult) {
        Calendars account = queryMainAccount(accountName);
        if (account == null) {
            CMailLogger.logError(StringConcat.concat("not exisits calendar account for accountName : ", accountName));
            return new Pair<String, Integer>("", 0);
        }

        String accountServerId = account.server_id;
        return new Pair<String, Integer>(accountServerId, handleMainCalendarSyncResult(account, accountName, syncResult));
    }

    /**
     * Applies shared-calendar results to the calendar whose account_name is serverId, whose
     * mailbox_server_id matches and whose parentId is parentAccountId. serverId and
     * mailboxServerId are passed on so that the sync key is stored on the shared folder, not the
     * main one.
     */
    @Override
    public Pair<String, Integer> syncEvents(String accountName, String serverId, long parentAccountId, String mailboxServerId, SyncCalendarResult syncResult) {
        Calendars parentAccount = queryCalendarById(serverId, mailboxServerId, parentAccountId);

        if (parentAccount == null) {
            CMailLogger.logError("not found shared accunt for accountName : " + serverId + ", parentAccount = " + accountName);
            return new Pair<String, Integer>("", 0);
        }

        return new Pair<String, Integer>(parentAccount.server_id, handleCalendarSyncResult(parentAccount, accountName, syncResult, serverId, mailboxServerId));
    }

    /**
     * Deletes calendar rows and returns how many were removed; it reads nothing else from them.
     */
    @Override
    public int countEventsByFlag(String accountName, boolean deleteForever) {
        if (TextUtils.isEmpty(accountName)) {
            CMailLogger.logErrorTagged(LOG_TAG, "deleteCalendarAccount fail for accountName is null");
            return 0;
        }
        Select select = new Select(Calendars.class, getDatabaseName(), "Calendars");
        select.columnAnd("account_name", accountName);
        Calendars calendarAccount = (Calendars) select.executeSingle();
        if (calendarAccount == null) {
            CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("deleteCalendarAccount fail for has no account with accountName: ", accountName));
            return 0;
        }

        // The delete joins its two conditions with OR: it removes any calendar named accountName
        // plus every calendar whose parentId is the id just found.
        long accountId = calendarAccount._id;
        Delete delete = new Delete(Calendars.class, getDatabaseName(), "Calendars");
        delete.columnOr("account_name", accountName);
        delete.columnOr("parentId", accountId);
        int count = delete.execute();

        //通知日历账号更新
        if(deleteForever){
            EventMessage tLocationUpdateMsg = new EventMessage("basic_UpdateAddCalendar", accountName, 1);
            FrameworkFacade.getSyncPolicy().postEvent(tLocationUpdateMsg);
        }

        return count;
    }

    /**
     * Replaces or creates the event linked to the model's message and returns the new id, or -1
     * for a null model.
     */
    @Override
    public long insertEventEntity(EventDetailModel model) {
        if (model == null) {
            return -1;
        }

        // The existence check searches all calendars, while deleteMessageEvent only removes a
        // matching row from the default account's main calendar. insertDefaultEvent runs in every
        // case, so a row is inserted even when no old one existed.
        Select select = new Select(Events.class, getDatabaseName(), "Events");
        select.where("message_server_id=?", new Object[]{model.messageServerId});
        Events event = (Events) select.executeSingle();
        if(event != null){
            deleteMessageEvent(model);
        }
        return insertDefaultEvent(model);
    }

    /**
     * Returns the first event row from any calendar whose message_server_id equals the model's, or
     * null.
     */
    @Override
    public Events queryEventEntity(EventDetailModel model) {
        if (model == null) {
            return null;
        }

        Select select = new Select(Events.class, getDatabaseName(), "Events");
        select.columnAnd("message_server_id", model.messageServerId);
        Events event = (Events) select.executeSingle();
        if (event == null) {
            return null;
        }
        return event;
    }

    @Override
    public Events queryEvents(long eventId) {
        Select select = Select.newTableSelect(Events.class, getDatabaseName(), "Events");
        select.columnAnd("_id", eventId);
        return (Events) select.executeSingle();
    }

    @Override
    public List<Boolean> checkEventsExist(String accountName, List<String> eventitemIds) {
        // The result list is filled only by onSuccess, which appends the server's can-modify flags
        // in the order given. Service or network errors and an empty response leave it empty, and
        // the list is returned as it stands once folderCanModify returns.
        final List<Boolean> canModify = new ArrayList<Boolean>();
        AlimeiResfulApi.getCalendarService(accountName, false).folderCanModify(eventitemIds, new RpcCallback<FolderCanModifyResult>() {
            @Override
            public void onSuccess(FolderCanModifyResult folderCanModifyResult) {
                if (folderCanModifyResult != null && folderCanModifyResult.getCanModifyList() != null) {
                    canModify.addAll(folderCanModifyResult.getCanModifyList());
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {

            }

            @Override
            public void onNetworkException(NetworkException exception) {

            }

            @Override
            public void onPostExecute(FolderCanModifyResult folderCanModifyResult) {

            }
        });

        return canModify;
    }

    /**
     * Asks the server whether the calendar with this local id can be modified, by sending its
     * server_id as the only item to check.
     */
    @Override
    public Boolean deleteEvent(String accountName, long accountId) {
        Calendars account = queryAccount(accountId);
        if (account == null) {
            return Boolean.FALSE;
        }
        List<String> serverIds = new ArrayList<String>(1);
        serverIds.add(account.server_id);
        List<Boolean> canModify = checkEventsExist(accountName, serverIds);
        // The answer is the first returned flag; an unknown local calendar or an empty reply gives
        // false.
        return !canModify.isEmpty() ? canModify.get(0).booleanValue() : false;
    }

    /**
     * Passes accountId to the event store's delete and returns that call's result unchanged.
     */
    @Override
    public int countEventsInAccount(long accountId) {
        int calendarId = new CalendarEventStore(false).delete(accountId);
        return calendarId;
    }

    /**
     * which chooses how a recurring event changes: 1 inserts a one-off exception row, 2 splits the
     * series at the edited instance, and 3 rewrites the whole series. An original without a rule
     * is updated in place whatever which is. Reminders and attendees of the resulting row are
     * replaced at the end.
     */
    @Override
    public void updateEventSeries(EventDetailModel eventResource, EventDetailModel originalEvent, int which) {
        if (eventResource == null) {
            AlimeilLogger.logDebugTagged(LOG_TAG, "[upateEvent]currentModel is null");
            return;
        }
        if (originalEvent == null) {
            AlimeilLogger.logDebugTagged(LOG_TAG, "[upateEvent]originModel is null");
            return;
        }

        AlimeilLogger.logDebugTagged(LOG_TAG, "user update event modifyWhich = " + which + ", currentModel = " + eventResource + ", origianlModel = " + originalEvent);
        // Values come from the edited model; the branches below may add, drop or override columns
        // before they are written.
        ContentValues curValues = buildEventValues(eventResource);
        if (curValues == null) {
            AlimeilLogger.logDebugTagged(LOG_TAG, "[upateEvent]curValues is null");
            return;
        }

        // hasAlarm is set only when reminders exist; buildEventValues has already set
        // hasAttendeeData the same way.
        List<ReminderModel> reminderModels = eventResource.reminderList;
        if (reminderModels != null && reminderModels.size() > 0) {
            curValues.put("hasAlarm", 1);
        }
        List<AttendeeModel> attendeeModels = eventResource.attendeeList;
        if (attendeeModels != null && attendeeModels.size() > 0) {
            curValues.put("hasAttendeeData", 1);
        }

        // insertEventId starts as the original's id so that, when the row is updated in place, the
        // reminder and attendee rewrite below targets that row. Branches that insert a new row
        // replace it with the new id.
        long toBeUpdateEventId = originalEvent.id;
        long insertEventId = toBeUpdateEventId;
        // An empty original rule means a single event, so which is not consulted.
        if (TextUtils.isEmpty(originalEvent.rrule)) {
            new CalendarEventStore(false).update(toBeUpdateEventId, curValues);
        } else {
            if (1 == which) {
                //添加一次例外
                long curInstanceTime = originalEvent.startMillis;
                curValues.put("original_sync_id", originalEvent.syncId); //assign original id from origanl event
                curValues.put("originalInstanceTime", curInstanceTime);
                curValues.remove("rrule");
                long curStart = eventResource.startMillis;
                long curEnd = eventResource.endMillis;
                // When both edited times are positive they become a fixed start and end, and the
                // duration column is dropped.
                if (curStart > 0 && curEnd > 0) {
                    curValues.put("dtstart", curStart);
                    curValues.put("dtend", curEnd);
                    curValues.remove("duration");
                } else if (curValues.containsKey("duration")) {
                    String curDurationStr = curValues.getAsString("duration");
                    if (!TextUtils.isEmpty(curDurationStr)) {
                        DurationParser durationParser = new DurationParser();
                        try {
                            durationParser.parse(curDurationStr);
                            long curDuration = durationParser.getMillis();
                            curEnd = eventResource.startMillis + curDuration;
                            curValues.remove("duration");
                            curValues.put("dtend", curEnd);
                        } catch (DateException e) {
                            e.fillInStackTrace();
                            CMailLogger.logError("CalendarDatasourceImpl, updateEvent exception e = " + e);
                        }
                    }
                }
                // originalAllDay and the status are copied from the series, not from the edit.
                curValues.put("originalAllDay", originalEvent.allDay ? 1 : 0);
                curValues.put("eventStatus", originalEvent.status);
                insertEventId = new CalendarEventStore(false).insert(curValues);
            } else if (2 == which) {
                // The edit dropped the rule, so a new single event is inserted. Depending on
                // isStartChanged, the original is either deleted or cut off before the edited
                // start.
                if (TextUtils.isEmpty(eventResource.rrule)) { //由重复改成新事项
                    // isStartChanged is true when the edited start equals the stored dtstart of
                    // the row with the edited model's id, or when no such row exists; then the
                    // whole original row is deleted.
                    boolean change = isStartChanged(eventResource, originalEvent);
                    if (change) {
                        new CalendarEventStore(false).delete(originalEvent.id);
                    } else {
                        truncateRecurrence(originalEvent, eventResource.startMillis);
                    }
                    curValues.put("eventStatus", originalEvent.status);
                    insertEventId = new CalendarEventStore(false).insert(curValues);
                } else {
                    // The same test is used when a rule is kept: on true the original row is
                    // updated in place after applyRecurrenceChange, otherwise the series is split
                    // into two rows.
                    boolean change = isStartChanged(eventResource, originalEvent);
                    if (change) {
                        applyRecurrenceChange(originalEvent, eventResource, curValues, which);
                        new CalendarEventStore(false).update(toBeUpdateEventId, curValues);
                    } else {
                        // truncateRecurrence ends the original before the edited start and returns
                        // a rule for the remaining instances. That rule replaces the new row's
                        // rrule only when the edit kept the original rule text, so a rule the user
                        // changed is stored as edited.
                        String newTruncatedRRule = truncateRecurrence(originalEvent, eventResource.startMillis);
                        if (eventResource.rrule.equals(originalEvent.rrule)) {
                            curValues.put("rrule", newTruncatedRRule);
                        }
                        curValues.put("eventStatus", originalEvent.status);
                        insertEventId = new CalendarEventStore(false).insert(curValues);
                    }
                }
            } else if (3 == which) {
                // Without a rule the original row is removed and a new single event inserted. With
                // a rule the original row is updated in place, and applyRecurrenceChange may shift
                // its dtstart.
                if (TextUtils.isEmpty(eventResource.rrule)) { //由重复改成新事项
                    new CalendarEventStore(false).delete(originalEvent.id);
                    insertEventId = new CalendarEventStore(false).insert(curValues);
                } else {
                    applyRecurrenceChange(originalEvent, eventResource, curValues, which);
                    new CalendarEventStore(false).update(toBeUpdateEventId, curValues);
                }
            }
        }

        // Reminders are replaced by deleting and then inserting. saveReminders writes nothing for
        // a null or empty list, so an edit without reminders leaves the event with none.
        Delete reminderDelete = new Delete(Reminders.class, getDatabaseName(), "Reminders");
        reminderDelete.where("event_id=?", new Object[]{insertEventId});
        reminderDelete.execute();
        saveReminders(eventResource.reminderList, insertEventId, false);

        // Attendees are replaced in the same two steps as reminders.
        Delete attendeeDelete = new Delete(Attendees.class, getDatabaseName(), "Attendees");
        attendeeDelete.where("event_id=?", new Object[]{insertEventId});
        attendeeDelete.execute();
        saveAttendees(eventResource.attendeeList, insertEventId, false);
    }

    /**
     * deleteWhich matters only for recurring events: 0 cancels one instance with a new exception
     * row, 1 ends the series before the instance, and 2 deletes the whole series. A row without a
     * rule is deleted, or only given status 2 when it is itself an exception of a series
     * (originalSyncId set).
     */
    @Override
    public void setEventStatus(EventDetailModel model, int deleteWhich) {
        if (model == null) {
            AlimeilLogger.logDebugTagged(LOG_TAG, "[deleteEvent]eventDetailModel is null");
            return;
        }

        AlimeilLogger.logDebugTagged(LOG_TAG, "user delete calendar event deleteWhich = " + deleteWhich + ", model = " + model);
        long startMillis = model.startMillis;
        String rrule = model.rrule;
        String originalSyncId = model.originalSyncId;
        if (TextUtils.isEmpty(rrule)) {
            if (TextUtils.isEmpty(originalSyncId)) {
                AlimeilLogger.logDebugTagged(LOG_TAG, "user delete none rrule calendar event");
                new CalendarEventStore(false).delete(model.id);
            } else {
                //例外事项只标记为取消
                ContentValues values = new ContentValues();
                values.put("eventStatus", 2);
                AlimeilLogger.logDebugTagged(LOG_TAG, "user delete none rrule calendar event");
                new CalendarEventStore(false).update(model.id, values);
            }
        } else if (deleteWhich == 0) {
            //只删除当前实例：保存一个取消状态的例外
            ContentValues values = new ContentValues();
            // The cancelling exception copies the instance's title, timezone, all-day flag,
            // calendar and times. It points to the series by sync id, row id and instance start,
            // and its status is 2.
            values.put("title", model.title);
            String timezone = model.timezone;
            long calendarId = model.calendarId;
            values.put("eventTimezone", timezone);
            values.put("allDay", model.allDay ? 1 : 0);
            values.put("originalAllDay", model.allDay ? 1 : 0);
            values.put("calendar_id", calendarId);
            values.put("dtstart", model.startMillis);
            values.put("dtend", model.endMillis);
            values.put("original_sync_id", model.syncId);
            values.put("original_id", model.id);
            values.put("originalInstanceTime", model.startMillis);
            values.put("eventStatus", 2);
            AlimeilLogger.logDebugTagged(LOG_TAG, "user delete rrule calendar event for save new Event");
            new CalendarEventStore(false).insert(values);
        } else if (deleteWhich == 1) {
            // The stored dtstart of the series row decides the case. If the instance being removed
            // is the first one, deleting it and all following instances removes the whole row.
            Select select = new Select(Events.class, getDatabaseName(), "Events");
            select.addColumns("dtstart", "dtend");
            select.where("_id=?", new Object[]{model.id});
            Events event = (Events) select.executeSingle();
            if (event == null) {
                return;
            }
            if (event.dtstart == model.startMillis) {
                AlimeilLogger.logDebugTagged(LOG_TAG, "user delete rrule event for all following");
                new CalendarEventStore(false).delete(model.id);
            } else {
                //在当前实例之前一秒结束重复
                EventRecurrence recurrence = new EventRecurrence();
                recurrence.parse(rrule);
                // until is set one second before the instance start and then converted to UTC. For
                // example, an instance at 10:00:00 gives 09:59:59 in the device zone, or in UTC
                // for all-day events, written as UTC text.
                Time untilTime = new Time();
                if (model.allDay) {
                    untilTime.timezone = "UTC";
                }
                untilTime.set(startMillis);
                untilTime.second--;
                untilTime.normalize(false);
                untilTime.switchTimezone("UTC");
                recurrence.until = untilTime.format2445();
                ContentValues values = new ContentValues();
                // dtstart is written back unchanged from the stored row together with the
                // shortened rule.
                values.put("dtstart", event.dtstart);
                values.put("rrule", recurrence.toString());
                AlimeilLogger.logDebugTagged(LOG_TAG, "user delete rrule event for update event");
                new CalendarEventStore(false).update(model.id, values);
            }
        } else if (deleteWhich == 2) {
            AlimeilLogger.logDebugTagged(LOG_TAG, "user delete all rule calendar event");
            new CalendarEventStore(false).delete(model.id);
        }
    }

    /**
     * Returns instances from the main calendar and its shared calendars that overlap the current
     * day. With forceSync, instances that end at or before the current moment are dropped.
     */
    @Override
    public List<EventInstanceModel> queryEventInstancesForAccount(String accountName, boolean forceSync) {
        List<Calendars> syncAccounts = queryMainAccountWithShared(accountName);
        if (syncAccounts == null || syncAccounts.isEmpty()) {
            return new ArrayList<EventInstanceModel>(0);
        }
        // At most 500 calendars are used, which caps the number of OR terms in the selection.
        if (syncAccounts.size() > 500) {
            syncAccounts = syncAccounts.subList(0, 500);
        }

        //根据账号找到邮箱下的所有日历
        List<EventInstanceModel> ret = null;
        // The day bounds come from the current time rounded down to a whole multiple of a day in
        // epoch milliseconds. For example, referenceDay 1,000,000,000 gives dayStart 950,400,000
        // and dayEnd 1,036,800,000; instances are expanded from one week before dayStart.
        Time curTime = new Time(Time.getCurrentTimezone());
        curTime.setToNow();
        long referenceDay = curTime.normalize(true);
        long dayStart = referenceDay - (referenceDay % DateUtils.DAY_IN_MILLIS);
        long dayEnd = dayStart + DateUtils.DAY_IN_MILLIS;
        long fromMillis = dayStart - DateUtils.WEEK_IN_MILLIS;

        //组装查询条件根据账号
        StringBuilder selection = new StringBuilder();
        // For calendar ids 3 and 7 the selection reads " (calendar_id=3 OR calendar_id=7)". The
        // trailing " OR " is cut before the bracket closes, and the ids are numbers, so they need
        // no quoting.
        selection.append(" (");
        for (Calendars e : syncAccounts) {
            selection.append("calendar_id");
            selection.append("=");
            selection.append(e._id);
            selection.append(" OR ");
        }
        selection.delete(selection.lastIndexOf(" OR "), selection.length());
        selection.append(")");
        selection.append(" AND ");
        // An instance is kept when it overlaps the day, that is, it begins before dayEnd and ends
        // after dayStart. One that covers the whole day is returned too.
        selection.append("(begin<? AND end>?)");

        String fromInterval = String.valueOf(dayStart);
        String toInterval = String.valueOf(dayEnd);
        // The two placeholders bind in order, giving begin < dayEnd and end > dayStart.
        ret = CalendarDbHelper.getInstance().queryInstances(fromMillis, dayEnd, selection.toString(), new String[]{toInterval, fromInterval});

        // Only instances whose end is after the current moment are kept.
        if (forceSync && ret != null && !ret.isEmpty()) {
            List<EventInstanceModel> finalRet = new ArrayList<EventInstanceModel>(ret.size());
            for (EventInstanceModel e : ret) {
                if (e.endMillis > referenceDay) {
                    finalRet.add(e);
                }
            }

            ret = finalRet;
        }

        return ret;
    }

    /**
     * Deletes the master row of one server calendar item, plus every row whose original_sync_id
     * points to it, within calendar accountId. Body files of the master rows are removed first,
     * because their paths are held in description and would be lost with the rows.
     */
    private synchronized void deleteCalendarEvents(long accountId, Calendar calendarFolder) {
        if (calendarFolder == null) {
            return;
        }

        String serverId = calendarFolder.getItemId();
        //1删除子日历的ics
        Select select = new Select(Events.class, getDatabaseName(), "Events");
        select.addColumns("_id", "sync_data2", "description");
        select.columnAnd("calendar_id", accountId);
        select.columnAnd("_sync_id", serverId);
        List<Events> eventsList = select.execute();
        // Only rows that sync_data2 marks as saved to a file hold a path in description; the
        // others hold the text itself.
        if (eventsList != null && !eventsList.isEmpty()) {
            for (Events e : eventsList) {
                if (e != null && Events.isBodySaveFile(e.sync_data2)) {
                    BodyUtils.removeBodyFile(e.description);
                }
            }
        }

        Delete delete = new Delete(Events.class, getDatabaseName(), "Events");
        // Exception rows refer back through original_sync_id, so they are removed together with
        // their series.
        String selection = "(_sync_id=? OR original_sync_id=? ) AND calendar_id=?";
        delete.where(selection, new Object[]{serverId, serverId, accountId});
        int count = delete.execute();
        CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("calendar deleteEvent syncId = ", serverId, ", delete count: ", String.valueOf(count)));
    }

    /**
     * Deletes the event linked to the model's message and returns the store's delete count, or -1
     * when there is no default main calendar or no matching row.
     */
    private int deleteMessageEvent(EventDetailModel eventDetailModel) {
        // Only the default mail account's main calendar is searched; rows in other calendars with
        // the same message_server_id are left alone.
        Calendars defaultAccount = queryMainAccount(MailFacade.getAccountApi().getDefaultAccountName());
        if (defaultAccount == null) {
            return -1;
        }

        String messageServerId = eventDetailModel.messageServerId;
        Select select = new Select(Events.class, getDatabaseName(), "Events");
        select.addColumn("_id");
        select.columnAnd("message_server_id", messageServerId);
        select.columnAnd("calendar_id", defaultAccount._id);
        Events event = (Events) select.executeSingle();
        if (event == null) {
            return -1;
        }
        AlimeilLogger.logDebugTagged(LOG_TAG, "delete mail reminder");
        return new CalendarEventStore(false).delete(event._id);
    }

    /**
     * Builds an exception sync id from the series id plus the current epoch milliseconds, for
     * example "abc" followed by "_" and that number.
     */
    private String generateSyncId(String orignal) {
        StringBuilder builder = new StringBuilder(orignal);
        builder.append("_").append(String.valueOf(System.currentTimeMillis()));
        return builder.toString();
    }

    /**
     * Maps an attendee status text, in any case, to a stored code: ACCEPTED 1, DECLINED 2,
     * TENTATIVE 4. Null, empty and any other text give 0.
     */
    private int toAttendeeStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return 0;
        }
        int ret = 0;
        if (status.equalsIgnoreCase("ACCEPTED")) {
            ret = 1;
        } else if (status.equalsIgnoreCase("DECLINED")) {
            ret = 2;
        } else if (status.equalsIgnoreCase("TENTATIVE")) {
            ret = 4;
        }
        return ret;
    }

    /**
     * REQ-PARTICIPANT maps to 1 and OPT-PARTICIPANT to 2, ignoring case; any other role gives 0.
     */
    private int toAttendeeType(String role) {
        int ret = 0;
        if (role.equalsIgnoreCase("REQ-PARTICIPANT")) {
            ret = 1;
        } else if (role.equalsIgnoreCase("OPT-PARTICIPANT")) {
            ret = 2;
        }
        return ret;
    }

    /**
     * Builds event column values from a model. All-day times keep their date fields, are reread as
     * midnight UTC, and the event is stored in UTC. A recurring event gets a duration and no
     * dtend, while a single event gets a dtend and a null duration.
     */
    private ContentValues buildEventValues(EventDetailModel model) {
        Boolean allDay = model.allDay;
        String rrule = model.rrule;
        String tz = model.timezone;

        // Change the values if the tz is null
        if (null == tz) {
            // Only a null timezone falls back to the device zone; an empty string is used as
            // given.
            tz = Time.getCurrentTimezone();
        }

        Time time = new Time(tz);

        Time time2 = new Time(tz);

        // Both times are read in tz, so the date fields are those of the event's zone before the
        // all-day branch clears the clock fields.
        time.set(model.startMillis);
        time2.set(model.endMillis);

        ContentValues values = new ContentValues();

        long calendarId = model.calendarId;
        long newStart;
        long end;
        // For example, 02:00 on some date in the event zone becomes 00:00 UTC of that same
        // calendar date.
        if (allDay) {
            tz = "UTC";
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            time.timezone = "UTC";
            newStart = time.normalize(true);
            time2.hour = 0;
            time2.minute = 0;
            time2.second = 0;
            time2.timezone = "UTC";
            end = time2.normalize(true);
            // an all-day event lasts at least one day
            long startPlusDay = newStart + DateUtils.DAY_IN_MILLIS;
            // If start and end fall on the same date, end becomes start plus 86,400,000 ms.
            if (end < startPlusDay) {
                end = startPlusDay;
            }
        } else {
            // toMillis(true) ignores the stored daylight-saving flag and works it out again for
            // the given fields.
            newStart = time.toMillis(true);
            end = time2.toMillis(true);
        }
        values.put("calendar_id", calendarId);
        values.put("eventTimezone", tz);
        values.put("title", TextUtils.isEmpty(model.title) ? null : model.title.toString());
        values.put("allDay", allDay ? 1 : 0);
        values.put("dtstart", newStart);
        values.put("rrule", rrule);
        // A recurring event goes through fillRecurrenceValues, which puts a duration in place of
        // dtend.
        if (!TextUtils.isEmpty(rrule)) {
            fillRecurrenceValues(values, model);
        } else {
            values.put("duration", (String) null);
            values.put("dtend", end);
        }
        String description = model.description;
        if (description != null) {
            values.put("description", description.trim());
        } else {
            values.put("description", (String) null);
        }
        String eventLocation = model.location;
        if (eventLocation != null) {
            values.put("eventLocation", eventLocation.toString().trim());
        } else {
            values.put("eventLocation", (String) null);
        }
        // availability is always written as 2 here.
        values.put("availability", 2);
        List<AttendeeModel> attendeeModels = model.attendeeList;
        if (attendeeModels != null && attendeeModels.size() > 0) {
            values.put("hasAttendeeData", 1);
        }

        // eventStatus and organizer are written even when empty, but organizer_name only when it
        // has text.
        values.put("eventStatus", model.status);
        values.put("organizer", model.organizer);
        if (!TextUtils.isEmpty(model.organizerName)) {
            values.put("organizer_name", model.organizerName);
        }

        return values;
    }

    /**
     * Maps a rule frequency name, in any case, to an integer from 7 for YEARLY down to 1 for
     * SECONDLY. Null or any other text gives -1, which the caller treats as leaving the
     * recurrence's default.
     */
    private int toRecurrenceFreq(String freq) {
        if (freq == null) {
            return -1;
        }

        int ret = -1;
        if (freq.equalsIgnoreCase("YEARLY")) {
            ret = 7;
        } else if (freq.equalsIgnoreCase("MONTHLY")) {
            ret = 6;
        } else if (freq.equalsIgnoreCase("WEEKLY")) {
            ret = 5;
        } else if (freq.equalsIgnoreCase("DAILY")) {
            ret = 4;
        } else if (freq.equalsIgnoreCase("HOURLY")) {
            ret = 3;
        } else if (freq.equalsIgnoreCase("MINUTELY")) {
            ret = 2;
        } else if (freq.equalsIgnoreCase("SECONDLY")) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Null shared name and mailbox id make handleCalendarSyncResult store the sync key on the
     * account's own calendar folder.
     */
    private int handleMainCalendarSyncResult(Calendars account, String eventOwnerAccount, SyncCalendarResult syncResult) {
        return handleCalendarSyncResult(account, eventOwnerAccount, syncResult, null, null);
    }

    /**
     * Applies one sync result to one calendar inside a single transaction and returns how many
     * items were handled. Afterwards it stores the new sync key and the access-rights string on
     * the matching mail folder. It is synchronized on this object, so two results applied through
     * the same instance run one after the other.
     */
    private synchronized int handleCalendarSyncResult(Calendars account,
                                                      String eventOwnerAccount,
                                                      SyncCalendarResult syncResult,
                                                      String sharedAccount,
                                                      String sharedMailboxId) {
        if (syncResult == null) {
            CMailLogger.logErrorTagged(LOG_TAG, "handleCalendarSyncResults fail for syncResult is null!!!");
            return 0;
        }
        if (account == null) {
            CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("handleCalendarSyncResults fail for calAccount is null!!!, syncKey: ", Base64Encoder.encodeString(syncResult.getSyncKey())));
            return 0;
        }

        boolean failed = false;
        try {
            beginTransaction();
            long calendarId = account._id;
            // A forced full sync first clears every event of this calendar, so the items that
            // follow rebuild it.
            if (syncResult.isForceFullSync()) {
                Delete deleteEvents = new Delete(Events.class, getDatabaseName(), "Events");
                deleteEvents.where("calendar_id=?", new Object[]{calendarId});
                int eventsCount = deleteEvents.execute();
                CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("accountName = ", eventOwnerAccount, ", sharedAccountName = ", sharedAccount, ", force full sync!!!, count = ", String.valueOf(eventsCount)));
            }

            // With no items the key is not saved, but the finally block still commits, so a clear
            // done above stays.
            if (syncResult.getCount() <= 0) {
                CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("accountName = ", eventOwnerAccount, ", sharedAccountName = ", sharedAccount, ", syncKey: ", Base64Encoder.encodeString(syncResult.getSyncKey()), ", no new calendar synced"));

                return 0;
            }

            List<Calendar> calendarsList = syncResult.getCalendars();
            if (calendarsList == null || calendarsList.isEmpty()) {
                CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("accountName = ", eventOwnerAccount, ", sharedAccountName = ", sharedAccount, ", calendarsList is null or empty"));
                return 0;
            }

            CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("sync calendar result: ", String.valueOf(calendarsList.size())));
            int successSyncCount = 0;
            for (Calendar calendar : calendarsList) {
                if (calendar == null) {
                    CMailLogger.logErrorTagged(LOG_TAG, "handleCalendarSyncResults calendarsList has null calendar!!!");
                    continue;
                }

                // Actions 1 and 2 both go to addCalendarEvents (deleteCur false and true) and
                // action 3 to deleteCalendarEvents; other actions are skipped and not counted.
                switch (calendar.getAction()) {
                    case 1:
                        addCalendarEvents(account, calendar, false);
                        successSyncCount++;
                        break;
                    case 2:
                        addCalendarEvents(account, calendar, true);
                        successSyncCount++;
                        break;
                    case 3:
                        deleteCalendarEvents(calendarId, calendar);
                        successSyncCount++;
                        break;
                }
            }

            // Without an account model or a folder the sync key is not stored, yet the events
            // already written are still committed.
            String newKey = syncResult.getSyncKey();
            UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(eventOwnerAccount);
            if (accountModel == null) {
                CMailLogger.logErrorTagged(LOG_TAG, "can not save calendar synckey for accountModel is null");
                return successSyncCount;
            }
            FolderDatasource mailDatasource = DatasourceManager.getFolderDatasource();
            // Type 65 is used when no shared account name is given and 70 otherwise; insertMailbox
            // returns the folder record that holds the key.
            int mailboxType = TextUtils.isEmpty(sharedAccount) ? 65 : 70;
            Mailbox calFolder = mailDatasource.insertMailbox(accountModel.getId(), mailboxType, sharedAccount, sharedMailboxId);
            if (calFolder == null) {
                CMailLogger.logErrorTagged(LOG_TAG, "handleCalendarSyncResults query calendar folder failed, can not save syncKey!!!");
                return successSyncCount;
            }

            CMailLogger.logErrorTagged(LOG_TAG, "accountName : " + eventOwnerAccount + ", calendarType = " + mailboxType + ", sharedAccountName = " + sharedAccount
                    + ", for calendar sync key from " + "server : " + newKey);
            String currentKey = calFolder.mSyncKey;
            // The key is written only when it differs, through moveFolder with the folder id, the
            // new key and the current time; a non-positive result is only logged.
            if (!TextUtils.equals(newKey, currentKey)) {
                CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("update calendar syncKey: ", newKey, ", origin syncKey: ", currentKey));
                int result = mailDatasource.moveFolder(accountModel.getId(), calFolder.mId, newKey, System.currentTimeMillis());
                if (result <= 0) {
                    CMailLogger.logError("save calendar syncKeyfail!!!!! accountModel = " + accountModel);
                }
            }

            //保存群日历权限
            String folderAcl = syncResult.getFolderAcl();
            // An empty access-rights string keeps the stored one; a different one is written
            // straight to the Mailbox table of the mail database.
            if (!TextUtils.isEmpty(folderAcl)) {
                String oldFolderAcl = calFolder.mFolderAcl;
                if (!folderAcl.equals(oldFolderAcl)) {
                    Update update = new Update(Mailbox.class, "EmailProvider.db", "Mailbox");
                    update.addUpdateColumn("folderAcl", folderAcl);
                    update.columnAnd("accountKey", accountModel.getId());
                    update.columnAnd("_id", calFolder.mId);
                    update.execute();
                }
            }

            return successSyncCount;
        } catch (RuntimeException e) {
            failed = true;
            throw e;
        } catch (Error e) {
            failed = true;
            throw e;
        } finally {
            // setTransactionSuccessful runs on every normal exit. The force-full-sync delete and
            // any rows already written are therefore committed on the early returns above too,
            // but rolled back when an exception leaves the method.
            if (!failed) {
                setTransactionSuccessful();
            }
            endTransaction();
        }
    }

    /**
     * Parses one BYDAY token into a weekday and an optional ordinal, both stored at index pos. The
     * last two characters are the weekday and anything before them is the ordinal. For example
     * "-1MO" gives -1 and MO, and "+3FR" gives 3 and FR, while a bare "MO" leaves count[pos] as it
     * was.
     */
    private static void parseByDay(String str, int[] ary, int[] count, int pos) {
        int len = str.length() - 2;
        String day;

        if (len > 0) {
            // a numeric prefix without +/- is parsed as positive
            count[pos] = parseRecurrenceInt(str.substring(0, len), -53, 53, false);
            day = str.substring(len);
        } else {
            day = str;
        }

        // An unknown weekday code throws InvalidFormatException that names the whole token.
        Integer val = EventRecurrence.parseWeekday(day);
        if (val == null) {
            throw new EventRecurrence.InvalidFormatException("Invalid BYDAY value: " + str);
        }

        ary[pos] = val;
    }

    /**
     * Parses a signed integer and checks it against min and max, rejecting zero unless zeroOk. For
     * example "+5" with range 1..10 gives 5, "11" throws as out of range, and "x" throws
     * InvalidFormatException in place of the caught NumberFormatException. The first character is
     * read, so the text must not be empty.
     */
    public static int parseRecurrenceInt(String str, int min, int max, boolean zeroOk) {
        try {
            int val;
            // a leading + is allowed
            if (str.charAt(0) == '+') {
                str = str.substring(1);
            }

            val = Integer.parseInt(str);

            if (val < min || val > max || (val == 0 && !zeroOk)) {
                throw new EventRecurrence.InvalidFormatException("Integer value out of range: " + str);
            }
            return val;
        } catch (NumberFormatException e) {
            throw new EventRecurrence.InvalidFormatException("Invalid integer value: " + str);
        }
    }

    /**
     * Copies a list of integers into an array, reusing ary from index 0 when it is non-null and
     * otherwise making one of the list's size. A null list returns ary unchanged, and an empty
     * list with a null ary returns null. For example [1, 15] with null gives {1, 15}.
     */
    private int[] toIntArray(List<Integer> integers, int[] ary) {
        int ret[] = ary;
        if (integers != null) {
            int size = integers.size();
            if (ret == null && size > 0) {
                ret = new int[size];
            }
            for (int i = 0; i < size; i++) {
                ret[i] = integers.get(i);
            }
        }

        return ret;
    }

    /**
     * Stores one server calendar item. Its first event becomes the master row with the item id as
     * sync id, later events with a recurrence id become exception rows, and each exception date
     * becomes a cancelled copy of the row being built. Reminders, attendees, attachments and
     * resources are saved against each row's new id. An existing master row for the item is
     * removed first.
     */
    private synchronized void addCalendarEvents(Calendars account, Calendar calendarFolder, boolean deleteCur) {
        if (calendarFolder == null) {
            CMailLogger.logErrorTagged(LOG_TAG, "addEvent error for calendar is null!!!");
            return;
        }

        final String serverId = calendarFolder.getItemId();
        final List<Event> eventList = calendarFolder.getEvent();
        if (eventList == null || eventList.isEmpty()) {
            CMailLogger.logErrorTagged(LOG_TAG, "addEvent error for eventList is null!!!");
            return;
        }

        if (account == null) {
            CMailLogger.logErrorTagged(LOG_TAG, "addEvent error for account is null!!!");
            return;
        }

        long accountId = account._id;
        //1判断该子日历是否存在，存在的话先删除
        Select select = new Select(Events.class, getDatabaseName(), "Events");
        select.addColumns("_id", "_sync_id", "sync_data2");
        // The master row is found by sync id and calendar. Its body file, if any, is removed
        // before the event store deletes the row.
        select.where("_sync_id=? AND calendar_id=?", new Object[]{serverId, accountId});
        Events calendar = (Events) select.executeSingle();
        if (calendar != null) {
            long calendarId = calendar._id;
            // A body kept on disk is deleted through the path in description, since nothing would
            // point to the file once the row is gone.
            if (calendar.isBodySaveFile()) { //本地文件需要先删除
                select.resetSelect();
                select.addColumns("description");
                select.where("_sync_id=? AND calendar_id=?", new Object[]{serverId, accountId});
                Events todel = (Events) select.executeSingle();
                if (todel != null) {
                    BodyUtils.removeBodyFile(todel.description);
                }
            }
            int ret = new CalendarEventStore(true).delete(calendarId);
            if (ret > 0) {
                CMailLogger.logErrorTagged(LOG_TAG, "event exists, delete it, delete count is " + ret);
            } else {
                CMailLogger.logErrorTagged(LOG_TAG, "event exists, but delete it fail, exception!!!!");
            }
        }

        // A cancelled item only removes the old rows and stores nothing new.
        if ("CANCEL".equalsIgnoreCase(calendarFolder.getMethod())) {
            CMailLogger.logError(StringConcat.concat("event has been cancelled, syncId = ", serverId));
            return;
        }

        // Collects instance times cancelled by exception dates. It grows as entries are processed,
        // so only dates from earlier entries can cause a later exception entry to be skipped.
        List<Long> eventExecptionDates = new ArrayList<Long>();
        int size = eventList.size();
        Events eventEntry = null;

        for (int i = 0; i < size; i++) {
            Event event = eventList.get(i);
            eventEntry = new Events();
            List<Reminders> reminderList = null;
            List<Attendees> attendeeList = null;
            List<CalendarAttachment> attachmentList = null;
            List<CalendarAttachment> resourceList = null;
            List<Events> eventExceptionDatas = null;
            eventEntry.allDay = event.allDayEvent ? 1 : 0;
            eventEntry.calendar_id = accountId;
            eventEntry.eventLocation = event.location;

            String body = event.body;
            boolean saveAsFile = false;
            // A large body is not stored in the row; it is written to a file once the row id is
            // known, and the path then goes into description.
            if (BodyUtils.isLargeBody(body)) {
                eventEntry.description = null;
                saveAsFile = true;
            } else {
                eventEntry.description = body;
            }
            // For example, 1,234,567 ms becomes 1,234,000; the end and the exception times are cut
            // the same way.
            eventEntry.dtstart = truncateToSecond(event.startTime); //截断成秒
            eventEntry.canSync = 1;
            long curEnd = truncateToSecond(event.endTime);

            String timeZone = "UTC";
            // All-day rows keep UTC as event timezone and the device zone id in sync_data1. Timed
            // rows take the zone of the event's dtStart, or the device zone when that is missing.
            if (event.allDayEvent) {
                eventEntry.eventTimezone = timeZone;
                TimeZone tz = TimeZone.getDefault();
                String tzId = tz.getID();
                eventEntry.sync_data1 = tzId;
            } else {
                timeZone = Time.getCurrentTimezone();
                TimeDes timeDes = event.dtStart;
                if (timeDes != null) {
                    timeZone = timeDes.getTzId();
                }
                eventEntry.eventTimezone = timeZone;
            }

            // The condition reduces to i != 0 with no recurrence id, and such later entries get a
            // fixed dtend. The master and recurrence exceptions get a duration in its place when
            // they carry a rule, and a dtend otherwise.
            if (i != 0 && (i == 0 || event.recurId == null)) {
                eventEntry.dtend = curEnd;
            } else {
                List<EventRecurRule> eventRecurRuleList = event.recurRuleList;
                if (eventRecurRuleList != null && eventRecurRuleList.size() > 0) {
                    eventEntry.availability = 2;
                    // A recurring all-day row runs one day from midnight UTC of its start, for
                    // example 90,000,000 becomes 86,400,000. A timed one stores whole minutes: an
                    // end 3,600,000 ms after the start gives "P60M", and leftover seconds are
                    // dropped.
                    if (event.allDayEvent) {
                        eventEntry.duration = "P1D";
                        eventEntry.dtstart = truncateToDay(eventEntry.dtstart);
                    } else {
                        long curDuration = curEnd - eventEntry.dtstart;
                        curDuration = curDuration / (1000 * 60);
                        eventEntry.duration = "P" + curDuration + "M";
                    }

                } else {
                    eventEntry.dtend = curEnd;
                }
            }

            long curExceptionTime = Long.MIN_VALUE;
            // The master takes the item id as sync id, always gets hasAttendeeData 1, and gets
            // status 2 when the server status is CANCELLED in any case.
            if (i == 0) {
                if ("CANCELLED".equalsIgnoreCase(event.getStatus())) {
                    eventEntry.eventStatus = 2;
                }
                eventEntry.hasAttendeeData = 1;
                eventEntry._sync_id = serverId;
            } else {
                // An exception is linked to its series by the series id and the original instance
                // start, and gets its own id from generateSyncId.
                if (event.recurId != null) {
                    curExceptionTime = truncateToSecond(event.recurId.getDateTime());
                    eventEntry.originalInstanceTime = curExceptionTime;
                    eventEntry.original_sync_id = serverId;
                    eventEntry._sync_id = generateSyncId(serverId);
                    // an instance already cancelled by an exception date is skipped
                    if (eventExecptionDates.contains(curExceptionTime)) {
                        continue;
                    }
                }
            }

            eventEntry.title = event.getSubject();
            eventEntry.organizer = event.getOrganizerEmail();

            String organizerName = event.getOrganizerName();
            eventEntry.organizer_name = organizerName;
            List<EventRecurrence> eventRecurrenceList = null;
            // Rules are read only for the master and for later entries that have no recurrence id.
            if (i == 0 || (i != 0 && event.recurId == null)) {
                List<EventRecurRule> eventRecurRuleList = event.recurRuleList;
                if (eventRecurRuleList != null && eventRecurRuleList.size() > 0) {
                    eventRecurrenceList = new ArrayList<EventRecurrence>();
                    List<EventRecurRule> rules = event.recurRuleList;
                    for (EventRecurRule rule : rules) {
                        EventRecurrence recurrence = new EventRecurrence();
                        // An unknown frequency leaves the recurrence's default; interval, count
                        // and until are taken only when positive.
                        int freq = toRecurrenceFreq(rule.freq);
                        if (freq >= 0) {
                            recurrence.freq = freq;
                        }
                        if (rule.interval != null && rule.interval > 0) {
                            recurrence.interval = rule.interval;
                        }

                        if (rule.count != null && rule.count > 0)
                            recurrence.count = rule.count;

                        // until is read in the zone of the event's dtStart, or the device zone,
                        // and written as RFC 2445 text in UTC.
                        if (rule.until != null && rule.until > 0) {
                            timeZone = Time.getCurrentTimezone();
                            TimeDes timeDes = event.dtStart;
                            if (timeDes != null) {
                                timeZone = timeDes.getTzId();
                            }
                            recurrence.until = formatUntilTime(rule.until, timeZone);
                        }

                        // A week start is set only when its code parses to a positive value.
                        Integer wkst = EventRecurrence.parseWeekday(rule.weekStart);
                        if (wkst != null && wkst > 0) {
                            recurrence.wkst = wkst;
                        }

                        // Each BYDAY token fills the weekday and ordinal arrays at the same index,
                        // and bydayCount records how many tokens were read.
                        List<EventWeekDay> byDayOfWeekList = rule.byDayListOfWeek;
                        if (byDayOfWeekList != null && byDayOfWeekList.size() > 0) {
                            int count = byDayOfWeekList.size();
                            int[] byDayArr = new int[count];
                            int[] byDayNum = new int[count];
                            int index = 0;
                            for (EventWeekDay eventWeekDay : byDayOfWeekList) {
                                parseByDay(eventWeekDay.getWeekday(), byDayArr, byDayNum, index);
                                index++;
                            }
                            recurrence.byday = byDayArr;
                            recurrence.bydayNum = byDayNum;
                            recurrence.bydayCount = count;
                        }

                        // Each by-list is copied into a new array unless the recurrence already
                        // holds one, and each count is then set to the array length.
                        recurrence.bymonthday = toIntArray(rule.byDayListOfMonth, recurrence.bymonthday);
                        recurrence.byyearday = toIntArray(rule.byDayListOfYear, recurrence.byyearday);
                        recurrence.bymonth = toIntArray(rule.byMonthListOfYear, recurrence.bymonth);
                        recurrence.byweekno = toIntArray(rule.byWeekListOfYear, recurrence.byweekno);
                        recurrence.bysetpos = toIntArray(rule.bySetPosList, recurrence.bysetpos);
                        if (recurrence.bymonthday != null) {
                            recurrence.bymonthdayCount = recurrence.bymonthday.length;
                        }
                        if (recurrence.byyearday != null) {
                            recurrence.byyeardayCount = recurrence.byyearday.length;
                        }
                        if (recurrence.bymonth != null) {
                            recurrence.bymonthCount = recurrence.bymonth.length;
                        }
                        if (recurrence.byweekno != null) {
                            recurrence.byweeknoCount = recurrence.byweekno.length;
                        }
                        if (recurrence.bysetpos != null) {
                            recurrence.bysetposCount = recurrence.bysetpos.length;
                        }

                        eventRecurrenceList.add(recurrence);
                    }

                    // Several rules are joined into one rrule value with newlines between them;
                    // the final newline is removed.
                    StringBuilder rruleBuilder = new StringBuilder();
                    for (EventRecurrence s : eventRecurrenceList) {
                        rruleBuilder.append(s.toString()).append("\n");
                    }
                    rruleBuilder.deleteCharAt(rruleBuilder.length() - 1);
                    eventEntry.rrule = rruleBuilder.toString();

                }
            }

            // Each exception date clones the row as filled so far, before attendees and reminders
            // are gathered. The copy keeps title and times but has no rule, duration or
            // availability, and it gets a fixed end and status 2. Its instance time is recorded so
            // that later exception entries at the same time are skipped.
            List<EventExceptionDate> eventExceptionDateList = event.exceptionDateList;
            if (eventExceptionDateList != null && eventExceptionDateList.size() > 0) {
                eventExceptionDatas = new ArrayList<Events>();
                for (EventExceptionDate eventExceptionDate : event.exceptionDateList) {
                    Events tmpExceptionData = null;
                    try {
                        tmpExceptionData = (Events) eventEntry.clone();
                    } catch (CloneNotSupportedException e) {
                        CMailLogger.logErrorTagged(LOG_TAG, " eventExceptionDate exception e = " + e);
                        continue;
                    }
                    tmpExceptionData.rrule = null;
                    tmpExceptionData.duration = null;
                    tmpExceptionData.availability = 0;
                    tmpExceptionData.dtend = curEnd;
                    curExceptionTime = truncateToSecond(eventExceptionDate.dateTime);
                    tmpExceptionData.originalInstanceTime = curExceptionTime;
                    tmpExceptionData._sync_id = generateSyncId(serverId);
                    tmpExceptionData.eventStatus = 2;
                    tmpExceptionData.original_sync_id = serverId;
                    eventExceptionDatas.add(tmpExceptionData);
                    eventExecptionDates.add(curExceptionTime);
                }
            }

            // Attendees are built for each entry, and their presence also sets hasAttendeeData.
            List<EventAttendee> curEventAttendeeList = event.attendeeList;
            if (curEventAttendeeList != null && curEventAttendeeList.size() > 0) {
                attendeeList = new ArrayList<Attendees>();
                eventEntry.hasAttendeeData = 1;
                for (EventAttendee curAttendee : curEventAttendeeList) {
                    Attendees attendees = new Attendees();
                    String name = curAttendee.alias;
                    int status = toAttendeeStatus(curAttendee.status);

                    attendees.attendeeName = name;
                    attendees.attendeeEmail = curAttendee.address;
                    attendees.attendeeStatus = status;
                    int type = toAttendeeType(curAttendee.role);
                    attendees.attendeeType = type;
                    int realtionShip = 1;
                    // Relationship is 2 only for the calendar owner's own address, compared
                    // ignoring case, with status ACCEPTED; every other attendee gets 1.
                    if (curAttendee.address.equalsIgnoreCase(account.account_name)) {
                        if (status == 1) {
                            realtionShip = 2;
                        }
                    }

                    attendees.attendeeRelationship = realtionShip;
                    attendeeList.add(attendees);
                }
            }

            List<EventAlarmTime> eventAlarmTimeList = event.alarmList;
            if (eventAlarmTimeList != null && eventAlarmTimeList.size() > 0) {
                reminderList = new ArrayList<Reminders>();
                for (EventAlarmTime alarmTime : event.alarmList) {
                    Reminders reminder = new Reminders();
                    reminder.method = 1L;
                    // Alarm seconds become minutes by whole division, so 900 gives 15 and 59 gives
                    // 0; method is always 1.
                    long time = alarmTime.getSecond() / 60;
                    reminder.minutes = time;
                    reminderList.add(reminder);
                }
            }

            List<Attach> attachList = event.attachList;
            if (attachList != null && attachList.size() > 0) {
                for (Attach attach : event.attachList) {
                    CalendarAttachment calendarAttachment = new CalendarAttachment();
                    calendarAttachment.attachmentId = attach.id;
                    calendarAttachment.name = attach.name;
                    calendarAttachment.size = attach.size;
                }
            }

            // Attachments and resources both become CalendarAttachment rows, and resources also
            // keep their content id.
            List<Attach> attachmentsList = event.attachList;
            if (attachmentsList != null && attachmentsList.size() > 0) {
                attachmentList = new ArrayList<CalendarAttachment>();
                for (Attach attach : event.attachList) {
                    CalendarAttachment calendarAttachment = new CalendarAttachment();
                    calendarAttachment.attachmentId = attach.id;
                    calendarAttachment.name = attach.name;
                    calendarAttachment.size = attach.size;
                    attachmentList.add(calendarAttachment);
                }
            }

            List<Attach> attachResources = event.resourceList;
            if (attachResources != null && attachResources.size() > 0) {
                resourceList = new ArrayList<CalendarAttachment>();
                for (Attach attach : event.resourceList) {
                    CalendarAttachment calendarAttachment = new CalendarAttachment();
                    calendarAttachment.attachmentId = attach.id;
                    calendarAttachment.contentId = attach.contentId;
                    calendarAttachment.size = attach.size;
                    calendarAttachment.name = attach.name;
                    resourceList.add(calendarAttachment);
                }
            }

            // A failed save stops the loop, so later entries of this item are not stored, while
            // rows already written stay in the open transaction.
            long rowId = -1;
            if (i == 0) {
                rowId = new CalendarEventStore(true).saveEvent(eventEntry); //保存
                if (rowId < 0) {
                    CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("save event fail, syncId = ", eventEntry._sync_id, ", title = ", eventEntry.title));
                    break;
                } else {
                    CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("save event success, syncId = ", eventEntry._sync_id));
                }
            } else {
                // Later entries take status 2 when the server status is exactly CANCELLED.
                if ("CANCELLED".equals(event.getStatus())) {
                    eventEntry.eventStatus = 2;
                }
                rowId = new CalendarEventStore(true).saveEvent(eventEntry);
                if (rowId < 0) {
                    CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("save exception event fail, syncId = ", eventEntry._sync_id, ", title = ", eventEntry.title));
                    break;
                } else {
                    CMailLogger.logErrorTagged(LOG_TAG, StringConcat.concat("save rule event success, syncId = ", eventEntry._sync_id));
                }
            }

            // The file is named after the new row id. When saving succeeds, sync_data2 becomes "1"
            // and description becomes the file path, which the delete paths rely on to find the
            // file.
            if (saveAsFile) {
                String file = BodyUtils.saveHtmlBody(accountId, 2, String.valueOf(rowId), body);
                if (!TextUtils.isEmpty(file)) {
                    Update update = new Update(Events.class, getDatabaseName(), "Events");
                    update.addUpdateColumn("sync_data2", "1");
                    update.addUpdateColumn("description", file);
                    update.columnAnd("calendar_id", accountId);
                    update.columnAnd("_id", rowId);
                    update.execute();
                }
            }


            // Child rows need rowId, so they are written only after their event row.
            if (reminderList != null && !reminderList.isEmpty()) {
                for (Reminders reminder : reminderList) {
                    reminder.event_Id = rowId;
                    new ReminderOperation(true).insertReminder(reminder);
                }
            }

            if (attendeeList != null && !attendeeList.isEmpty()) {
                for (Attendees attendees : attendeeList) {
                    attendees.event_id = rowId;
                    new AttendeeOperation(true).insertAttendee(attendees);
                }
            }

            if (attachmentList != null && !attachmentList.isEmpty()) {
                for (CalendarAttachment attach : attachmentList) {
                    attach.eventKey = rowId;
                    attach.save();
                }
            }

            if (resourceList != null && !resourceList.isEmpty()) {
                for (CalendarAttachment attach : resourceList) {
                    attach.eventKey = rowId;
                    attach.save();
                }
            }

            // The cancelled copies are saved last, under their own sync ids and without child
            // rows; their save results are not checked.
            if (eventExceptionDatas != null && !eventExceptionDatas.isEmpty()) {
                for (Events calendarDataEntry : eventExceptionDatas) {
                    new CalendarEventStore(true).saveEvent(calendarDataEntry);
                }
            }
        }
    }

    /**
     * Rounds down to whole seconds, for example 5,999 gives 5,000. A negative time has a negative
     * remainder and moves toward zero, so -1,500 gives -1,000.
     */
    private long truncateToSecond(long time) {
        return time - (time % 1000L);
    }

    /**
     * Rounds down to midnight UTC in epoch milliseconds, for example 90,000,000 gives 86,400,000.
     */
    private long truncateToDay(long time) {
        return time - (time % DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Prepares a message-linked event and inserts it into the default account's main calendar with
     * canSync 0. An empty timezone becomes the device zone.
     */
    private long insertDefaultEvent(EventDetailModel eventDetailModel) {
        if (eventDetailModel.reminderList == null) {
            eventDetailModel.reminderList = new ArrayList<ReminderModel>();
            ReminderModel reminderEntry = new ReminderModel();
            reminderEntry.minutes = 0;
            reminderEntry.method = 1;
            // The end is set to one hour after the start only when the model arrived with no
            // reminder list, together with the added reminder at 0 minutes.
            eventDetailModel.endMillis = (eventDetailModel.startMillis + DateUtils.HOUR_IN_MILLIS);
            eventDetailModel.reminderList.add(reminderEntry);
        }

        if (TextUtils.isEmpty(eventDetailModel.timezone)) {
            eventDetailModel.timezone = TimeZone.getDefault().getID();
        }

        long eventId = insertAccountEvent(MailFacade.getAccountApi().getDefaultAccountName(), eventDetailModel, false);

        return eventId;
    }

    //如果不是回执事项，需要设置organizer和organizer_name
    public long insertCalendarEvent(long accountId, final EventDetailModel eventDetailModel, boolean isrsv, final boolean needOrganizer) {
        // Fills calendar, owner, folder and canSync from the calendar row with id accountId, then
        // inserts the event and returns the new id. calendarId is set before the calendar is
        // checked, so it stays changed even when -1 is returned.
        eventDetailModel.calendarId = accountId;
        Calendars calendarAccount = queryAccount(accountId);
        if (calendarAccount == null) {
            AlimeilLogger.logDebug("can not find calendar account for account id : " + String.valueOf(accountId));
            return -1;
        }

        if (!isrsv) {
            eventDetailModel.organizer = calendarAccount.ownerAccount;
            eventDetailModel.organizerName = calendarAccount.calendar_displayName;
        }

        eventDetailModel.owerAccount = calendarAccount.ownerAccount;
        // the calendar's folder (addEvent tells the tab which calendar to reload by it)
        eventDetailModel.folderServerId = calendarAccount.server_id;
        // canSync is 1 when needOrganizer is true and 0 otherwise.
        eventDetailModel.canSync = needOrganizer ? 1 : 0;

        long eventId = addUserEvent(eventDetailModel);

        return eventId;
    }

    /**
     * Inserts into the main calendar of accountName and returns the new id or -1. organizer is
     * always set to the calendar owner, while organizerName stays as given.
     */
    public long insertAccountEvent(String accountName, final EventDetailModel eventDetailModel, final boolean needOrganizer) {
        List<Calendars> calendarAccounts = queryMainAccountWithShared(accountName);
        if (calendarAccounts == null || calendarAccounts.isEmpty()) {
            AlimeilLogger.logDebug("can not find calendar accounts for account name : " + accountName);
            return -1;
        }

        Calendars defCalAccount = null;
        for (Calendars account : calendarAccounts) {
            // The main calendar is first in the list and was found by this same account_name, so
            // the loop picks it whenever that name is non-empty.
            if (!TextUtils.isEmpty(account.account_name) && account.account_name.equals(accountName)) {
                defCalAccount = account;
                break;
            }
        }

        if (defCalAccount == null) {
            AlimeilLogger.logDebug("can not find calendar account for account name : " + accountName);
            return -1;
        }

        eventDetailModel.calendarId = (defCalAccount._id);
        eventDetailModel.owerAccount = defCalAccount.ownerAccount;
        eventDetailModel.organizer = defCalAccount.ownerAccount;
        eventDetailModel.canSync = needOrganizer ? 1 : 0;

        long eventId = addUserEvent(eventDetailModel);

        return eventId;
    }

    /**
     * The main calendar is the row with this account_name and parentId 0; null is returned when
     * none exists.
     */
    @Override
    public Calendars queryMainAccount(String accountName) {
        Select userCalAccountQuery = new Select(Calendars.class, getDatabaseName(), "Calendars");
        userCalAccountQuery.columnAnd("account_name", accountName);
        userCalAccountQuery.columnAnd("parentId", 0);
        Calendars defCalAccount = (Calendars) userCalAccountQuery.executeSingle();
        return defCalAccount;
    }

    /**
     * The main calendar comes first, followed by every calendar whose parentId is its id; null is
     * returned when there is no main calendar.
     */
    @Override
    public List<Calendars> queryMainAccountWithShared(String accountName) {
        Calendars defCalAccount = queryMainAccount(accountName);
        if (defCalAccount == null) {
            return null;
        }

        List<Calendars> result = new ArrayList<Calendars>();
        result.add(defCalAccount);

        Select query = new Select(Calendars.class, getDatabaseName(), "Calendars");
        query.columnAnd("parentId", defCalAccount._id);
        List<Calendars> sharedAccount = query.execute();
        if (sharedAccount != null) {
            result.addAll(sharedAccount);
        }

        return result;
    }

    /**
     * Runs the same child query without the main row and returns the query result as it stands.
     */
    @Override
    public List<Calendars> querySharedAccount(String accountName) {
        Calendars defCalAccount = queryMainAccount(accountName);
        if (defCalAccount == null) {
            return null;
        }

        Select query = new Select(Calendars.class, getDatabaseName(), "Calendars");
        query.columnAnd("parentId", defCalAccount._id);
        List<Calendars> sharedAccount = query.execute();

        return sharedAccount;
    }

    /**
     * Replaces dtend with a duration for recurring events. All-day spans round up to whole days:
     * start 0 and end 86,400,001 give (86,400,001 + 86,399,999) / 86,400,000 = 2, so "P2D". Timed
     * spans are whole seconds, for example 5,400,000 ms gives "P5400S".
     */
    void fillRecurrenceValues(ContentValues content, EventDetailModel eventDetailModel) {
        content.put("rrule", eventDetailModel.rrule);

        long end = eventDetailModel.endMillis;
        long start = eventDetailModel.startMillis;
        boolean allDay = eventDetailModel.allDay;

        String duration = null;
        if (end > start) {
            if (allDay) {
                long days = (end + DateUtils.DAY_IN_MILLIS - 1 - start) / DateUtils.DAY_IN_MILLIS;
                duration = "P" + days + "D";
            } else {
                long seconds = (end - start) / 1000;
                duration = "P" + seconds + "S";
            }

        } else {
            // An end at or before the start gives "P1D" for all-day events and "P3600S" otherwise.
            String currentDuration = null;
            if (TextUtils.isEmpty(currentDuration)) {
                duration = allDay ? "P1D" : "P3600S";
            } else {
                duration = null;
            }
        }
        content.put("duration", duration);
        content.put("dtend", (Long) null);
    }

    /**
     * startDay and the end day are Julian day numbers, read as midnights in the device zone. The
     * window runs from startDay to startDay + rangeDays, and the calendars come from
     * queryCalendarsFiltered.
     */
    @Override
    public List<EventInstanceModel> queryEventInstancesByRange(String accountName, int startDay, int rangeDays, boolean includeMainAccount, List<String> sharedAccount, List<String> sharedMailboxServerId) {
        long begin;
        long end;
        // use the current timezone to find the first and last day of the range
        String tz = Time.getCurrentTimezone();
        Time target = new Time();
        target.switchTimezone(tz);

        target.setJulianDay(startDay);
        begin = target.normalize(true);

        target.setJulianDay(startDay + rangeDays);
        end = target.normalize(true);

        AlimeilLogger.logDebugTagged(LOG_TAG, "translate to long begin = " + begin + ", end = " + end);

        // A reversed or negative window gives an empty list without any query.
        if (begin > end || begin < 0 || end < 0) {
            return new ArrayList<EventInstanceModel>(0);
        }
        AlimeilLogger.logDebugTagged(LOG_TAG, "begin = " + begin + ", end = " + end);

        List<Calendars> syncAccounts = queryCalendarsFiltered(accountName, includeMainAccount, sharedAccount, sharedMailboxServerId);
        if (syncAccounts == null || syncAccounts.isEmpty()) {
            return new ArrayList<EventInstanceModel>(0);
        }
        if (syncAccounts.size() > 500) {
            syncAccounts = syncAccounts.subList(0, 500);
        }

        //组装查询条件根据账号
        StringBuilder selection = new StringBuilder();
        selection.append(" (");
        for (Calendars e : syncAccounts) {
            selection.append("calendar_id");
            selection.append("=");
            selection.append(e._id);
            selection.append(" OR ");
        }

        selection.delete(selection.lastIndexOf(" OR "), selection.length());
        selection.append(")");

        // No selection arguments are passed because the ids are written into the text.
        return CalendarDbHelper.getInstance().queryInstances(begin, end, selection.toString(), null);
    }

    /**
     * Picks the main calendar when includeMainAccount is true, plus shared calendars named by two
     * parallel lists, where entry i of sharedAccount pairs with entry i of sharedMailboxServerId.
     * Null is returned without a main calendar. Missing, empty or unequal lists return only the
     * main calendar, or an empty list.
     */
    public List<Calendars> queryCalendarsFiltered(String accountName, boolean includeMainAccount, List<String> sharedAccount, List<String> sharedMailboxServerId) {
        Calendars parent = queryMainAccount(accountName);
        if (parent == null) {
            return null;
        }

        List<Calendars> ret = new ArrayList<Calendars>();
        if (includeMainAccount) {
            ret.add(parent);
        }

        if (sharedAccount == null || sharedAccount.isEmpty()
                || sharedMailboxServerId == null || sharedMailboxServerId.isEmpty()) {
            return ret;
        }

        if (sharedAccount.size() != sharedMailboxServerId.size()) {
            return ret;
        }

        Select shrCal = new Select(Calendars.class, getDatabaseName(), "Calendars");
        shrCal.columnAnd("parentId", parent._id);

        int count = sharedAccount.size();
        // For two pairs the clause reads "((account_name='a' and mailbox_server_id='m') or
        // (account_name='b' and mailbox_server_id='n'))". The final " or " is four characters long
        // and is cut off, and every value is quoted after escapeSqlValue.
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        for (int i = 0; i < count; i++) {
            selection.append("(");
            selection.append("account_name");
            selection.append("='");
            selection.append(escapeSqlValue(sharedAccount.get(i)));
            selection.append("' and ");
            selection.append("mailbox_server_id");
            selection.append("='");
            selection.append(escapeSqlValue(sharedMailboxServerId.get(i)));
            selection.append("')");
            selection.append(" or ");
        }
        selection.delete(selection.length() - 4, selection.length());
        selection.append(")");
        shrCal.where(selection.toString());
        List<Calendars> scs = shrCal.execute();
        if (scs != null) {
            ret.addAll(scs);
        }

        return ret;
    }

    // doubles single quotes so a value stays inside its SQL string literal
    private static String escapeSqlValue(String value) {
        // For example, o'neil becomes o''neil; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes each model's visible flag in at most two updates, one setting 1 for visible ids and
     * one setting 0 for the rest. Returns false only for a null or empty list.
     */
    @Override
    public Boolean saveCalendars(List<CalendarModel> calendarModels) {
        if (calendarModels == null || calendarModels.isEmpty()) {
            return Boolean.FALSE;
        }
        // Only the first 500 models are used, which caps the number of OR terms in each update.
        List<CalendarModel> models = calendarModels.size() > 500 ? calendarModels.subList(0, 500) : calendarModels;

        StringBuilder visibleSelection = new StringBuilder();
        StringBuilder hiddenSelection = new StringBuilder();
        for (CalendarModel model : models) {
            if (model.visible) {
                visibleSelection.append("_id");
                visibleSelection.append("=");
                visibleSelection.append(model.id);
                visibleSelection.append(" OR ");
                continue;
            }
            hiddenSelection.append("_id");
            hiddenSelection.append("=");
            hiddenSelection.append(model.id);
            hiddenSelection.append(" OR ");
        }

        if (visibleSelection.length() > 0) {
            visibleSelection.delete(visibleSelection.lastIndexOf(" OR "), visibleSelection.length());
            Update update = new Update(Calendars.class, getDatabaseName(), "Calendars");
            update.addUpdateColumn("visible", 1);
            update.where(visibleSelection.toString());
            update.execute();
        }

        if (hiddenSelection.length() > 0) {
            hiddenSelection.delete(hiddenSelection.lastIndexOf(" OR "), hiddenSelection.length());
            Update update = new Update(Calendars.class, getDatabaseName(), "Calendars");
            update.addUpdateColumn("visible", 0);
            update.where(hiddenSelection.toString());
            update.execute();
        }

        return Boolean.TRUE;
    }

    /**
     * Returns instances of the one calendar found by account name and mailbox server id. A
     * reversed window, a negative begin or a missing calendar gives an empty list.
     */
    @Override
    public List<EventInstanceModel> queryEventInstances(String accountName,
                                                        String mailboxServerId,
                                                        long begin,
                                                        long end) {
        if (begin > end || begin < 0) {
            return new ArrayList<EventInstanceModel>();
        }

        Calendars parentAccount = queryCalendarByMailbox(accountName, mailboxServerId);
        if (parentAccount == null) {
            return new ArrayList<EventInstanceModel>();
        }

        String selection = " (calendar_id=" + parentAccount._id + ")";

        return CalendarDbHelper.getInstance().queryInstances(begin, end, selection, null);
    }

    @Override
    public EventDetailModel queryEventDetailById(long eventId,
                                                 long begin,
                                                 long end) {
        return CalendarDbHelper.getInstance().queryEventDetailByIds(eventId, begin, end);
    }

    /**
     * Only the attendeeStatus column of that attendee row is changed.
     */
    @Override
    public void setEventState(long attendeeId, int attendeeStatus) {
        ContentValues values = new ContentValues();
        values.put("attendeeStatus", attendeeStatus);
        new AttendeeOperation(false).update(attendeeId, values);
    }

    public Calendars queryCalendarByMailbox(String accountName, String mailboxServerId) {
        // An empty mailbox id returns null without a query.
        if (TextUtils.isEmpty(mailboxServerId)) {
            return null;
        }
        Select userCalAccountQuery = new Select(Calendars.class, getDatabaseName(), "Calendars");
        userCalAccountQuery.columnAnd("account_name", accountName);
        userCalAccountQuery.columnAnd("mailbox_server_id", mailboxServerId);
        return (Calendars) userCalAccountQuery.executeSingle();
    }

    /**
     * Decides whether attendEmail belongs to the owner of calendar accountId. A case-insensitive
     * match with the account name gives true. Otherwise the contact with id contactId whose
     * aliases contain the address is compared exactly with its serverId, its email and each alias.
     */
    @Override
    public boolean deleteCalendarAttachment(long contactId, long accountId, String attendEmail) {
        if (TextUtils.isEmpty(attendEmail)) {
            return false;
        }

        Calendars account = queryAccount(accountId);
        if (account == null) {
            return false;
        }

        String accountName = account.account_name;
        if (attendEmail.equalsIgnoreCase(accountName)) {
            return true;
        }

        Select select = new Select(ContactEntry.class, "contacts2.db", "contacts");
        select.addColumns("serverId", "email", "aliases");
        select.columnAnd("_id", contactId);
        // The address is placed inside a quoted LIKE pattern, so its quotes are doubled first.
        String condition = "aliases like '%" + escapeSqlValue(attendEmail) + "%'";
        select.where(condition);
        List<ContactEntry> contactList = select.execute();
        if (contactList == null || contactList.isEmpty()) {
            return attendEmail.equalsIgnoreCase(accountName);
        }

        for (ContactEntry calendarAttachment : contactList) {
            if (attendEmail.equals(calendarAttachment.serverId)) {
                return true;
            }

            if (attendEmail.equals(calendarAttachment.email)) {
                return true;
            }

            String aliasAry = calendarAttachment.aliases;
            if (aliasAry == null) {
                return false;
            }

            // Aliases are split on ";" and must match exactly, case included.
            String[] emails = aliasAry.split(";");
            if (emails != null) {
                boolean emailIsTo = 0 < emails.length;
                if (emailIsTo) {
                    for (String str : emails) {
                        if (attendEmail.equals(str)) {
                            return true;
                        }
                    }
                }

            }
        }

        return false;
    }

    /**
     * Looks up one attachment by event and id and converts it with the account id; a missing row
     * is passed to the converter as null.
     */
    @Override
    public CalendarAttachmentModel queryEventAttachment(long accountId, long eventId, long attachmentId) {
        Select select = new Select(CalendarAttachment.class, getDatabaseName(), "Attachments");
        select.columnAnd("eventKey", eventId);
        select.columnAnd("_id", attachmentId);
        return CalendarDbHelper.toAttachmentModel((CalendarAttachment) select.executeSingle(), accountId);
    }

    /**
     * Attachments that convert to null are left out; the list is empty, not null, when there are
     * none.
     */
    @Override
    public List<CalendarAttachmentModel> queryCalendarAttachments(long accountId, long eventId) {
        List<CalendarAttachmentModel> result = new ArrayList<CalendarAttachmentModel>();
        Select select = new Select(CalendarAttachment.class, getDatabaseName(), "Attachments");
        select.columnAnd("eventKey", eventId);
        List<CalendarAttachment> attachments = select.execute();
        if (attachments != null) {
            for (CalendarAttachment attachment : attachments) {
                CalendarAttachmentModel model = CalendarDbHelper.toAttachmentModel(attachment, accountId);
                if (model != null) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * Removes the shared calendar found by name, mailbox id and the main calendar's id, and
     * returns the delete count, or 0 when either calendar is missing.
     */
    @Override
    public int removeSharedCalendar(String accountName, String serverId, String mailboxServerId) {
        Calendars parentAccount = queryMainAccount(accountName);
        if (parentAccount == null) {
            CMailLogger.logError("no account found for accountName : " + accountName);
            return 0;
        }

        Calendars account = queryCalendarById(serverId, mailboxServerId, parentAccount._id);
        if (account != null) {
            Delete delete = new Delete(Calendars.class, getDatabaseName(), "Calendars");
            delete.columnAnd("_id", account._id);
            return delete.execute();
        }

        return 0;
    }

    /**
     * accountId is matched against account_name and accountKey against parentId.
     */
    @Override
    public Calendars queryCalendarById(String accountId, String mailboxId, long accountKey) {
        Select query = new Select(Calendars.class, getDatabaseName(), "Calendars");
        query.columnAnd("account_name", accountId);
        query.columnAnd("parentId", accountKey);
        query.columnAnd("mailbox_server_id", mailboxId);

        return (Calendars) query.executeSingle();
    }

    /**
     * dayOfyear is used as a Julian day number, and the range covers total days from its local
     * midnight; for example total 1 covers one day.
     */
    @Override
    public List<EventInstanceModel> queryEventInstancesInDay(String accountName, int dayOfyear, int total, boolean includeShared) {
        long begin;
        long end;
        // use the current timezone to find the first and last day of the range
        String tz = Time.getCurrentTimezone();
        Time target = new Time();
        target.switchTimezone(tz);

        target.setJulianDay(dayOfyear);
        begin = target.normalize(true);

        target.setJulianDay(dayOfyear + total);
        end = target.normalize(true);

        AlimeilLogger.logDebugTagged(LOG_TAG, "translate to long begin = " + begin + ", end = " + end);

        return queryEventInstancesInRange(accountName, begin, end, includeShared);
    }

    /**
     * Finds a shared calendar under accountName's main calendar; null is returned when either one
     * is missing.
     */
    @Override
    public Calendars queryCalendars(String accountName, String serverId, String mailboxServerId) {
        Calendars parentAccount = queryMainAccount(accountName);
        if (parentAccount == null) {
            return null;
        }

        return queryCalendarById(serverId, mailboxServerId, parentAccount._id);
    }

    /**
     * Returns instances between begin and end for the main calendar, plus its shared calendars
     * when includeShared is true; a reversed or negative window gives an empty list.
     */
    public List<EventInstanceModel> queryEventInstancesInRange(String accountName, long begin, long end, boolean includeShared) {
        if (begin > end || begin < 0 || end < 0) {
            return new ArrayList<EventInstanceModel>(0);
        }
        AlimeilLogger.logDebugTagged(LOG_TAG, "begin = " + begin + ", end = " + end);

        List<Calendars> syncAccounts = null;
        // Without shared calendars the list holds the main calendar alone, or stays null when
        // there is none.
        if (includeShared) {
            syncAccounts = queryMainAccountWithShared(accountName);
        } else {
            Calendars mainAccount = queryMainAccount(accountName);
            if (mainAccount != null) {
                syncAccounts = Arrays.asList(mainAccount);
            }
        }

        if (syncAccounts == null || syncAccounts.isEmpty()) {
            return new ArrayList<EventInstanceModel>(0);
        }
        if (syncAccounts.size() > 500) {
            syncAccounts = syncAccounts.subList(0, 500);
        }

        //组装查询条件根据账号
        StringBuilder selection = new StringBuilder();
        selection.append(" (");
        for (Calendars e : syncAccounts) {
            selection.append("calendar_id");
            selection.append("=");
            selection.append(e._id);
            selection.append(" OR ");
        }

        // The selection is built in the same way as in queryEventInstancesForAccount.
        selection.delete(selection.lastIndexOf(" OR "), selection.length());
        selection.append(")");

        return CalendarDbHelper.getInstance().queryInstances(begin, end, selection.toString(), null);
    }

    /**
     * Returns true when no row has the current model's id, or when the current start equals that
     * row's stored dtstart; otherwise it returns false.
     */
    boolean isStartChanged(EventDetailModel currentModel, EventDetailModel originModel) {
        Select select = new Select(Events.class, getDatabaseName(), "Events");
        select.addColumn("dtstart");
        select.columnAnd("_id", currentModel.id);
        Events events = (Events) select.executeSingle();
        if (events == null) {
            return true;
        } else {
            return currentModel.startMillis == events.dtstart;
        }
    }

    /**
     * Cuts a recurring series off before endTime by updating its own row, and returns a rule for
     * the instances that remain. If the row no longer exists nothing is written and the original
     * rule is returned.
     */
    public String truncateRecurrence(EventDetailModel origianlModel, long endTime) {
        boolean allDay = origianlModel.allDay;
        String rrule = origianlModel.rrule;
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rrule);

        Select select = new Select(Events.class, getDatabaseName(), "Events");
        select.addColumn("dtstart");
        select.columnAnd("_id", origianlModel.id);
        Events events = (Events) select.executeSingle();
        if (events == null) {
            return rrule;
        }

        long dtstart = events.dtstart;
        Time startTime = new Time();
        startTime.timezone = origianlModel.timezone;
        startTime.set(dtstart);
        ContentValues values = new ContentValues();
        if (recurrence.count > 0) {
            // the original keeps the instances before endTime, the returned rule keeps the rest
            RecurrenceRule recurrenceRule = new RecurrenceRule(origianlModel.rrule, null, null, null);
            RecurrenceExpander expander = new RecurrenceExpander();
            long[] instances;
            try {
                instances = expander.expand(startTime, recurrenceRule, dtstart, endTime);
            } catch (DateException e) {
                throw new RuntimeException(e);
            }
            if (instances.length == 0) {
                throw new RuntimeException("can't use this method on first instance");
            }
            EventRecurrence remaining = new EventRecurrence();
            remaining.parse(rrule);
            remaining.count -= instances.length;
            rrule = remaining.toString();
            recurrence.count = instances.length;
        } else {
            // the original ends one second before endTime
            Time untilTime = new Time();
            untilTime.timezone = "UTC";
            // For a rule without a count, the returned rule is the unchanged original text and
            // only the stored row gets the new until.
            untilTime.set(endTime - 1000L);
            // For all-day events the until and the start are moved to midnight, with the start
            // read in UTC.
            if (allDay) {
                untilTime.hour = 0;
                untilTime.minute = 0;
                untilTime.second = 0;
                untilTime.allDay = true;
                untilTime.normalize(false);
                startTime.hour = 0;
                startTime.minute = 0;
                startTime.second = 0;
                startTime.allDay = true;
                startTime.timezone = "UTC";
            }
            recurrence.until = untilTime.format2445();
        }
        values.put("rrule", recurrence.toString());
        // dtstart is normalized and written back together with the new rule.
        values.put("dtstart", startTime.normalize(true));
        new CalendarEventStore(false).update(origianlModel.id, values);
        return rrule;
    }

    /**
     * Only adjusts toUpdateValues. It drops the time and rule columns when the all-day flag, rrule
     * and timezone are unchanged. For which 3 on a recurring event it sets dtstart to the original
     * series start shifted by the edit's change of start, moved to midnight UTC for all-day
     * events.
     */
    void applyRecurrenceChange(EventDetailModel origianlModel, EventDetailModel currentModel, ContentValues toUpdateValues, int which) {
        long curStart = currentModel.startMillis;
        long curEnd = currentModel.endMillis;
        boolean originalAllDay = origianlModel.allDay;
        String originRRule = origianlModel.rrule;
        String originalTZ = origianlModel.timezone;
        boolean currentAllDay = currentModel.allDay;
        String currentRRule = currentModel.rrule;
        String currentTZ = currentModel.timezone;

        // If the user didn't change anything that needs to be caught by
        // the ContentValues
        if (curStart == origianlModel.startMillis && curEnd == origianlModel.endMillis && originalAllDay == currentAllDay
                && TextUtils.equals(originRRule, currentRRule) && TextUtils.equals(originalTZ,
                currentTZ)) {
            // Everything tied to time and rule is dropped, so the in-place update leaves those
            // columns of the series as they were.
            toUpdateValues.remove("dtstart");
            toUpdateValues.remove("dtend");
            toUpdateValues.remove("duration");
            toUpdateValues.remove("allDay");
            toUpdateValues.remove("rrule");
            toUpdateValues.remove("eventTimezone");
            return;
        }

        // Nothing more is done when either event has no rule or when which is not 3; the columns
        // built by buildEventValues then stay as they are.
        if (TextUtils.isEmpty(originRRule) || TextUtils.isEmpty(currentRRule)) {
            return;
        }
        if (3 != which) {
            return;
        }

        long originStart = origianlModel.startMillis;
        // The series keeps its own first start (dtStart); the edited instance's shift moves it.
        long newStart = origianlModel.dtStart;

        // Offset the start time by as much as the start time
        // has been changed
        if (curStart != originStart) {
            // For example, a series whose instance moved from 09:00 to 10:00 has one hour added to
            // the series' own first start.
            long offset = curStart - originStart;
            newStart += offset;
        }

        // The time fields are cleared in UTC, and toMillis(false) keeps the stored daylight-saving
        // flag.
        if (currentAllDay) {
            Time newStartTime = new Time("UTC");
            newStartTime.set(newStart);
            newStartTime.hour = 0;
            newStartTime.minute = 0;
            newStartTime.second = 0;
            newStart = newStartTime.toMillis(false);
        }

        toUpdateValues.put("dtstart", newStart);
    }

    @Override
    public void cancelAlarm() {
        CalendarDbHelper.getInstance().cancelAlarm();
    }

    @Override
    public void scheduleAlarm() {
        CalendarDbHelper.getInstance().scheduleAlarm(false, true);
    }

    /**
     * Deletes every event linked to the given mail account id and returns the count; ids of zero
     * or below give -1.
     */
    @Override
    public int countEvents(long messageAccountId) {
        if (messageAccountId <= 0) {
            return -1;
        }
        Delete delete = new Delete(Events.class, getDatabaseName(), "Events");
        delete.columnAnd("message_account_id", messageAccountId);

        return delete.execute();
    }

    /**
     * Converts an until time in the given zone to RFC 2445 text in UTC. The values 0 and -1 give
     * null, an empty zone is read as UTC, and any exception while formatting is logged and also
     * gives null.
     */
    private static String formatUntilTime(long time, String timeZone) {
        try {
            if (time == -1 || time == 0) {
                return null;
            }

            Time t = new Time(TextUtils.isEmpty(timeZone) ? "UTC" : timeZone);
            t.set(time);
            t.normalize(true/*forceDst*/);
            t.switchTimezone("UTC");

            return t.format2445();
        } catch (Exception e) {
            e.fillInStackTrace();
            CMailLogger.logError("CalendarDatasourceImpl, parseUntiTime error ex = " + e);
        }

        return null;
    }

    /**
     * Inserts one reminder row per model with method 1, and passes needOrganizer to the reminder
     * operation.
     */
    private void saveReminders(List<ReminderModel> reminders, long eventId, boolean needOrganizer) {
        if (reminders == null || reminders.size() <= 0) {
            return;
        }

        for (ReminderModel rem : reminders) {
            ContentValues values = new ContentValues();
            values.put("minutes", rem.minutes);
            values.put("method", 1);
            values.put("event_id", eventId);
            new ReminderOperation(needOrganizer).insert(values);
        }
    }

    /**
     * Turns a model into a new event row, stores the new id back into the model, and then saves
     * its attendees, reminders and attachments against that id. A non-positive result writes no
     * child rows.
     */
    private long addUserEvent(EventDetailModel eventResource) {
        long result = -1;
        AlimeilLogger.logDebugTagged(LOG_TAG, "add user cal event ");

        ContentValues initialValues = new ContentValues();

        // Optional text columns are written only when they have text and are left unset otherwise.
        if (!TextUtils.isEmpty(eventResource.title)) {
            initialValues.put("title", eventResource.title);
        }

        if (!TextUtils.isEmpty(eventResource.location)) {
            initialValues.put("eventLocation", eventResource.location);
        }

        initialValues.put("allDay", eventResource.allDay ? 1 : 0);
        if (!TextUtils.isEmpty(eventResource.organizer)) {
            initialValues.put("organizer", eventResource.organizer);
        }
        if (!TextUtils.isEmpty(eventResource.organizerName)) {
            initialValues.put("organizer_name", eventResource.organizerName);
        }

        initialValues.put("canSync", eventResource.canSync);
        initialValues.put("guestsCanModify", eventResource.guestsCanModify ? 1 : 0);
        initialValues.put("calendar_id", eventResource.calendarId);
        // dtstart is set only for a positive start.
        if (eventResource.startMillis > 0) {
            initialValues.put("dtstart", eventResource.startMillis);
        }
        if (!TextUtils.isEmpty(eventResource.messageServerId)) {
            initialValues.put("message_server_id", eventResource.messageServerId);
        }
        if (eventResource.messageAccountId > 0) {
            initialValues.put("message_account_id", eventResource.messageAccountId);
        }
        if (eventResource.messageMailboxId > 0) {
            initialValues.put("message_mailbox_id", eventResource.messageMailboxId);
        }

        // The zone always comes from the device, not from the model's timezone field.
        if (eventResource.allDay) {
            initialValues.put("eventTimezone", "UTC");
            //keep the local timezone in the sync_data1 column
            initialValues.put("sync_data1", Time.getCurrentTimezone());
        } else {
            initialValues.put("eventTimezone", Time.getCurrentTimezone());
        }

        if (!TextUtils.isEmpty(eventResource.rrule)) {
            initialValues.put("rrule", eventResource.rrule);
            initialValues.put("availability", 2);

            // Recurring events store a duration in place of dtend: one day from midnight UTC for
            // all-day ones, and whole minutes for timed ones, so 5,430,000 ms gives "P90M".
            if (eventResource.allDay) {
                long curStart = truncateToDay(eventResource.startMillis);
                initialValues.put("duration", "P1D");
                initialValues.put("dtstart", curStart);
            } else {
                long duriation = (eventResource.endMillis - eventResource.startMillis) / (60 * 1000);
                initialValues.put("duration", "P" + duriation + "M");
            }

        } else {
            initialValues.put("dtend", eventResource.endMillis);
        }

        List<AttendeeModel> attendeeModels = eventResource.attendeeList;
        if (attendeeModels != null && attendeeModels.size() > 0) {
            initialValues.put("hasAttendeeData", 1);
        }

        List<ReminderModel> reminderModels = eventResource.reminderList;
        if (reminderModels != null && reminderModels.size() > 0) {
            initialValues.put("hasAlarm", 1);
        }
        // description is written even when it is null.
        initialValues.put("description", eventResource.description);

        result = new CalendarEventStore(false).insert(initialValues);

        if (result <= 0) {
            AlimeilLogger.logDebug("保存日历失败");
        } else {
            eventResource.id = result;
            saveAttendees(eventResource.attendeeList, result, false);
            saveReminders(eventResource.reminderList, result, false);
            saveAttachments(eventResource.resourceList, eventResource.attachmentList, result);
        }

        return result;
    }

    /**
     * Writes one attendee row per model, all linked to eventId; null or empty input writes
     * nothing.
     */
    public void saveAttendees(List<AttendeeModel> attendees, long eventId, boolean needOrganizer) {
        if (attendees == null || attendees.size() <= 0) {
            return;
        }

        for (AttendeeModel model : attendees) {
            ContentValues values = new ContentValues();
            values.put("attendeeEmail", model.attendeeEmail);
            values.put("attendeeName", model.attendeeName);
            values.put("attendeeStatus", model.attendeeStatus);
            values.put("attendeeRelationship", model.attendeeRelationship);
            values.put("attendeeType", model.attendeeType);
            values.put("event_id", eventId);
            new AttendeeOperation(needOrganizer).insert(values);
        }
    }

    /**
     * Saves resources first and then attachments, all linked to eventId; models that convert to
     * null are skipped.
     */
    public void saveAttachments(List<CalendarAttachmentModel> resourceList, List<CalendarAttachmentModel> attachmentList, long eventId) {
        List<CalendarAttachmentModel> allAttachments = new ArrayList<CalendarAttachmentModel>();
        if (resourceList != null) {
            allAttachments.addAll(resourceList);
        }
        if (attachmentList != null) {
            allAttachments.addAll(attachmentList);
        }

        if (allAttachments.size() <= 0) {
            return;
        }

        for (CalendarAttachmentModel attachModel : allAttachments) {
            CalendarAttachment attachment = CalendarDbHelper.toAttachment(attachModel);
            if (attachment != null) {
                attachment.eventKey = eventId;
                attachment.save();
            }
        }
    }
}
