/*
 * Calendar time helpers: shifting times between zones, building a recurrence rule string, parsing
 * time text, reading the vibrate preference and formatting event ranges for display.
 * formatTimeRange is the main path: it uses isSameDayRange to test whether a range stays on one
 * day and getRelativeDayIndex to test whether that day is today or tomorrow against a reference
 * time, then picks a resource string or a formatted range. Range and label formatting go to one
 * shared CalendarFormatting.UploadFilterBase built on the calendar preferences name. Each method
 * first offers its arguments to $ipChange.
 */
package app.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.alibaba.alimei.sdk.calendar.common.EventRecurrence;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import app.webview.StringResources;

public class TimeUtils {
    private static transient IpChange $ipChange;
    /**
     * Bound to the calendar preferences name; formatDateTimeRange and formatTimeLabel forward to
     * it.
     */
    private static final CalendarFormatting.UploadFilterBase calendarPrefs = new CalendarFormatting.UploadFilterBase("com.aliyun.calendar_preferences");

    /**
     * Reads the fields of j in UTC and returns the instant that has the same wall-clock fields in
     * zone str. Example: j at 00:00 UTC with str at UTC+8 gives j - 28,800,000. A null time gets a
     * fresh Time; a passed one is mutated and left in zone str.
     */
    public static long toMillisInZone(Time time, long j, String str) {
        if (AndroidInstantRuntime.support($ipChange, "801400157")) {
            return ((Long) $ipChange.ipc$dispatch("801400157", new Object[]{time, Long.valueOf(j), str})).longValue();
        } else if (time == null) {
            time = new Time();
        }
        time.timezone = "UTC";
        time.set(j);
        // Only the zone label changes here, so normalize recomputes the instant from the UTC
        // fields.
        time.timezone = str;
        return time.normalize(true);
    }

    /**
     * i selects the rule: 0 and 3 give a bare frequency, 1 adds one BYDAY entry for the start's
     * weekday, and 2 adds the start's day of month; any other i returns null. Start j is read in
     * str, or in the current zone when str is empty. j2 becomes UNTIL (none for 0 or -1) and i2
     * the week start.
     */
    public static String buildRecurrenceRule(int i, long j, long j2, int i2, String str) {
        if (AndroidInstantRuntime.support($ipChange, "246652546")) {
            return (String) $ipChange.ipc$dispatch("246652546", new Object[]{Integer.valueOf(i), Long.valueOf(j), Long.valueOf(j2), Integer.valueOf(i2), str});
        }
        EventRecurrence eventRecurrence = new EventRecurrence();
        if (TextUtils.isEmpty(str)) {
            str = Time.getCurrentTimezone();
        }
        Time time = new Time(str);
        time.set(j);
        switch (i) {
            case 0:
                eventRecurrence.freq = 4;
                break;
            case 1:
                eventRecurrence.freq = 5;
                // +1 shifts Time's 0-based weekDay (Sunday = 0) to the 1-based numbering passed to
                // calendarDay2Day; the single ordinal is 0.
                eventRecurrence.byday = new int[]{EventRecurrence.calendarDay2Day(time.weekDay + 1)};
                eventRecurrence.bydayNum = new int[]{0};
                eventRecurrence.bydayCount = 1;
                break;
            case 2:
                eventRecurrence.freq = 6;
                eventRecurrence.bydayCount = 0;
                eventRecurrence.bymonthdayCount = 1;
                eventRecurrence.bymonthday = new int[]{time.monthDay};
                break;
            case 3:
                eventRecurrence.freq = 7;
                break;
            default:
                return null;
        }
        eventRecurrence.until = formatRfc2445(j2, str);
        eventRecurrence.wkst = EventRecurrence.calendarDay2Day(i2);
        return eventRecurrence.toString();
    }

    /**
     * Malformed text throws TimeFormatException and null throws NullPointerException, both
     * declared for callers.
     */
    public static long parseTimeToMillis(String str) throws TimeFormatException, NullPointerException {
        if (AndroidInstantRuntime.support($ipChange, "-664843457")) {
            return ((Long) $ipChange.ipc$dispatch("-664843457", new Object[]{str})).longValue();
        }
        Time time = new Time();
        time.parse(str);
        return time.toMillis(false);
    }

