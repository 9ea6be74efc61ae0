package app.util3;

import android.content.Context;
import android.text.format.DateUtils;

import app.util3.CalendarPool;

import java.util.Calendar;
import java.util.TimeZone;

import app.calendar.CalendarHolder;
import app.resources.WeekdayResIds;

public class DateFormatter2 {
    public static final int[] weekdayResIds = {WeekdayResIds.sunday, WeekdayResIds.monday, WeekdayResIds.tuesday, WeekdayResIds.wednesday, WeekdayResIds.thursday, WeekdayResIds.friday, WeekdayResIds.saturday};

    public static String formatShortDate(Context context, long j) {
        try {
            return DateUtils.formatDateTime(context, j, 65);
        } catch (Exception unused) {
            return formatTimestamp(j);
        }
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss:" followed by unpadded milliseconds, so 5 ms shows as ":5".
     * The pooled calendar is overwritten here.
     */
    public static String formatTimestamp(long j) {
        Calendar calendar = CalendarPool.getCalendar();
        calendar.setTimeInMillis(j);
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(1));
        sb.append("-");
        // Calendar months are zero-based.
        int i = calendar.get(2) + 1;
        if (i < 10) {
            sb.append("0");
        }
        sb.append(i);
        sb.append("-");
        int i2 = calendar.get(5);
        if (i2 < 10) {
            sb.append("0");
        }
        sb.append(i2);
        sb.append(" ");
        int i3 = calendar.get(11);
        if (i3 < 10) {
            sb.append("0");
        }
        sb.append(i3);
        sb.append(":");
        int i4 = calendar.get(12);
        if (i4 < 10) {
            sb.append("0");
        }
        sb.append(i4);
        sb.append(":");
        int i5 = calendar.get(13);
        if (i5 < 10) {
            sb.append("0");
        }
        sb.append(i5);
        sb.append(":");
        sb.append(calendar.get(14));
        return sb.toString();
    }

    public static long startOfDayMillis(Calendar calendar) {
        // Copies only the year, month and day into a separate calendar in the default zone, so the
        // input calendar is not changed.
        Calendar calendar2 = CalendarPool.getCalendar();
        calendar2.setTimeZone(TimeZone.getDefault());
        calendar2.set(calendar.get(1), calendar.get(2), calendar.get(5));
        calendar2.set(11, 0);
        calendar2.set(12, 0);
        calendar2.set(13, 0);
        calendar2.set(14, 0);
        return calendar2.getTimeInMillis();
    }

    public static String formatMonthDay(Context context, long j) {
        try {
            return DateUtils.formatDateTime(context, j, 32770);
        } catch (Exception unused) {
            return formatTimestamp(j);
        }
    }

    /**
     * The index is (i + i2 - 1) modulo 7 into a Sunday-first table. For example, i = 7 and i2 = 1
     * give 0, which is Sunday. A negative sum throws ArrayIndexOutOfBoundsException.
     */
    public static String getWeekdayName(int i, int i2) {
        return CalendarHolder.getApplication().getResources().getString(weekdayResIds[((i + i2) - 1) % weekdayResIds.length]);
    }

    public static String formatTimeOnly(Context context, long j) {
        try {
            return DateUtils.formatDateTime(context, j, 524340);
        } catch (Exception unused) {
            return "";
        }
    }
}
