package com.alibaba.alimei.restfulapi.data.calendar;

/** A start (ms) of a recurring event's instance that does not take place. */
public class EventExceptionDate {
    public long dateTime;
}