    /**
     * If the older string key exists, vibrate is true only when its value equals the enabled-value
     * resource. That key is then removed with a synchronous commit, so later calls read the
     * boolean key, which defaults to false.
     */
    public static boolean readVibrateAlert(Context context, SharedPreferences sharedPreferences) {
        boolean z = true;
        if (AndroidInstantRuntime.support($ipChange, "569550063")) {
            return ((Boolean) $ipChange.ipc$dispatch("569550063", new Object[]{context, sharedPreferences})).booleanValue();
        } else if (sharedPreferences.contains("preferences_alerts_vibrateWhen")) {
            String string = sharedPreferences.getString("preferences_alerts_vibrateWhen", null);
            if (string == null || !string.equals(context.getString(StringResources.vibrateWhenEnabledValue))) {
                z = false;
            }
            sharedPreferences.edit().remove("preferences_alerts_vibrateWhen").commit();
            String str = "Migrating KEY_ALERTS_VIBRATE_WHEN(" + string + ") to KEY_ALERTS_VIBRATE = " + z;
            return z;
        } else {
            return sharedPreferences.getBoolean("preferences_alerts_vibrate", false);
        }
    }

    /**
     * Formats j to j2 against reference time j3 in the current zone; z marks an all-day event.
     * One-day ranges on the reference day or the day after get today or tomorrow wording. Longer
     * or other ranges get a date range.
     */
    public static String formatTimeRange(long j, long j2, long j3, boolean z, Context context) {
        String formatDateTimeRange;
        String textTimezoneDatetime;
        if (AndroidInstantRuntime.support($ipChange, "973869081")) {
            return (String) $ipChange.ipc$dispatch("973869081", new Object[]{Long.valueOf(j), Long.valueOf(j2), Long.valueOf(j3), Boolean.valueOf(z), context});
        }
        String currentTimezone = Time.getCurrentTimezone();
        Time time = new Time(currentTimezone);
        time.set(j3);
        Resources resources = context.getResources();
        // All-day events are stored at UTC midnight, so start and end are first shifted to the same
        // wall-clock time in the local zone, whose gmtoff then gives their day and today's.
        if (z) {
            String timezoneDatetime = null;
            long startInZone = toMillisInZone(null, j, currentTimezone);
            // Example: an all-day event from 00:00 to 24:00 UTC becomes local midnight to
            // midnight, and the exclusive end still counts as the same day.
            if (isSameDayRange(startInZone, toMillisInZone(null, j2, currentTimezone), time.gmtoff)) {
                // Only 1 (same day as j3) and 2 (the day after) set text; any other day leaves it
                // null for the date range below.
                switch (getRelativeDayIndex(context.getResources(), startInZone, j3, time.gmtoff)) {
                    case 1:
                        timezoneDatetime = resources.getString(StringResources.today);
                        break;
                    case 2:
                        timezoneDatetime = resources.getString(StringResources.tomorrow);
                        break;
                }
            }
            if (timezoneDatetime == null) {
                // Uses the original UTC values; subtracting a second keeps an end at exact
                // midnight on the last day.
                timezoneDatetime = DateUtils.formatDateRange(context, new Formatter(new StringBuilder(50), Locale.getDefault()), j, j2 - 1000L, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE, "UTC").toString();
            }
            textTimezoneDatetime = timezoneDatetime;
        } else if (isSameDayRange(j, j2, time.gmtoff)) {
            formatDateTimeRange = formatDateTimeRange(context, j, j2, 129);
            switch (getRelativeDayIndex(context.getResources(), j, j3, time.gmtoff)) {
                case 1:
                    textTimezoneDatetime = resources.getString(StringResources.todayAt, formatDateTimeRange);
                    break;
                case 2:
                    textTimezoneDatetime = resources.getString(StringResources.tomorrowAt, formatDateTimeRange);
                    break;
                default:
                    // On other days the date part (flags 18) and the time part (flags 129) are
                    // joined by the dateTimeFormat resource.
                    textTimezoneDatetime = resources.getString(StringResources.dateTimeFormat, formatDateTimeRange(context, j, j2, 18), formatDateTimeRange);
                    break;
            }
        } else {
            textTimezoneDatetime = formatDateTimeRange(context, j, j2, 98451);
        }
        return textTimezoneDatetime;
    }

