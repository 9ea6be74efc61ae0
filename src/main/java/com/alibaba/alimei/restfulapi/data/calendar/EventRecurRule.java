package com.alibaba.alimei.restfulapi.data.calendar;

import java.util.List;

/** A recurrence rule of an event, in the parts of an RFC 5545 RRULE. */
public class EventRecurRule {
    public String freq;
    public Integer interval;
    public Integer count;
    public Long until;
    public String weekStart;
    public List<EventWeekDay> byDayListOfWeek;
    public List<Integer> byDayListOfMonth;
    public List<Integer> byDayListOfYear;
    public List<Integer> byMonthListOfYear;
    public List<Integer> byWeekListOfYear;
    public List<Integer> bySetPosList;
}
