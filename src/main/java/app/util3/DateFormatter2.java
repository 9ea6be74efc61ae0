/*
 * Turns epoch milliseconds into display text through Android DateUtils. When DateUtils throws, it
 * falls back to a fixed numeric form built on a pooled Calendar. It also maps weekday numbers to
 * localized names from string resources.
 */
package app.util3;

import android.content.Context;
import android.text.format.DateUtils;

import app.util3.CalendarPool;

import java.util.Calendar;
import java.util.TimeZone;

import app.calendar.CalendarHolder;
import app.resources.WeekdayResIds;

public class DateFormatter2 {
    /**
     * Index 0 is Sunday, so index + 1 matches Calendar.SUNDAY through Calendar.SATURDAY.
     */
    public static final int[] weekdayResIds = {WeekdayResIds.sunday, WeekdayResIds.monday, WeekdayResIds.tuesday, WeekdayResIds.wednesday, WeekdayResIds.thursday, WeekdayResIds.friday, WeekdayResIds.saturday};

    /**
     * Passes the show-time and 12-hour flags; any exception gives the formatTimestamp text
     * instead.
     */
    public static String formatShortDate(Context context, long j) {
        try {
            return DateUtils.formatDateTime(context, j, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        } catch (Exception unused) {
            return formatTimestamp(j);
        }
    }

    /**
     * Builds year-month-day hour:minute:second:millis, padding every part to two digits except the
     * year and milliseconds. For example, 5 ms ends in ":5", not ":005".
     */
    public static String formatTimestamp(long j) {
        Calendar calendar = CalendarPool.getCalendar();
        calendar.setTimeInMillis(j);
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(Calendar.YEAR));
        sb.append("-");
        int i = calendar.get(Calendar.MONTH) + 1;
        if (i < 10) {
            sb.append("0");
        }
        sb.append(i);
        sb.append("-");
        int i2 = calendar.get(Calendar.DAY_OF_MONTH);
        if (i2 < 10) {
            sb.append("0");
        }
        sb.append(i2);
        sb.append(" ");
        int i3 = calendar.get(Calendar.HOUR_OF_DAY);
        if (i3 < 10) {
            sb.append("0");
        }
        sb.append(i3);
        sb.append(":");
        int i4 = calendar.get(Calendar.MINUTE);
        if (i4 < 10) {
            sb.append("0");
        }
        sb.append(i4);
        sb.append(":");
        int i5 = calendar.get(Calendar.SECOND);
        if (i5 < 10) {
            sb.append("0");
        }
        sb.append(i5);
        sb.append(":");
        sb.append(calendar.get(Calendar.MILLISECOND));
        return sb.toString();
    }

    /**
     * Copies only the year, month and day of calendar into a pooled Calendar and zeroes the time
     * fields, giving local midnight of that date. set(y, m, d) keeps the old time fields, so the
     * four later sets are needed.
     */
    public static long startOfDayMillis(Calendar calendar) {
        Calendar calendar2 = CalendarPool.getCalendar();
        calendar2.setTimeZone(TimeZone.getDefault());
        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        return calendar2.getTimeInMillis();
    }

    /**
     * Passes the weekday flags with the weekday abbreviated; any exception falls back to
     * formatTimestamp.
     */
    public static String formatMonthDay(Context context, long j) {
        try {
            return DateUtils.formatDateTime(context, j, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
        } catch (Exception unused) {
            return formatTimestamp(j);
        }
    }

    /**
     * Picks the name at index (i + i2 - 1) mod 7. So i = 1 with i2 = 0 gives index 0 (Sunday), and
     * i = 7 with i2 = 2 gives 8 mod 7 = 1 (Monday). A sum below 1 gives a negative index and
     * throws.
     */
    public static String getWeekdayName(int i, int i2) {
        return CalendarHolder.getApplication().getResources().getString(weekdayResIds[((i + i2) - 1) % weekdayResIds.length]);
    }

    /**
     * Asks for year and month without the day, abbreviated; any exception gives an empty string
     * rather than the numeric fallback.
     */
    public static String formatTimeOnly(Context context, long j) {
        try {
            return DateUtils.formatDateTime(context, j, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_ALL);
        } catch (Exception unused) {
            return "";
        }
    }
}
