package com.alibaba.alimei.restfulapi.data.calendar;

/** A weekday of a recurrence rule in RFC 5545 form, with an optional ordinal ("MO", "-1FR"). */
public class EventWeekDay {
    public String weekday;

    public String getWeekday() {
        return weekday;
    }
}
