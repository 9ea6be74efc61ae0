package com.alibaba.alimei.restfulapi.data.calendar;

/** A reminder of an event: how many seconds before the start. */
public class EventAlarmTime {
    public long second;

    public long getSecond() {
        return second;
    }
}
