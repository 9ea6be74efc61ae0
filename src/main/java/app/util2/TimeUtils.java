/*
 * Formats epoch-millisecond timestamps, ranges and durations into display strings, mostly in the
 * device's current time zone through android.text.format.DateUtils and Time. Several methods find
 * today's local midnight by setting a Time to now and zeroing its hour, minute and second. They
 * compare against it to pick a clock time, a day label or a relative span. Date and year bits are
 * added to DateUtils flags only when the compared day or year differs. formatDuration builds its
 * text from localized singular and plural templates passed through safeFormat, which falls back to
 * the bare number when a template cannot be applied.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;
import app.resource.StringRes2;
import app.util4.DayUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Each method first checks this field with AndroidInstantRuntime.support and its own id. On
     * true the call goes to ipc$dispatch and the body is skipped.
     */
    private static transient IpChange $ipChange;

    public static String formatTimeRange(Context context, long j, long j2, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1102363536")) {
            return (String) ipChange.ipc$dispatch("1102363536", new Object[]{context, new Long(j), new Long(j2), new Integer(i)});
        }
        // Both ends are read in the current zone so their year and monthDay can be compared. The
        // caller's flags i are kept, and date bits are only ever added.
        Time time = new Time(Time.getCurrentTimezone());
        time.set(j);
        Time time2 = new Time(Time.getCurrentTimezone());
        time2.set(j2);
        // A span of at least a day always shows the date, and the year only when the two ends
        // fall in different years.
        if (j2 - j >= DateUtils.DAY_IN_MILLIS) {
            i |= DateUtils.FORMAT_SHOW_DATE;
            if (time.year != time2.year) {
                i |= DateUtils.FORMAT_SHOW_YEAR;
            }
        } else if (time.monthDay != time2.monthDay) {
            i |= DateUtils.FORMAT_SHOW_DATE;
        }
        // Both ends use the same flags, so a date or year added above appears on both sides of the
        // dash.
        String formatDateTime = DateUtils.formatDateTime(context, j, i);
        String formatDateTime2 = DateUtils.formatDateTime(context, j2, i);
        StringBuilder sb = new StringBuilder(formatDateTime);
        sb.append("-");
        sb.append(formatDateTime2);
        return sb.toString();
    }

    public static String formatDuration(Context context, long j, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1246041566")) {
            return (String) ipChange.ipc$dispatch("1246041566", new Object[]{context, new Long(j), str});
        }
        // Zero and negative durations give the singular minute template filled with 0.
        if (j <= 0) {
            return safeFormat(context.getString(StringRes2.minuteSingular), 0);
        }
        StringBuilder sb = new StringBuilder();
        // Example: 93,720,000 ms is 1 day (86,400,000), leaving 7,320,000. That is 2 hours
        // (7,200,000), leaving 120,000, which is 2 minutes. The result is singular day, separator,
        // plural hour, separator, plural minute.
        long j2 = j / DateUtils.DAY_IN_MILLIS;
        if (j2 > 0) {
            // A count of 1 uses the singular template and larger counts the plural. The count is
            // passed as a String, so a %d template fails and safeFormat returns just the number.
            if (j2 <= 1) {
                sb.append(safeFormat(context.getString(StringRes2.daySingular), String.valueOf(j2)));
                sb.append(str);
            } else {
                sb.append(safeFormat(context.getString(StringRes2.dayPlural), String.valueOf(j2)));
                sb.append(str);
            }
        }
        long j3 = j % DateUtils.DAY_IN_MILLIS;
        long j4 = j3 / DateUtils.HOUR_IN_MILLIS;
        if (j4 > 0) {
            if (j4 <= 1) {
                sb.append(safeFormat(context.getString(StringRes2.hourSingular), String.valueOf(j4)));
                sb.append(str);
            } else {
                sb.append(safeFormat(context.getString(StringRes2.hourPlural), String.valueOf(j4)));
                sb.append(str);
            }
        }
        long j5 = (j3 % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
        // Minutes always show when nothing came before. So 1 to 59,999 ms yields the singular
        // minute text with 0.
        if (j5 > 0 || sb.length() == 0) {
            if (j5 <= 1) {
                sb.append(safeFormat(context.getString(StringRes2.minuteSingular), String.valueOf(j5)));
            } else {
                sb.append(safeFormat(context.getString(StringRes2.minutePlural), String.valueOf(j5)));
            }
        }
        return sb.toString();
    }

    public static String formatSmartTime(Context context, long j) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1404230664")) {
            return (String) ipChange.ipc$dispatch("-1404230664", new Object[]{context, new Long(j)});
        }
        System.currentTimeMillis();
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        // Zeroing the clock fields of now gives local midnight today. toMillis(true) works out
        // daylight saving itself instead of using the stored isDst value.
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        // Times from today's local midnight on show a 24-hour clock time. Earlier times show
        // a relative span.
        return j >= time.toMillis(true) ? DateUtils.formatDateTime(context, j, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR) : DateUtils.getRelativeTimeSpanString(context, j).toString();
    }

    public static String formatDateTimeRange(Context context, long j, long j2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1447119000")) {
            return (String) ipChange.ipc$dispatch("-1447119000", new Object[]{context, new Long(j), new Long(j2)});
        }
        StringBuilder sb = new StringBuilder();
        // Full-day ranges show only the start date (with weekday, year and date) plus the
        // all-day label.
        if (isFullDayRange(j, j2)) {
            return sb.append(DateUtils.formatDateTime(context, j, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE)).append(" ").append(context.getResources().getString(StringRes2.allDay)).toString();
        }
        // A range that is not full-day shows the start's full date and 24-hour time. The end
        // repeats its date only when DayUtils.isSameDay is false, so 09:00 to 10:00 on one day
        // reads as one date, 09:00-10:00.
        sb.append(DateUtils.formatDateTime(context, j, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
        sb.append(" ");
        sb.append(DateUtils.formatDateTime(context, j, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
        sb.append("-");
        if (!DayUtils.isSameDay(j, j2)) {
            sb.append(DateUtils.formatDateTime(context, j2, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
            sb.append(" ");
        }
        return sb.append(DateUtils.formatDateTime(context, j2, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR)).toString();
    }

    public static String formatMessageTime(long j) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "686758783")) {
            return (String) ipChange.ipc$dispatch("686758783", new Object[]{new Long(j)});
        }
        // now and j are compared in the default zone. SimpleDateFormat below also uses the default
        // locale and zone.
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        Time time2 = new Time();
        time2.switchTimezone(TimeZone.getDefault().getID());
        time2.set(j);
        String str;
        if (time.year != time2.year) {
            str = "yyyy-MM-dd HH:mm";
        } else if (time.month == time2.month && time.monthDay == time2.monthDay) {
            str = "HH:mm";
        } else {
            str = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(str).format(new Date(j));
    }

    public static String formatTime(long j, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "801842485")) {
            return (String) ipChange.ipc$dispatch("801842485", new Object[]{new Long(j), str});
        }
        new Time(Time.getCurrentTimezone()).setToNow();
        Time time = new Time();
        time.switchTimezone(TimeZone.getDefault().getID());
        time.set(j);
        // Only the pattern str and the default locale and zone shape the output. An invalid
        // pattern makes SimpleDateFormat throw IllegalArgumentException.
        return new SimpleDateFormat(str).format(new Date(j));
    }

    public static String formatDateRange(final Context context, final long timeMillis, int flags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1620497316")) {
            return (String) ipChange.ipc$dispatch("-1620497316", new Object[]{context, new Long(timeMillis), new Integer(flags)});
        } else {
            // Delegates using the current zone id.
            return formatDateRangeInZone(context, timeMillis, Time.getCurrentTimezone(), flags);
        }
    }

    public static String formatDateRangeInZone(Context context, long timeMillis, String timeZoneId, int flags) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1767866906")) {
            return (String) ipChange.ipc$dispatch("-1767866906", new Object[]{context, new Long(timeMillis), timeZoneId, new Integer(flags)});
        }

        // A null or empty zone id falls back to the current zone. The comparison and the
        // formatting then use the same zone.
        String effectiveTimeZone = TextUtils.isEmpty(timeZoneId) ? Time.getCurrentTimezone() : timeZoneId;
        Time now = new Time(effectiveTimeZone);
        now.setToNow();
        Time time = new Time(effectiveTimeZone);
        time.set(timeMillis);
        // Different years add year and date, and a different day of year adds only the date. A
        // same-day time keeps the caller's flags, so FORMAT_SHOW_TIME alone gives a bare time.
        if (now.year != time.year) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (now.yearDay != time.yearDay) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }

        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        // Passing timeMillis as both start and end formats a single instant. Each call gets a new
        // StringBuilder, so the Formatter's output does not build up across calls.
        return DateUtils.formatDateRange(context, formatter, timeMillis, timeMillis, flags, effectiveTimeZone).toString();
    }

    public static String formatDayLabel(Context context, long timeMillis) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "301447393")) {
            return (String) ipChange.ipc$dispatch("301447393", new Object[]{context, new Long(timeMillis)});
        } else {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            now.hour = 0;
            now.minute = 0;
            now.second = 0;

            // Anything from midnight today on is today. The 24 hours before that are yesterday,
            // and older times get a relative span.
            long todayStart = now.toMillis(true);
            if (timeMillis >= todayStart) {
                return context.getResources().getString(StringRes2.today);
            } else if (timeMillis >= (todayStart - DateUtils.DAY_IN_MILLIS)) {
                return context.getResources().getString(StringRes2.yesterday);
            } else {
                return DateUtils.getRelativeTimeSpanString(context, timeMillis).toString();
            }
        }
    }

    public static String currentDayOfMonth() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1527901184")) {
            return (String) ipChange.ipc$dispatch("-1527901184", new Object[0]);
        }
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        return String.valueOf(now.monthDay);
    }

    public static long millisUntilMidnight() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2111723255")) {
            return ((Long) ipChange.ipc$dispatch("-2111723255", new Object[0])).longValue();
        }
        // Truncating the clone to midnight and adding one day gives the next local midnight.
        // Calendar.add rolls over months and years, so at 23:30 the result is 1,800,000.
        Calendar instance = Calendar.getInstance();
        // The clone keeps instance at the current time.
        Calendar instance2 = (Calendar) instance.clone();
        instance2.set(Calendar.HOUR_OF_DAY, 0);
        instance2.set(Calendar.MINUTE, 0);
        instance2.set(Calendar.SECOND, 0);
        instance2.set(Calendar.MILLISECOND, 0);
        instance2.add(Calendar.DAY_OF_MONTH, 1);
        return instance2.getTimeInMillis() - instance.getTimeInMillis();
    }

    public static long startOfTomorrowMillis() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-356337120")) {
            return ((Long) ipChange.ipc$dispatch("-356337120", new Object[0])).longValue();
        }
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        // The start of tomorrow is taken as today's local midnight plus a fixed 86,400,000 ms.
        return time.toMillis(false) + DateUtils.DAY_IN_MILLIS;
    }

    public static boolean isFullDayRange(long j, long j2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-763780391")) {
            return ((Boolean) ipChange.ipc$dispatch("-763780391", new Object[]{new Long(j), new Long(j2)})).booleanValue();
        }
        // The check runs in UTC, not local time, and both ends must land exactly on a UTC
        // midnight. Time keeps whole seconds, so milliseconds are not checked. For example, 0 and
        // 86,400,000 give true.
        Time time = new Time("UTC");
        time.set(j);
        if (time.hour != 0 || time.minute != 0 || time.second != 0) {
            return false;
        }
        time.set(j2);
        if (time.hour == 0 && time.minute == 0 && time.second == 0) {
            return true;
        }
        return false;
    }

    /**
     * Only IllegalFormatException is caught, and the fallback returns the argument's text alone. A
     * null template throws to the caller.
     */
    private static String safeFormat(String str, Object obj) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1905155255")) {
            return (String) ipChange.ipc$dispatch("1905155255", new Object[]{str, obj});
        }
        try {
            return String.format(str, obj);
        } catch (IllegalFormatException e) {
            Logger2.error("TimeUtils", "safeFormat failed, template=" + str, e);
            return String.valueOf(obj);
        }
    }
}
