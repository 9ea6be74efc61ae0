/*
 * Static helpers that compare Calendars by their year, month or day fields, and epoch milliseconds
 * by elapsed days or by local calendar day.
 */
package app.util3;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Calendar;

public class CalendarUtils {
    /**
     * Counts month boundaries from calendar to calendar2 and ignores days. For example, MONTH 10
     * of year Y to MONTH 1 of Y+1 gives 12 + 1 - 10 = 3. A later first argument gives a negative
     * count, and a null gives 0.
     */
    public static int monthsBetween(Calendar calendar, Calendar calendar2) {
        if (calendar == null || calendar2 == null) {
            return 0;
        }
        return (calendar2.get(Calendar.YEAR) * 12) - (calendar.get(Calendar.YEAR) * 12) + calendar2.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
    }

    /**
     * Works on a clone so the argument keeps its time. The result is midnight in the clone's own
     * time zone, and a null gives 0.
     */
    public static long startOfDay(Calendar calendar) {
        if (calendar == null) {
            return 0;
        }
        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        return calendar2.getTimeInMillis();
    }

    /**
     * Takes the year, month and day that j has in UTC and returns local midnight of that same
     * date. A time just after UTC midnight therefore maps to that UTC day, even where the local
     * date is still the previous one.
     */
    public static long toLocalStartOfDay(long j) {
        Time time = new Time(Time.TIMEZONE_UTC);
        time.set(j);
        time.toMillis(true);
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        instance.set(Calendar.DAY_OF_MONTH, time.monthDay);
        instance.set(Calendar.MONTH, time.month);
        instance.set(Calendar.YEAR, time.year);
        return instance.getTimeInMillis();
    }

    /**
     * Two nulls count as the same month and one null as different, whereas isSameDay returns false
     * when either is null.
     */
    public static boolean isSameMonth(Calendar calendar, Calendar calendar2) {
        if (calendar == null && calendar2 == null) {
            return true;
        }
        if (calendar == null || calendar2 == null) {
            return false;
        }
        return calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
    }

    /**
     * True when j falls in the 24-hour span that starts at local midnight of j2's day; a negative
     * j gives false.
     */
    public static boolean isWithinDay(long j, long j2) {
        if (j < 0) {
            return false;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j2);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        long timeInMillis = instance.getTimeInMillis();
        return j >= timeInMillis && j < timeInMillis + DateUtils.DAY_IN_MILLIS;
    }

    public static boolean isSameDay(Calendar calendar, Calendar calendar2) {
        return calendar != null && calendar2 != null && calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Rounds up when there is a remainder: 1.5 days gives 1 + 1 = 2, and exactly 2 days gives 2.
     * Division truncates toward zero first, so -1.5 days gives -1 + 1 = 0.
     */
    public static long daysBetween(long j, long j2) {
        long j3 = (j2 - j) / DateUtils.DAY_IN_MILLIS;
        return j3 + (((j2 - j) % DateUtils.DAY_IN_MILLIS == 0 ? 0 : 1) == 1 ? 1 : 0);
    }

    public static boolean isMoreThanDayApart(long j, long j2) {
        // Strictly greater, so exactly one day gives false here but true in isAtLeastDay.
        return j2 - j > DateUtils.DAY_IN_MILLIS;
    }

    /**
     * When z is false, a date is shown once j is off j2's local day. When z is true, it is shown
     * only once more than a full day separates them.
     */
    public static boolean shouldShowDate(long j, long j2, boolean z) {
        return (!z && !isWithinDay(j, j2)) || (z && isMoreThanDayApart(j, j2));
    }

    public static boolean isAtLeastDay(long j, long j2) {
        return j2 - j >= DateUtils.DAY_IN_MILLIS;
    }
}
