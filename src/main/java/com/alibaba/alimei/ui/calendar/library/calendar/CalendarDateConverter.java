package com.alibaba.alimei.ui.calendar.library.calendar;

import java.util.Calendar;

/**
 * Turns a day of the month grid into the date DayInfoProvider reads: a copy of that day, in the
 * grid's time zone, that the provider may move freely.
 */
public final class CalendarDateConverter {

    private CalendarDateConverter() {
    }

    public static Calendar convert(Calendar calendar) {
        return (Calendar) calendar.clone();
    }
}
