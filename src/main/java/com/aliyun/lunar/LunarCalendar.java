package com.aliyun.lunar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Solar to lunar dates, on the platform's Chinese calendar.
 */
public class LunarCalendar {

    /** The Chinese calendar's extended year of solar year 0. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    /**
     * Fills the service's solar fields (month 0-based) and lunar fields (month 1-based) for the
     * solar date year, month (0-based), day.
     */
    public static void solarToLunar(int year, int month, int day, LunarService service) {
        GregorianCalendar solar = new GregorianCalendar(year, month, day, 12, 0, 0);
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(solar.getTimeInMillis());
        service.solarYear = year;
        service.solarMonth = month;
        service.solarDay = day;
        service.lunarYear = lunar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        service.lunarMonth = lunar.get(Calendar.MONTH) + 1;
        service.lunarDay = lunar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The number of days (29 or 30) of lunar month month (1-based, not the leap one) of lunar year year.
     */
    public static int monthDays(int year, int month) {
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.clear();
        lunar.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
        lunar.set(Calendar.MONTH, month - 1);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        lunar.set(Calendar.DAY_OF_MONTH, 1);
        return lunar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
