/*
 * Builds the texts of the reminder choices from the current clock. The relative times go through
 * DateUtils in the device's locale, and the first of next month is written as yyyy-MM-dd.
 */
package com.alibaba.alimei.base.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Texts of the times the reminder options stand for: three hours from now, tomorrow's date and the
 * first of next month.
 */
public class DateFormats {

    public static String formatDelayTime(Context context) {
        // Three hours is 10,800,000 ms. The date is shown as well, since the time may fall on the
        // next day.
        long at = System.currentTimeMillis() + 3 * DateUtils.HOUR_IN_MILLIS;
        return DateUtils.formatDateTime(context, at, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatTomorrow(Context context) {
        long at = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
        return DateUtils.formatDateTime(context, at, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatNextMonth() {
        Calendar first = Calendar.getInstance();
        // Moving to day 1 first means adding a month always lands on the first of the following
        // month. In December the add carries into January of the next year.
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(first.getTime());
    }
}
