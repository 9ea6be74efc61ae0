package com.alibaba.alimei.ui.calendar.library.calendar;

import android.content.Context;

import com.alibaba.cloudmail.R;

import java.util.Calendar;

/**
 * Colours of calendars and their events, the month grid's week rows, holiday marks and reminder
 * labels, as the calendar screens and adapters ask for them.
 */
public final class EventColorResolver {

    /** Colours for the user's own calendars. */
    private static final int[] OWN_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFF4511E, 0xFF8E24AA, 0xFF00897B, 0xFFFFB300, 0xFF3949AB
    };
    /** Colours for calendars shared with the user. */
    private static final int[] SHARED_COLORS = {0xFF6D4C41, 0xFFD81B60, 0xFF546E7A};
    /** Colour for the device's (system) calendars. */
    private static final int SYSTEM_COLOR = 0xFF757575;

    private static EventColorResolver sInstance;

    private EventColorResolver() {
    }

    public static synchronized EventColorResolver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventColorResolver();
        }
        return sInstance;
    }

    /**
     * A calendar keeps one colour: system calendars share one, shared calendars and own calendars
     * each pick from their own palette by calendar id and account.
     */
    public static int resolveColor(long calendarId, String account, boolean shared, boolean system) {
        if (system) {
            return SYSTEM_COLOR;
        }
        int[] palette = shared ? SHARED_COLORS : OWN_COLORS;
        long key = calendarId * 31 + (account == null ? 0 : account.toLowerCase().hashCode());
        return palette[(int) Math.floorMod(key, (long) palette.length)];
    }

    public static int resolve(long calendarId, String account, boolean shared, boolean system) {
        return resolveColor(calendarId, account, shared, system);
    }

    /**
     * Row (0-based) of a day in its month grid whose weeks start on Sunday; month is 0-based.
     */
    public static int getWeekIndexInMonth(int year, int month, int day) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        int firstColumn = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        return (firstColumn + day - 1) / 7;
    }

    /**
     * Rest/work marks (0 none, 1 rest, 2 work) of a month's grid cells (month 1-based), or null
     * when no holiday table is known for that month: the app ships none.
     */
    public int[] getHolidayData(int year, int month) {
        return null;
    }

    /** Text of a reminder set the given minutes before the start; -1 means no reminder. */
    public static String getReminderLabel(Context context, int minutes) {
        if (minutes < 0) {
            return context.getString(R.string.calendar_reminder_none);
        }
        if (minutes == 0) {
            return context.getString(R.string.calendar_reminder_at_start);
        }
        if (minutes % (24 * 60) == 0) {
            return context.getResources().getQuantityString(R.plurals.calendar_reminder_days_before, minutes / (24 * 60), minutes / (24 * 60));
        }
        if (minutes % 60 == 0) {
            return context.getResources().getQuantityString(R.plurals.calendar_reminder_hours_before, minutes / 60, minutes / 60);
        }
        return context.getResources().getQuantityString(R.plurals.calendar_reminder_minutes_before, minutes, minutes);
    }
}
