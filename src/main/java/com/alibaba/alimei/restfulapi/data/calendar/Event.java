/*
 * Plain data for one event of a calendar item, with public fields that a JSON reader or caller
 * fills directly and accessors that only read or write them. Times come in two forms, startTime
 * and endTime as numbers and dtStart and dtEnd as TimeDes, and nothing here keeps the two in step.
 * Recurrence is described by recurRuleList together with exceptionDateList, and recurId marks
 * which instance an exception replaces.
 */
package com.alibaba.alimei.restfulapi.data.calendar;

import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.calendar.dst.TimeDes;

import java.util.List;

/**
 * One event of a calendar item: what, where, when (start and end in ms, or as zoned date-times),
 * who organizes and attends, reminders, recurrence and its exceptions, and attachments.
 */
public class Event {
    public String subject;
    public String location;
    public String body;
    public String organizerEmail;
    public String organizerName;
    /**
     * Milliseconds, per the class comment; the setters write them without checking that the end
     * follows the start.
     */
    public long startTime;
    public long endTime;
    /**
     * Each TimeDes carries its own tzId or UTC flag, which can be matched against the time zones
     * listed in the owning Calendar.
     */
    public TimeDes dtStart;
    public TimeDes dtEnd;
    public boolean allDayEvent;
    public String eventClass;
    public String status;
    public int sequence;
    /**
     * On an exception event, the start of the recurring instance it replaces, kept as an
     * EventRecurId.
     */
    public EventRecurId recurId;
    public List<EventAlarmTime> alarmList;
    public List<EventAttendee> attendeeList;
    public List<EventRecurRule> recurRuleList;
    public List<EventExceptionDate> exceptionDateList;
    /**
     * attachList and resourceList share the Attach type, so the only thing that separates
     * resources from ordinary attachments is which list holds them.
     */
    public List<Attach> attachList;
    public List<Attach> resourceList;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    public void setOrganizerEmail(String organizerEmail) {
        this.organizerEmail = organizerEmail;
    }

    public String getOrganizerName() {
        return organizerName;
    }

    public void setOrganizerName(String organizerName) {
        this.organizerName = organizerName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setAllDayEvent(boolean allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

    public void setEventClass(String eventClass) {
        this.eventClass = eventClass;
    }

    public String getStatus() {
        return status;
    }

    public void setAlarmList(List<EventAlarmTime> alarmList) {
        this.alarmList = alarmList;
    }

    public void setAttendeeList(List<EventAttendee> attendeeList) {
        this.attendeeList = attendeeList;
    }

    public List<EventRecurRule> getRecurRuleList() {
        return recurRuleList;
    }

    public void setRecurRuleList(List<EventRecurRule> recurRuleList) {
        this.recurRuleList = recurRuleList;
    }

    public void setExceptionDateList(List<EventExceptionDate> exceptionDateList) {
        this.exceptionDateList = exceptionDateList;
    }

    public void setAttachList(List<Attach> attachList) {
        this.attachList = attachList;
    }

    public void setResourceList(List<Attach> resourceList) {
        this.resourceList = resourceList;
    }

    /** Logs the event's meeting fields (the older sync protocol's calendar item dumps its events). */
    public void dump() {
        // Logs at debug level under the tag "Calendar" and leaves out every list field. Java
        // builds the concatenated string before Log.d runs, even when debug output is filtered.
        android.util.Log.d("Calendar", "subject = " + subject + ", location = " + location + ", organizer = "
                + organizerName + " <" + organizerEmail + ">, start = " + startTime + ", end = " + endTime
                + ", allDay = " + allDayEvent);
    }
}
