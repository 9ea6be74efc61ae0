package com.alibaba.alimei.ui.calendar.library.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * Turns a day of the month grid (a Gregorian Calendar) into the same day on the Chinese lunisolar
 * calendar, which DayInfoProvider reads its lunar day, festivals and solar terms from.
 */
public final class CalendarDateConverter {

    private CalendarDateConverter() {
    }

    public static ChineseCalendar convert(Calendar calendar) {
        ChineseCalendar lunar = new ChineseCalendar(
                android.icu.util.TimeZone.getTimeZone(calendar.getTimeZone().getID()));
        lunar.setTimeInMillis(calendar.getTimeInMillis());
        return lunar;
    }
}
