/*
 * Pushes locally changed calendar events to the server in batches and writes the server's answers
 * back into the local database. execute runs up to MAX_EXECUTE_TIMES passes of sendLocalChanges
 * while mHasMoreDirty holds. Each pass flags the parents of dirty exceptions, reads up to
 * MAX_UPLOAD_SIZE dirty or flagged top-level events, and turns each one, with at most one changed
 * exception, into Calendar items via fillCalendar, fillEvent and fillResponse, then sends them
 * through executeUpload. mUploads is shared state that records, in request order, the action and
 * local row id of each item, so the callback can match results by position and then clear dirty
 * flags, store server ids or delete rows. Subclasses supply the calendar row, the account name, a
 * hook to adjust each item and a finish callback.
 */
package com.alibaba.alimei.sdk.task.update;

import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.alimei.contact.db.entry.ContactEntry;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.alimei.restfulapi.data.calendar.EventAlarmTime;
import com.alibaba.alimei.restfulapi.data.calendar.EventAttendee;
import com.alibaba.alimei.restfulapi.data.calendar.EventExceptionDate;
import com.alibaba.alimei.restfulapi.data.calendar.EventRecurId;
import com.alibaba.alimei.restfulapi.data.calendar.EventRecurRule;
import com.alibaba.alimei.restfulapi.data.calendar.EventWeekDay;
import com.alibaba.alimei.restfulapi.data.calendar.dst.Dst;
import com.alibaba.alimei.restfulapi.data.calendar.dst.DstTimezone;
import com.alibaba.alimei.restfulapi.data.calendar.dst.TimeDes;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.request.data.CalendarResponseData;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.BaseItemsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.CalendarsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleCalendarUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.sdk.calendar.common.DateException;
import com.alibaba.alimei.sdk.calendar.common.EventRecurrence;
import com.alibaba.alimei.sdk.db.calendar.entry.Attendees;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.calendar.entry.Events;
import com.alibaba.alimei.sdk.db.calendar.entry.Reminders;

import app.calendar.ops.CalendarEventStore;
import duration.DurationParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import app.log3.AlimeilLogger;

public abstract class AbsUpdateCalendarTask extends AbsTask {
    /**
     * Caps both the number of top-level rows read per query and the number of items in one
     * request.
     */
    private static final int MAX_UPLOAD_SIZE = 5;
    /**
     * Caps the passes in one execute, so at most 25 top-level rows are read per run.
     */
    private static final int MAX_EXECUTE_TIMES = 5;
    private static final String TAG = "AbsUpdateCalendarTask";
    private static final String SQL_WHERE_ID = "_id=?";
    //for upload local changes where clause
    private static final String SQL_WHERE_EVENT_ID = "event_id=?";
    private static final String EVENT_ID_AND_CALENDAR_ID = "_id=? AND original_sync_id ISNULL AND calendar_id=?";
    private static final String RULE_SEPARATOR = "\n";
    /**
     * Selects the dirty exceptions of one main event, matched either by the parent's server id or
     * by its local row id.
     */
    private static final String ORIGINAL_EVENT_AND_CALENDAR = "(original_sync_id=? OR original_id=?) AND calendar_id=? AND dirty=1";
    /**
     * Upload mark column: 1 means a main event must be considered even if it is clean, because one
     * of its exceptions is dirty; it is reset to 0 once handled.
     */
    private static final String EVENT_SYNC_MARK = "sync_data8";
    /**
     * Top-level rows that are dirty themselves or were marked because of a dirty exception; rows
     * whose canSync is not 1 are never sent.
     */
    private static final String DIRTY_OR_MARKED_TOP_LEVEL_IN_CALENDAR = "(dirty=1 OR sync_data8=1) AND original_id ISNULL AND calendar_id=? AND canSync=1";
    private static final String DIRTY_EXCEPTION_IN_CALENDAR = "dirty=1 AND original_id NOTNULL AND calendar_id=? AND canSync=1";

    protected String mAccountName;

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null, and
     * no code in this class reads it.
     */
    protected TaskContext mTaskContext;

    /**
     * Created on first use in executeUpload and reused for every batch of this task.
     */
    protected RpcCallback<CalendarsUpdateResult> mCallback;
    /**
     * Stays -1 when getCalendarAccount returns null, so every query then filters on
     * calendar_id=-1.
     */
    private long mCalendarId = -1;
    /**
     * Drives the loop in execute. It is cleared when the top-level query returns null, after the
     * last partial batch of a pass, or when a request fails with a network or service exception.
     */
    private boolean mHasMoreDirty = true;
    /**
     * Parallel to the batch being built: entry i describes the i-th Calendar sent, and onSuccess
     * relies on that pairing.
     */
    private List<UploadOps> mUploads = new ArrayList<UploadOps>();

    protected long mEventId = -1;

    protected AbsUpdateCalendarTask(String accountName) {
        mAccountName = accountName;
    }

    /**
     * Only the TaskContext receives eventId; the mEventId field keeps -1.
     */
    protected AbsUpdateCalendarTask(String accountName, long eventId){
        mAccountName = accountName;

        mTaskContext = new TaskContext();
        mTaskContext.mEventId = eventId;
        mTaskContext.mAccountName = mAccountName;
    }

    /**
     * Plain holder for an account name and an event id, filled by the two-argument constructor.
     */
    public static final class TaskContext {
        public long mEventId;

        public String mAccountName;

        public String getAccountName() {
            return mAccountName;
        }

