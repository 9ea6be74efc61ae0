package com.alibaba.alimei.restfulapi.data.calendar.dst;

/** A local date and time of a time zone rule (when a standard or daylight period starts). */
public class TimeZoneDes {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
