package com.alibaba.alimei.restfulapi.data.calendar;

import com.alibaba.alimei.restfulapi.data.Item;
import com.alibaba.alimei.restfulapi.data.calendar.dst.DstTimezone;
import com.alibaba.alimei.restfulapi.request.data.CalendarResponseData;

import java.util.List;

/**
 * A calendar item as the server syncs and updates it (and as a meeting mail carries it): its
 * events (entry 0 the master, the others exceptions of a recurring master), the iTIP method
 * (REQUEST, CANCEL, ...), the folder it is kept in, the time zones its times refer to, and the
 * user's answer to the invitation.
 */
public class Calendar extends Item {

    private String method;

    private int eventStatus;

    private String extend;

    private String myFolderId;

    private EventRecurId recurId;

    private CalendarResponseData response;

    private List<Event> event;

    public List<DstTimezone> timezoneList;

    /** The server's code for this calendar in an update answer (200 when it was done). */
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getExtend() {
        return extend;
    }

    public String getMyFolderId() {
        return myFolderId;
    }

    public void setMyFolderId(String myFolderId) {
        this.myFolderId = myFolderId;
    }

    public EventRecurId getRecurId() {
        return recurId;
    }

    public void setRecurId(EventRecurId recurId) {
        this.recurId = recurId;
    }

    public CalendarResponseData getResponse() {
        return response;
    }

    public void setResponse(CalendarResponseData response) {
        this.response = response;
    }

    public List<Event> getEvent() {
        return event;
    }

    public List<Event> getEventList() {
        return event;
    }

    public void setEvent(List<Event> event) {
        this.event = event;
    }

    public void setTimezoneList(List<DstTimezone> timezoneList) {
        this.timezoneList = timezoneList;
    }
}