        public long getmEventId() {
            return mEventId;
        }

        public void setAccountName(String accountName) {
            this.mAccountName = accountName;
        }

        public void setmEventId(long eventId) {
            this.mEventId = eventId;
        }
    }

    /**
     * Always returns true. Failed uploads only show up as rows that stay dirty for a later run.
     */
    @Override
    protected boolean execute() {
        Calendars calendar = getCalendarAccount();
        if (calendar != null) {
            mCalendarId = calendar._id;
        }
        // The loop ends early once a pass, or a failed request, clears mHasMoreDirty.
        for (int index = 0; mHasMoreDirty && index < MAX_EXECUTE_TIMES; index++) {
            //send local changes
            sendLocalChanges();
        }
        // Runs even when nothing was sent or a request failed. An IllegalStateException from
        // fillCalendar is not caught in this class, so in that case this call is skipped.
        onUpdateFinished();
        return true;
    }

    private String getDatabaseName() {
        return "calendar.db";
    }

    private void sendLocalChanges() {
        final ArrayList<Long> mainEventToClear = new ArrayList<Long>();
        // Ops left over from the previous pass are dropped, so this pass's first batch starts at
        // index zero.
        mUploads.clear();
        Select select = new Select(Events.class, getDatabaseName(), "Events");
        select.addColumns("original_id", "_id");
        // Step one: every dirty exception flags its parent with sync_data8, so the parent is
        // picked up by the top-level query below even when the parent itself is clean.
        select.where("dirty=1 AND original_id NOTNULL AND calendar_id=? AND canSync=1",
                new Object[]{mCalendarId});
        // Only original_id and _id are loaded for these rows.
        List<Events> rows = select.execute();
        if (rows != null) {
            for (Events event : rows) {
                //locate main event of this exception by original id
                long originId = event.original_id;
                //mark main event for upload
                Update update = new Update(Events.class, getDatabaseName(), "Events");
                update.addUpdateColumn(EVENT_SYNC_MARK, "1");
                update.where("_id=? AND original_sync_id ISNULL AND calendar_id=?",
                        new Object[]{originId, mCalendarId});
                int count = update.execute();
                //main item not exists and exception is never on server, so make this local exception deleted
                if (count == 0 && originId > 0) {
                    mainEventToClear.add(event._id);
                }
            }
            for (Long id : mainEventToClear) {
                CalendarEventStore eventStore = new CalendarEventStore(false);
                eventStore.deleteEvent(id);
            }
        }

        // Step two: at most MAX_UPLOAD_SIZE top-level rows are read per pass, and their items may
        // be split over several batches.
        select = new Select(Events.class, getDatabaseName(), "Events");
        select.where(DIRTY_OR_MARKED_TOP_LEVEL_IN_CALENDAR,
                new Object[]{mCalendarId});
        select.limit(MAX_UPLOAD_SIZE);
        rows = select.execute();
        // Only a null result stops further passes here; a non-null list, even an empty one, leaves
        // mHasMoreDirty unchanged.
        if (rows == null) {
            AlimeilLogger.logDebug("calendar no dirty events");
            mHasMoreDirty = false;
            return;
        }
        List<Calendar> calList = new ArrayList<Calendar>();
        boolean needUpload = false;
        for (Events mainEvent : rows) {
            // A row that was never sent to the server and is now deleted needs no request. It is
            // removed locally, and no UploadOps is recorded for it.
            if (TextUtils.isEmpty(mainEvent._sync_id) && 1 == mainEvent.deleted) {
                CalendarEventStore localStore = new CalendarEventStore(false);
                localStore.deleteEvent(mainEvent._id);
                continue;
            }
            Calendar mainItem = new Calendar();
            long mainId = mainEvent._id;
            String syncId = mainEvent._sync_id;
            fillCalendar(mainEvent, mainItem, false);

            List<Event> mainItemEvent = new ArrayList<Event>();
            Event event = new Event();
            // Action 7 means the user is not the organizer, so only the user's attendee status is
            // sent, not the event body.
            if (mainItem.getAction() == 7) {
                fillResponse(mainEvent, mainItem, false);
                boolean reponseValid = mainItem.getResponse().isReponseValid();
                // Without a recognised self attendee there is no status to send, so the row is
                // marked clean and skipped without an UploadOps.
                if (!reponseValid) {
                    cleanDirty(mainId);
                    continue;
                }
            } else {
                fillEvent(mainEvent, event, false);
            }

            mainItemEvent.add(event);
            // A flagged but clean main event is sent only if one of its exceptions turns out to be
            // deleted.
            boolean mainNeedUpload = 1 == mainEvent.dirty;
            // Added before any exception op, so the order of ops matches the item order in
            // calList: main item first, then its exception.
            UploadOps mainOps = new UploadOps(mainItem.getAction(), mainId);
            mUploads.add(mainOps);

            AlimeilLogger.logDebug("calendar upload mainItem action = " + mainItem.getAction()
                    + ", mainNeedUpload = " + mainNeedUpload + ", dirty = " + mainEvent.dirty
                    + ", sync_data8 = " + mainEvent.sync_data8);

            List<Calendar> exceptionItems = new ArrayList<Calendar>();
            //now get associated exceptions of this main event
            if (syncId != null) {
                select = new Select(Events.class, getDatabaseName(), "Events");
                select.where(ORIGINAL_EVENT_AND_CALENDAR,
                        new Object[]{syncId, mainId, mCalendarId});
                // Reassigning rows does not disturb the outer loop, whose iterator was taken from
                // the earlier list.
                rows = select.execute();
                List<EventExceptionDate> exceptions = new ArrayList<EventExceptionDate>();
                if (rows != null) {
                    for (Events exceptionEvent : rows) {
                        // A deleted exception is not sent as its own item but as an exception date
                        // on the main event, keyed by its start time. It forces the main event to
                        // be sent, and it is removed locally only after the server accepts a
                        // modification (action 2).
                        if (1 == exceptionEvent.deleted) {
                            mainNeedUpload = true;
                            mainOps.deletedExceptionIds.add(exceptionEvent._id);
                            EventExceptionDate date = new EventExceptionDate();
                            date.dateTime = exceptionEvent.dtstart;
                            exceptions.add(date);
                            continue;
                        }
                        //only the first changed exception is uploaded with its main event
                        if (calList.size() + exceptionItems.size() + (mainNeedUpload ? 1 : 0) >= MAX_UPLOAD_SIZE) {
                            needUpload = true;
                        } else {
                            Calendar exceptionItem = new Calendar();
                            fillCalendar(exceptionEvent, exceptionItem, true);

                            Event exceptionEven = new Event();
                            if (exceptionItem.getAction() == 7) {
                                fillResponse(exceptionEvent, exceptionItem, true);
                                exceptionItems.add(exceptionItem);
                            } else {
                                fillEvent(exceptionEvent, exceptionEven, true);
                                List<Event> events = new ArrayList<Event>();
                                events.add(exceptionEven);
                                exceptionItem.setEvent(events);
                                exceptionItems.add(exceptionItem);
                            }
                            mUploads.add(new UploadOps(exceptionItem.getAction(),
                                    exceptionEvent._id));
                        }
                        // Only one non-deleted exception is handled per main event per pass, and
                        // deleted exceptions listed after it are not collected in this pass.
                        break;
                    }
                    event.setExceptionDateList(exceptions);
                }
            }

            // A response item carries only its response, not an event body.
            if (mainItem.getAction() != 7) {
                mainItem.setEvent(mainItemEvent);
            }

            // A clean, flagged main event with no deleted exception is not sent. Its op is
            // withdrawn to keep mUploads aligned and its mark is cleared, though its changed
            // exception may still go out below.
            if (mainNeedUpload) {
                calList.add(mainItem);
            } else {
                mUploads.remove(mainOps);
                Update markUpdate = new Update(Events.class, getDatabaseName(), "Events");
                markUpdate.addUpdateColumn(EVENT_SYNC_MARK, "0");
                markUpdate.columnAnd("_id", mainId);
                markUpdate.execute();
                AlimeilLogger.logDebug("calendar remove mainOps action = " + mainItem.getAction());
            }

            // Exceptions follow their main item, matching the order in which their ops were added.
            if (!exceptionItems.isEmpty()) {
                calList.addAll(exceptionItems);
            }

            // A batch never exceeds MAX_UPLOAD_SIZE items, because calList holds at most 4 items
            // when a main event starts and the exception check never lets the total pass 5.
            if (calList.size() >= MAX_UPLOAD_SIZE) {
                AlimeilLogger.logDebug("calList size above MAX_UPLOAD_SIZE = " + MAX_UPLOAD_SIZE
                        + ", calList size = " + calList.size() + ", so update");
                needUpload = true;
            }

            // Both lists are cleared together so the next batch's ops start at index zero; the
            // callback must have finished reading mUploads before this point.
            if (needUpload) {
                executeUpload(calList);
                calList.clear();
                mUploads.clear();
                needUpload = false;
            }
        }
        // needUpload is always false here, since each iteration resets it after flushing. Leftover
        // items form the last batch of the pass, and no further pass runs. If the final iteration
        // flushed exactly, calList is empty and another pass follows.
        if (!needUpload && calList.size() > 0) {
            executeUpload(calList);
            mHasMoreDirty = false;
        }
    }

