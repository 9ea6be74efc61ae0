package com.alibaba.alimei.restfulapi.data.calendar.dst;

/** A date and time of an event: its fields, the time zone id, or UTC. */
public class TimeDes {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public boolean isUTC;
    public String tzId;

    public String getTzId() {
        return tzId;
    }
}