    /**
     * The preference holds a numeric string, where "-1" means unset. Calendar numbering maps to an
     * index: 7 (Saturday) gives 6, 2 (Monday) gives 1, and anything else gives 0. A non-numeric
     * value makes parseInt throw NumberFormatException.
     */
    public static int getWeekStartDay(Context context) {
        if (AndroidInstantRuntime.support($ipChange, "604306485")) {
            return ((Integer) $ipChange.ipc$dispatch("604306485", new Object[]{context})).intValue();
        }
        String string = context.getSharedPreferences("com.aliyun.calendar_preferences", Context.MODE_PRIVATE).getString("preferences_week_start_day", "-1");
        int firstDayOfWeek;
        // "-1" falls back to the locale's first day of the week
        if ("-1".equals(string)) {
            firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        } else {
            firstDayOfWeek = Integer.parseInt(string);
        }
        if (firstDayOfWeek == 7) {
            return 6;
        }
        return firstDayOfWeek == 2 ? 1 : 0;
    }

    /**
     * Subtracts the Julian days of j and j2, both using gmtoff j3 in seconds: 0 gives 1, 1 gives
     * 2, anything else gives 0. Example: gmtoff 3600, j at 23:30 UTC and j2 at 22:30 UTC on the
     * same date gives local days D+1 and D, so 2.
     */
    private static int getRelativeDayIndex(Resources resources, long j, long j2, long j3) {
        if (AndroidInstantRuntime.support($ipChange, "983709930")) {
            return ((Integer) $ipChange.ipc$dispatch("983709930", new Object[]{resources, Long.valueOf(j), Long.valueOf(j2), Long.valueOf(j3)})).intValue();
        }
        int julianDay = Time.getJulianDay(j, j3) - Time.getJulianDay(j2, j3);
        if (julianDay == 1) {
            return 2;
        }
        return julianDay == 0 ? 1 : 0;
    }

    /**
     * Reads j in zone str and returns it as UTC in format2445 text. 0 or -1 means no end and gives
     * null, as does any exception after its stack trace is printed.
     */
    private static String formatRfc2445(long j, String str) {
        if (AndroidInstantRuntime.support($ipChange, "-19468431")) {
            return (String) $ipChange.ipc$dispatch("-19468431", new Object[]{Long.valueOf(j), str});
        } else if (j == -1 || j == 0) {
            return null;
        } else {
            try {
                Time time = new Time(str);
                time.set(j);
                time.normalize(true);
                time.switchTimezone("UTC");
                return time.format2445();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Equal instants count as one day; otherwise the end is exclusive, so a range ending exactly
     * at the next midnight stays on the start day.
     */
    private static boolean isSameDayRange(long j, long j2, long j3) {
        if (AndroidInstantRuntime.support($ipChange, "-1079800265")) {
            return ((Boolean) $ipChange.ipc$dispatch("-1079800265", new Object[]{Long.valueOf(j), Long.valueOf(j2), Long.valueOf(j3)})).booleanValue();
        } else if (j == j2) {
            return true;
        } else {
            return Time.getJulianDay(j, j3) == Time.getJulianDay(j2 - 1, j3);
        }
    }

    public static String formatDateTimeRange(Context context, long j, long j2, int i) {
        return (!AndroidInstantRuntime.support($ipChange, "394934506")) ? calendarPrefs.formatRange(context, j, j2, i) : (String) $ipChange.ipc$dispatch("394934506", new Object[]{context, Long.valueOf(j), Long.valueOf(j2), Integer.valueOf(i)});
    }

    /**
     * Maps 4 to 7 onto 0 to 3 and any other value to -1.
     */
    public static int mapWeekdayToIndex(int i) {
        if (AndroidInstantRuntime.support($ipChange, "-2107177055")) {
            return ((Integer) $ipChange.ipc$dispatch("-2107177055", new Object[]{Integer.valueOf(i)})).intValue();
        } else if (i == 4) {
            return 0;
        } else {
            if (i == 5) {
                return 1;
            }
            if (i == 6) {
                return 2;
            }
            return i != 7 ? -1 : 3;
        }
    }

    public static String formatTimeLabel(Context context, Runnable runnable) {
        return (!AndroidInstantRuntime.support($ipChange, "-2117482146")) ? calendarPrefs.formatLabel(context, runnable) : (String) $ipChange.ipc$dispatch("-2117482146", new Object[]{context, runnable});
    }

    /**
     * Returns true unless $ipChange handles the key.
     */
    public static boolean isEnabled() {
        return (!AndroidInstantRuntime.support($ipChange, "-1418612074")) ? true : ((Boolean) $ipChange.ipc$dispatch("-1418612074", new Object[0])).booleanValue();
    }
}
