/*
 * Holds the string ids of the week-day names, resolved with Context.getString. Fields run from
 * Sunday to Saturday, the same order as java.util.Calendar's DAY_OF_WEEK values 1 to 7, though
 * nothing here maps one to the other.
 */
package app.resources;

import com.alibaba.cloudmail.R;

/** Week-day names of the calendar month view's week bar. */
public final class WeekdayResIds {
    public static final int sunday = R.string.calendar_weekday_sunday;
    public static final int monday = R.string.calendar_weekday_monday;
    public static final int tuesday = R.string.calendar_weekday_tuesday;
    public static final int wednesday = R.string.calendar_weekday_wednesday;
    public static final int thursday = R.string.calendar_weekday_thursday;
    public static final int friday = R.string.calendar_weekday_friday;
    public static final int saturday = R.string.calendar_weekday_saturday;

    private WeekdayResIds() {
    }
}