    /**
     * fill local calendar with the specified dirtyEvent
     */
    private void fillCalendar(Events dirtyEvent, Calendar cal, boolean exception) {
        // isSelf treats a missing organizer as the user's own event. getAccountName must not
        // return null whenever an organizer is set.
        String originator = dirtyEvent.organizer;
        String identifier = getAccountName();
        boolean isSelf = false;
        if (TextUtils.isEmpty(originator) || identifier.equalsIgnoreCase(originator)) {
            isSelf = true;
        }

        //get corresponding local sync id and update type
        String syncId = exception ? dirtyEvent.original_sync_id : dirtyEvent._sync_id;


        boolean deleted = 1 == dirtyEvent.deleted;
        int action = 3;
        //action = 1 is a new event, action = 2 is modification and action =
        //3 is deletion, action = 7 is response request
        //update main event or create main event
        if (exception) {
            if (deleted) {
                action = 3;
            } else {
                if (isSelf) {
                    action = 2;
                }else {
                    action = 7;
                }
            }
        } else {
            // A main event without a server id is always a create; a deleted one is removed locally
            // before it gets here. Exceptions never get action 1, because they are sent under the
            // parent's sync id.
            if (TextUtils.isEmpty(dirtyEvent._sync_id)) {
                action = 1;
            } else {
                if (deleted) {
                    action = 3;
                } else {
                    if (isSelf) {
                        action = 2;
                    } else {
                        action = 7;
                    }
                }
            }
        }

        cal.setAction(action);
        cal.setItemId(syncId);

        long startTime = dirtyEvent.dtstart;
        long endTime = dirtyEvent.dtend;
        // dtstart must be non-negative, and either dtend is non-negative or a duration is present;
        // otherwise this exception leaves sendLocalChanges uncaught. A dtend of 0 passes this
        // check, and fillEvent then derives the end from the duration.
        if (startTime < 0 || (endTime < 0 && TextUtils.isEmpty(dirtyEvent.duration)))
            throw new IllegalStateException("error calendar dirtyEvent dtstart = " + startTime
                    + ", dtend = " + endTime + ", duration = " + dirtyEvent.duration);

        //we don't need to fill main level time zone for exceptional event
        if (!exception) {
            String rrule = dirtyEvent.rrule;
            // Only recurring main events get timezone rules. The zone comes from eventTimezone,
            // whereas fillEvent uses eventEndTimezone.
            if (!TextUtils.isEmpty(rrule)) {
                String standardTZ = dirtyEvent.eventTimezone;

                fillDstTimeZone(standardTZ, cal);
            }
        }

        // No organizer gives PUBLISH, and a create gives REQUEST. Otherwise a deletion by the user
        // gives CANCEL and a modification gives REQUEST, while anything else, such as a response
        // (7) or a deletion of someone else's event, leaves method null.
        String method = null;
        if (TextUtils.isEmpty(originator)) {
            method = "PUBLISH";
        } else if (action != 1) {
            if(isSelf && deleted){
                method = "CANCEL";
            }else if(action == 2) {
                method = "REQUEST";
            }
        } else {
            method = "REQUEST";
        }
        cal.setMethod(method);

        // The hook runs after the fields above are set, so a subclass can override any of them.
        onFillCalendar(cal);

    }

