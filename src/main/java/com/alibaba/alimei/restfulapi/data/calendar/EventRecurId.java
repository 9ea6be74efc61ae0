package com.alibaba.alimei.restfulapi.data.calendar;

/** Which instance of a recurring event an exception replaces: the instance's start (ms). */
public class EventRecurId {
    public long dateTime;

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
