package com.alibaba.alimei.ui.calendar.library.calendar;

import android.content.res.Resources;
import android.icu.util.ChineseCalendar;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.alibaba.cloudmail.R;

import app.context2.ArtifactRegistry;

import java.util.Calendar;

/**
 * The labels a day carries under its date: holiday, festival, solar term and lunar day name.
 * No holiday table ships with the app (see EventColorResolver), so days carry no holiday name.
 */
public final class DayInfoProvider {

    private static final DayInfoProvider INSTANCE = new DayInfoProvider();

    /** Solar festivals as month * 100 + day, beside their names in calendar_solar_festival_names. */
    private static final int[] SOLAR_FESTIVALS = {101, 214, 308, 501, 601, 1001, 1225};
    /** Lunar festivals as month * 100 + day, beside their names in calendar_lunar_festival_names. */
    private static final int[] LUNAR_FESTIVALS = {101, 115, 505, 707, 815, 909, 1208};

    /**
     * Day of the month of the 24 solar terms in 2000-2099, from January's first (minor cold):
     * day = floor(y * 0.2422 + C) - floor(y / 4), y the year within the century (y - 1 for
     * January and February's terms).
     */
    private static final double[] TERM_COEFFICIENTS = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1,
            5.52, 21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36,
            7.18, 21.94};

    public static DayInfoProvider getInstance() {
        return INSTANCE;
    }

    public DayInfo getDayInfo(Calendar day) {
        Resources res = ArtifactRegistry.getContext().getResources();
        int year = day.get(Calendar.YEAR);
        int month = day.get(Calendar.MONTH) + 1;
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);

        DayInfo info = new DayInfo();
        // The lunar calendar comes from the platform's ICU (API 24 and later); older systems show
        // the solar labels only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            addLunarLabels(res, day, info);
        }
        if (info.festivalName == null) {
            info.festivalName = pick(res, R.array.calendar_solar_festival_names, SOLAR_FESTIVALS, month * 100 + dayOfMonth);
        }
        info.solarTermName = solarTerm(res, year, month, dayOfMonth);
        return info;
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private static void addLunarLabels(Resources res, Calendar day, DayInfo info) {
        ChineseCalendar lunar = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone(day.getTimeZone().getID()));
        lunar.setTimeInMillis(day.getTimeInMillis());
        int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        if (!leap) {
            if (lunarMonth == 12 && lunarDay == lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
                info.festivalName = res.getString(R.string.calendar_lunar_new_year_eve);
            } else {
                info.festivalName = pick(res, R.array.calendar_lunar_festival_names, LUNAR_FESTIVALS, lunarMonth * 100 + lunarDay);
            }
        }
        if (lunarDay == 1) {
            String monthName = res.getStringArray(R.array.calendar_lunar_month_names)[lunarMonth - 1];
            info.lunarDayName = leap ? res.getString(R.string.calendar_lunar_leap_prefix) + monthName : monthName;
        } else {
            info.lunarDayName = res.getStringArray(R.array.calendar_lunar_day_names)[lunarDay - 1];
        }
    }

    private static String pick(Resources res, int namesId, int[] keys, int key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return res.getStringArray(namesId)[i];
            }
        }
        return null;
    }

    private static String solarTerm(Resources res, int year, int month, int dayOfMonth) {
        if (year < 2000 || year > 2099) {
            return null;
        }
        int y = year % 100;
        for (int k = 0; k < 2; k++) {
            int index = (month - 1) * 2 + k;
            int yy = month <= 2 ? y - 1 : y;
            int termDay = (int) Math.floor(y * 0.2422 + TERM_COEFFICIENTS[index]) - Math.floorDiv(yy, 4);
            // Minor cold of 2019 fell on 5 January, a day before the formula's date.
            if (year == 2019 && index == 0) {
                termDay--;
            }
            if (termDay == dayOfMonth) {
                return res.getStringArray(R.array.calendar_solar_term_names)[index];
            }
        }
        return null;
    }

    /** What one day shows under its date; an absent label is null. */
    public static final class DayInfo {
        String holidayName;
        String festivalName;
        String solarTermName;
        String lunarDayName;

        public String getHolidayName() {
            return holidayName;
        }

        public String getFestivalName() {
            return festivalName;
        }

        public String getSolarTermName() {
            return solarTermName;
        }

        public String getLunarDayName() {
            return lunarDayName;
        }
    }
}