    /**
     * Called once per item after action, item id, timezone rules and method are set; recurId,
     * response and events may still be added afterwards.
     */
    protected abstract void onFillCalendar(Calendar cal);

    /**
     * TimeZone.getTimeZone returns GMT for an unknown id, and GMT has no daylight time, so such
     * events get no timezone list. Only zones that use daylight time are described.
     */
    private void fillDstTimeZone(String standardTZ, Calendar cal) {
        TimeZone tz = TimeZone.getTimeZone(standardTZ);
        if (tz == null) {
            return;
        }
        if (tz.useDaylightTime()) {
            // A prepared JSON description keyed by zone id is preferred, read with Gson into a
            // DstTimezone.
            Properties properties = loadProperties("timezone.properties");
            String value = properties.getProperty(standardTZ);
            if (!TextUtils.isEmpty(value)) {
                DstTimezone timezone = GsonTools.getGsonInstance().fromJson(value,DstTimezone.class);
                cal.timezoneList = new ArrayList<DstTimezone>(1);
                cal.timezoneList.add(timezone);
            } else {
                // Fallback: a single standard rule whose from and to offsets both equal
                // Time.gmtoff, the offset in seconds in effect in that zone at the current
                // instant.
                DstTimezone timezone = new DstTimezone();
                timezone.tzId = standardTZ;
                Time time = new Time(standardTZ);
                time.setToNow();
                timezone.standardcList = new ArrayList<Dst>(1);
                Dst dst = new Dst();
                dst.tzoffsetTo = dst.tzoffsetFrom = (int) time.gmtoff;
                timezone.standardcList.add(dst);

                cal.timezoneList = new ArrayList<DstTimezone>(1);
                cal.timezoneList.add(timezone);
            }
        }
    }


