package com.alibaba.alimei.restfulapi.data.calendar;

/** An attendee of an event: address, name, role, answer status and whether an answer is asked. */
public class EventAttendee {
    public String address;
    public String alias;
    public String role;
    public String status;
    public boolean rsvp;
}