    private void fillEvent(Events dirtyEvent, Event event, boolean exception) {
        event.setEventClass("PUBLIC");

        String rrule = dirtyEvent.rrule;

        boolean allDay = 1 == dirtyEvent.allDay;
        long startTime = dirtyEvent.dtstart;
        long endTime = dirtyEvent.dtend;
        // A missing end is rebuilt as start plus the parsed duration, or one hour if there is
        // none. For example, with dtstart 1,000,000 and an unparseable duration, endTime becomes
        // 1,000,000 + 3,600,000 = 4,600,000.
        if (endTime <= 0) {
            long timedelta = 60 * 60 * 1000;
            String duration = dirtyEvent.duration;
            if (!TextUtils.isEmpty(duration)) {
                DurationParser parser = new DurationParser();
                try {
                    parser.parse(duration);
                    // Assigned only after parse succeeds, so a parse error keeps the one-hour
                    // default.
                    timedelta = parser.getMillis();
                } catch (DateException e) {
                    //use default 1 hour as duration
                }
            }
            endTime = startTime + timedelta;
        }
        event.setStartTime(startTime);
        event.setEndTime(endTime);

        // The end timezone is used for both the start and end descriptions; an empty value falls
        // back to the device's current zone.
        String timeZone = dirtyEvent.eventEndTimezone;
        if (TextUtils.isEmpty(timeZone)) {
            timeZone = Time.getCurrentTimezone();
        }

        //recurring main events also carry start and end time described in their time zone
        if (!exception && !TextUtils.isEmpty(rrule)) {
            // isUTC is set only when the zone id is exactly "UTC".
            boolean utc = "UTC".equals(timeZone);
            event.dtStart = getTimeDes(timeZone, utc, startTime);
            event.dtEnd = getTimeDes(timeZone, utc, endTime);
        }

        // For an exception, the recurrence id names the instance it replaces: the original
        // instance time, moved from UTC midnight to local midnight when the original instance was
        // all-day.
        if (exception && event.recurId == null) {
            event.recurId = new EventRecurId();
            //fill recur id with original instance time
            long originalInstanceTime = dirtyEvent.originalInstanceTime;
            if (originalInstanceTime > 0) {
                boolean originalAllDay = 1 == dirtyEvent.originalAllDay;
                if (originalAllDay) {
                    originalInstanceTime = getLocalAllDayCalendarTime(originalInstanceTime,
                            TimeZone.getDefault());
                }
            } else {
                AlimeilLogger.logError("exception event must has originalTime");
            }
            // A zero originalInstanceTime is logged above but still used as the recurrence id;
            // only a negative value falls back to this exception's own start.
            if (originalInstanceTime < 0) {
                event.recurId.dateTime = startTime;
            } else {
                event.recurId.dateTime = originalInstanceTime;
            }
        }

        event.setAllDayEvent(allDay);

        String title = dirtyEvent.title;
        event.setSubject(title);

        String body = dirtyEvent.description;
        event.setBody(body);

        String organizer = dirtyEvent.organizer;
        event.setOrganizerEmail(organizer);

        String location = dirtyEvent.eventLocation;
        event.setLocation(location);

        List<EventAlarmTime> alarmTimes = new ArrayList<EventAlarmTime>();

        Select select = new Select(Reminders.class, getDatabaseName(), "Reminders");
        select.where(SQL_WHERE_EVENT_ID, new Object[]{dirtyEvent._id});
        List<Reminders> rows = select.execute();
        if (rows != null) {
            for (Reminders reminders : rows) {
                EventAlarmTime alarmTime = new EventAlarmTime();
                // Minutes before the event become seconds, so 15 minutes gives 900.
                alarmTime.second = reminders.minutes * 60L;
                alarmTimes.add(alarmTime);
            }
        }

        event.setAlarmList(alarmTimes);

        List<EventAttendee> attendees = new ArrayList<EventAttendee>();

        select = new Select(Attendees.class, getDatabaseName(), "Attendees");
        select.where(SQL_WHERE_EVENT_ID, new Object[]{dirtyEvent._id});
        String organizerName = dirtyEvent.organizer_name;
        List<Attendees> attendeeRows = select.execute();
        if (attendeeRows != null) {
            for (Attendees attendeesObj : attendeeRows) {
                EventAttendee attendee = new EventAttendee();
                attendee.address = attendeesObj.attendeeEmail;
                attendee.alias = attendeesObj.attendeeName;

                //organizer name
                if (TextUtils.isEmpty(organizerName) && !TextUtils.isEmpty(organizer)) {
                    if (organizer.equalsIgnoreCase(attendeesObj.attendeeEmail)) {
                        if (!TextUtils.isEmpty(attendeesObj.attendeeName)) {
                            organizerName = attendee.alias;
                        }
                    }
                }

                // Local status codes 1, 2 and 4 map to reply strings; 0 and any unknown code
                // become NEEDS-ACTION.
                int status = attendeesObj.attendeeStatus;
                switch (status) {
                    case 1:
                        attendee.status = "ACCEPTED";
                        break;
                    case 2:
                        attendee.status = "DECLINED";
                        break;
                    case 4:
                        attendee.status = "TENTATIVE";
                        break;
                    case 0:
                        attendee.status = "NEEDS-ACTION";
                        break;
                    default:
                        attendee.status = "NEEDS-ACTION";
                }

                // Attendee types other than 1 and 2 leave role unset.
                status = attendeesObj.attendeeType;
                switch (status) {
                    case 1:
                        attendee.role = "REQ-PARTICIPANT";
                        break;
                    case 2:
                        attendee.role = "OPT-PARTICIPANT";
                        break;
                    default:
                        break;
                }
                attendees.add(attendee);
            }
        }
        event.setAttendeeList(attendees);
        event.setOrganizerName(organizerName);

        //reccurrence rule
        List<EventRecurRule> recurRules = new ArrayList<EventRecurRule>();
        if (!TextUtils.isEmpty(rrule)) {
            // A stored rule may hold several RRULE lines separated by newlines, and each becomes
            // its own EventRecurRule.
            String[] separateRules = rrule.split(RULE_SEPARATOR);
            for (String ruleString : separateRules) {
                EventRecurRule rule = new EventRecurRule();
                EventRecurrence recurrence = new EventRecurrence();
                recurrence.parse(ruleString);

                fillRecurRule(rule, recurrence);
                recurRules.add(rule);
            }
        }
        event.setRecurRuleList(recurRules);
    }

    private void fillRecurRule(EventRecurRule rule, EventRecurrence recurrence) {
        // Frequency constants 1 to 7 map to the iCalendar names; any other value leaves rule.freq
        // untouched.
        switch (recurrence.freq) {
            case 1:
                rule.freq = "SECONDLY";
                break;
            case 2:
                rule.freq = "MINUTELY";
                break;
            case 3:
                rule.freq = "HOURLY";
                break;
            case 4:
                rule.freq = "DAILY";
                break;
            case 5:
                rule.freq = "WEEKLY";
                break;
            case 6:
                rule.freq = "MONTHLY";
                break;
            case 7:
                rule.freq = "YEARLY";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(recurrence.until)) {
            String until = recurrence.until;
            // A 15-character UNTIL is a date-time with no zone suffix, and appending Z makes
            // Time.parse read it as UTC. Other lengths are parsed as given.
            if (until.length() == 15) {
                until += "Z";
            }
            Time untilTime = new Time();
            untilTime.parse(until);
            // switchTimezone keeps the same instant, so toMillis returns the same epoch
            // milliseconds; its true argument ignores the isDst field.
            untilTime.switchTimezone(Time.getCurrentTimezone());
            long utcTime = untilTime.toMillis(true);
            rule.until = utcTime;
        }
        // Zero values mean the part is absent, so they are not copied and the rule's own values
        // stay.
        if (recurrence.count > 0) {
            rule.count = recurrence.count;
        }
        if (recurrence.interval != 0) {
            rule.interval = recurrence.interval;
        }

        if (recurrence.wkst != 0) {
            rule.weekStart = EventRecurrence.day2String(recurrence.wkst);
        }

        // Array fields are appended to whatever list the rule already holds, and a null array
        // keeps that list.
        rule.byDayListOfMonth = arrayToList(recurrence.bymonthday, rule.byDayListOfMonth);
        rule.byDayListOfYear = arrayToList(recurrence.byyearday, rule.byDayListOfYear);
        rule.byMonthListOfYear = arrayToList(recurrence.bymonth, rule.byMonthListOfYear);
        // Week numbers go through parseWeekList, which replaces the list rather than appending to
        // it.
        rule.byWeekListOfYear = parseWeekList(recurrence.byweekno, rule.byWeekListOfYear);
        rule.bySetPosList = arrayToList(recurrence.bysetpos, rule.bySetPosList);
        if (recurrence.byday != null) {
            // bydayCount, not the array length, bounds the loop, so only the first bydayCount
            // entries are used.
            int length = recurrence.bydayCount;
            if (rule.byDayListOfWeek == null) {
                rule.byDayListOfWeek = new ArrayList<EventWeekDay>();
            }
            for (int i = 0; i < length; i++) {
                EventWeekDay weekDay = new EventWeekDay();
                weekDay.weekday = EventRecurrence.day2String(recurrence.byday[i]);

                rule.byDayListOfWeek.add(weekDay);
            }
        }


    }

    /**
     * Appends every value of arrays to upperList, creating a list when upperList is null. When
     * arrays is null, it returns upperList itself, which may be null. For example, {1, 15} with a
     * null list gives [1, 15].
     */
    private List<Integer> arrayToList(int[] arrays, List<Integer> upperList) {
        if (arrays != null) {
            int length = arrays.length;
            List<Integer> ang = upperList;
            if (ang == null) {
                ang = new ArrayList<Integer>();
            }
            for (int i = 0; i < length; i++) {
                ang.add(arrays[i]);
            }

            return ang;
        }
        return upperList;
    }

    /**
     * Calling this twice is harmless, because an existing response is kept. Status comes from the
     * first attendee row recognised as the user; with none, no status is set and the response is
     * not valid.
     */
    private void fillResponse(Events dirtyEvent, Calendar cal, boolean exception) {
        if (cal.getResponse() != null) {
            return;
        }

        CalendarResponseData response = new CalendarResponseData();
        // Every response asks the server to send a notification.
        response.setShouldNotify(true);
        String status = "NEEDS-ACTION";
        Select select = new Select(Attendees.class, getDatabaseName(), "Attendees");
        select.where(SQL_WHERE_EVENT_ID, new Object[]{dirtyEvent._id});
        List<Attendees> rows = select.execute();
        if (rows != null) {
            for (Attendees attendees : rows) {
                if (isSelf(attendees.attendeeEmail)) {
                    int statusCode = attendees.attendeeStatus;
                    switch (statusCode) {
                        case 1:
                            status = "ACCEPTED";
                            break;
                        case 2:
                            status = "DECLINED";
                            break;
                        case 4:
                            status = "TENTATIVE";
                            break;
                        case 0:
                            status = "NEEDS-ACTION";
                            break;
                        default:
                            status = "NEEDS-ACTION";
                            break;
                    }

                    response.setStatus(status);
                    break;
                }
            }
        }

        // An exception's response is tied to its instance by the exception's own start time, not
        // by originalInstanceTime as in fillEvent.
        if (exception) {
            EventRecurId recurId = new EventRecurId();
            recurId.dateTime = dirtyEvent.dtstart;
            cal.setRecurId(recurId);
        }
        cal.setResponse(response);
    }

    /**
     * Loads a .properties resource through this class's class loader; returns null when the
     * resource is missing or reading it throws IOException.
     */
    private static Properties loadProperties(String fileName) {
        try {
            Properties properties = new Properties();
            ClassLoader classLoader = AbsUpdateCalendarTask.class.getClassLoader();
            InputStream in = classLoader.getResourceAsStream(fileName);
            if (in == null) {
                return null;
            }
            properties.load(in);
            IOUtils.close(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    private void executeUpload(List<Calendar> list) {
        // The callback reads mUploads when a result arrives, so results must be handled before
        // sendLocalChanges clears that list for the next batch.
        if (mCallback == null) {
            mCallback = new RpcCallback<CalendarsUpdateResult>() {
                @Override
                public void onNetworkException(NetworkException networkException) {
                    AlimeilLogger.logError("upload calendar network exception---> " + networkException);
                    // Stops further passes in execute; the rows stay dirty for a later run.
                    mHasMoreDirty = false;
                }

                @Override
                public void onServiceException(ServiceException serviceException) {
                    AlimeilLogger.logError("upload calendar exception----> " + serviceException);
                    mHasMoreDirty = false;
                }

                @Override
                public void onSuccess(CalendarsUpdateResult calendarsUpdateResult) {
                    // A null result or a null result list leaves every row dirty and does not stop
                    // further passes.
                    if (calendarsUpdateResult == null) {
                        AlimeilLogger.logDebug("upload calendar failed, result is null");
                        return;
                    }
                    AlimeilLogger.logDebug("upload calendar success");
                    List<SingleCalendarUpdateResult> updateResult = calendarsUpdateResult
                            .getCalendarsResult();
                    if (updateResult == null) {
                        AlimeilLogger.logDebug("upload calendar failed, updateResult is null");
                        return;
                    }
                    // Results are paired with ops by position, so on a count mismatch nothing is
                    // written.
                    if (mUploads.size() != updateResult.size()) {
                        AlimeilLogger.logError("upload size is not equals to result size form server, upload size = " + mUploads.size() + ", updateResult size = " +updateResult.size());
                        return;
                    }

                    int size = updateResult.size();
                    for (int index = 0; index < size; index++) {
                        BaseItemsUpdateResult singleResult = updateResult.get(index);
                        if (200 == singleResult.getResultCode()) {
                            UploadOps ops = mUploads.get(index);
                            int action = ops.ops;
                            long id = ops.eventId;
                            //update original sync id or event or delete this event
                            if (7 == action || 1 == action || 2 == action) {
                                String returnItemId = singleResult.getItemId();
                                Select select = new Select(Events.class, getDatabaseName(),
                                        "Events");
                                select.addColumn("original_id");
                                select.addColumn("original_sync_id");
                                select.addColumn("_sync_id");
                                select.columnAnd("_id", id);
                                Events event = (Events) select.executeSingle();
                                if (event == null) {
                                    AlimeilLogger.logError("action = " + action
                                            + ", returnCode = " + singleResult.getResultCode()
                                            + ", returnItemId = " + singleResult.getItemId());
                                } else {
                                    Update update = new Update(Events.class, getDatabaseName(),
                                            "Events");

                                    // A row counts as an exception if it has a local parent or a
                                    // parent server id. It keeps the returned id as its parent's
                                    // server id and gets a generated _sync_id of its own, while a
                                    // main event takes the returned id directly. Ids already
                                    // present are never overwritten.
                                    if (event.original_id > 0
                                            || !TextUtils.isEmpty(event.original_sync_id)) {
                                        if (TextUtils.isEmpty(event.original_sync_id)) {
                                            update.addUpdateColumn("original_sync_id",
                                                    returnItemId);
                                        }
                                        if (TextUtils.isEmpty(event._sync_id)) {
                                            String exceptionSyncId = generateExceptionSyncId(returnItemId);
                                            update.addUpdateColumn("_sync_id",
                                                    exceptionSyncId);
                                        }
                                    } else if (TextUtils.isEmpty(event._sync_id)) {
                                        update.addUpdateColumn("_sync_id", returnItemId);
                                    }
                                    update.addUpdateColumn("dirty", 0);
                                    update.addUpdateColumn(EVENT_SYNC_MARK, "0");
                                    update.columnAnd("_id", Long.valueOf(id));
                                    update.execute();
                                    // Deleted exceptions that were sent as exception dates are
                                    // removed locally only after a successful modification.
                                    if (2 == action) {
                                        for (Long exceptionId : ops.deletedExceptionIds) {
                                            CalendarEventStore exceptionStore = new CalendarEventStore(true);
                                            exceptionStore.deleteEvent(exceptionId);
                                        }
                                    }
                                }
                            } else if (3 == action) {
                                CalendarEventStore eventStore = new CalendarEventStore(true);
                                eventStore.deleteEvent(id);
                            }
                        } else if (1202 == singleResult
                                .getResultCode()) {
                            UploadOps ops = mUploads.get(index);
                            int action = ops.ops;
                            long id = ops.eventId;
                            if (7 == action || 1 == action || 2 == action) {
                                Select select = new Select(Events.class, getDatabaseName(),
                                        "Events");
                                select.addColumn("original_id");
                                select.addColumn("original_sync_id");
                                select.addColumn("_sync_id");
                                select.columnAnd("_id", id);
                                Events event = (Events) select.executeSingle();
                                if (event == null) {
                                    AlimeilLogger.logError("action = " + action
                                            + ", returnCode = " + singleResult.getResultCode()
                                            + ", returnItemId = " + singleResult.getItemId());
                                } else {
                                    cleanDirty(id);
                                }
                            } else if (3 == action) {
                                CalendarEventStore eventStore = new CalendarEventStore(true);
                                eventStore.deleteEvent(id);
                            }
                        } else {
                            AlimeilLogger.logError("update calendar error, result = "
                                    + updateResult);
                        }
                    }
                }

                @Override
                public void onPostExecute(CalendarsUpdateResult calendarsUpdateResult) {

                }
            };
        }

        AlimeilLogger.logDebug("calendar upload size = " + list.size());
        AlimeiResfulApi.getCalendarService(mAccountName, false)
                .syncUpdateCalendar(list, mCallback);
    }

    /**
     * Builds an exception's own id from the returned item id and the current time in milliseconds:
     * item id "abc" at 1234 ms gives "abc_1234".
     */
    private String generateExceptionSyncId(String returnItemId) {
        StringBuilder builder = new StringBuilder(returnItemId);
        builder.append("_");
        builder.append(String.valueOf(System.currentTimeMillis()));
        return builder.toString();
    }

    /**
     * Clears dirty and the upload mark without touching sync ids; ids of 0 or less are ignored.
     */
    private void cleanDirty(long eventId) {
        if (eventId <= 0) {
            return;
        }
        Update update = new Update(Events.class, getDatabaseName(), "Events");
        update.addUpdateColumn("dirty", 0);
        update.addUpdateColumn(EVENT_SYNC_MARK, "0");
        update.columnAnd("_id", eventId);
        update.execute();
    }

    /**
     * A null result leaves mCalendarId at -1.
     */
    protected abstract Calendars getCalendarAccount();

    /**
     * Compared with organizer and attendee addresses, so it must not be null when an event has an
     * organizer.
     */
    protected abstract String getAccountName();

    /**
     * Called at the end of every execute that does not throw.
     */
    protected abstract void onUpdateFinished();

    /**
     * Breaks an instant into wall-clock fields in the given zone, with the month shifted to start
     * at 1.
     */
    private TimeDes getTimeDes(String timeZone, boolean utc, long time) {
        TimeDes timeDes = new TimeDes();
        Time localTime = new Time(timeZone);
        localTime.set(time);
        timeDes.isUTC = utc;
        //Time.month starts with 0, but TimeDes
        //starts from 1, so add plus one to month index
        timeDes.year = localTime.year;
        timeDes.month = localTime.month + 1;
        timeDes.day = localTime.monthDay;
        timeDes.hour = localTime.hour;
        timeDes.minute = localTime.minute;
        timeDes.second = localTime.second;
        timeDes.tzId = timeZone;

        return timeDes;
    }

    /**
     * An empty address is never the user, and the account name matches case-insensitively.
     * Otherwise a contact in contacts2.db whose aliases contain the address counts only if its
     * serverId, its email or one of its semicolon-separated aliases equals the address exactly,
     * case included.
     */
    private boolean isSelf(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        String identifier = getAccountName();

        if (address.equalsIgnoreCase(identifier)) {
            return true;
        }

        Select select = new Select(ContactEntry.class, "contacts2.db",
                "contacts");
        select.addColumns("serverId", "email", "aliases");
        // The address is placed inside a LIKE pattern, so a % or _ in it acts as a wildcard; the
        // exact comparisons below decide the result.
        select.where("aliases like ?", new Object[]{"%" + address + "%"});
        List<ContactEntry> rows = select.execute();
        if (rows == null || rows.isEmpty()) {
            return address.equalsIgnoreCase(identifier);
        }

        for (ContactEntry contact : rows) {
            if (address.equals(contact.serverId)) {
                return true;
            }

            if (address.equals(contact.email)) {
                return true;
            }

            String significantAliases = contact.aliases;
            if (significantAliases == null) {
                return false;
            }

            String[] aliases = significantAliases.split(";");
            if(aliases != null && aliases.length > 0) {
                for (String s : aliases) {
                    if (address.equals(s)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns a new list of the non-zero week numbers, or null when there are none or the array is
     * null, and never uses upperList. For example, {0, 10, -1} gives [10, -1].
     */
    private List<Integer> parseWeekList(int[] arrays, List<Integer> upperList) {
        if (arrays != null) {
            int length = arrays.length;
            List<Integer> ang = new ArrayList<Integer>();
            for (int i = 0; i < length; i++) {
                int weekIndex = arrays[i];
                if (weekIndex == 0) {
                    continue;
                }
                ang.add(weekIndex);
            }
            if (ang.size() > 0) {
                return ang;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Keeps the calendar date of an all-day time stored at UTC midnight and returns midnight of
     * that date in timeZone. For example, 86,400,000 in a UTC+8 zone gives 86,400,000 - 28,800,000
     * = 57,600,000.
     */
    public static long getLocalAllDayCalendarTime(long time, TimeZone timeZone) {
        return transposeAllDayTime(time, TimeZone.getTimeZone(Time.TIMEZONE_UTC), timeZone);
    }

    /**
     * Reads the year, month and day in fromTimeZone and sets them at 00:00:00 in toTimeZone, so
     * the input's time of day is dropped.
     */
    private static long transposeAllDayTime(long time, TimeZone fromTimeZone, TimeZone toTimeZone) {
        java.util.Calendar fromCalendar = new GregorianCalendar(fromTimeZone);
        fromCalendar.setTimeInMillis(time);
        java.util.Calendar toCalendar = new GregorianCalendar(toTimeZone);
        toCalendar.set(fromCalendar.get(java.util.Calendar.YEAR), fromCalendar.get(java.util.Calendar.MONTH),
                fromCalendar.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set(year, month, day, hour, minute, second) does not touch milliseconds, which would
        // otherwise keep the value from the moment the calendar was created.
        toCalendar.set(java.util.Calendar.MILLISECOND, 0);

        return toCalendar.getTimeInMillis();
    }


    /**
     * One entry per item sent, holding the action code, the local row id and the ids of deleted
     * exceptions sent as exception dates. The position in
     * mUploads must match the item's position in the request.
     */
    private static class UploadOps {
        /**
         * Action code as set by fillCalendar: 1, 2, 3 or 7.
         */
        int ops;
        long eventId;
        /**
         * Filled only for a main event's op, and read in onSuccess only when its action is 2.
         */
        List<Long> deletedExceptionIds = new ArrayList<Long>();

        public UploadOps(int ops, long eventId) {
            this.ops = ops;
            this.eventId = eventId;
        }
    }

}
