package com.alibaba.android.calendarui.widget.weekview

import java.util.Calendar

/**
 * The day arithmetic the week view and its drawers share. Every function that returns a Calendar
 * returns a new instance; only [addDays] changes its argument.
 */
object CalendarUtils {
    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    fun now(): Calendar = Calendar.getInstance()

    fun today(): Calendar = startOfDay(now())

    fun copy(calendar: Calendar): Calendar = calendar.clone() as Calendar

    fun copyOf(calendar: Calendar): Calendar = copy(calendar)

    fun duplicate(calendar: Calendar): Calendar = copy(calendar)

    fun startOfDay(calendar: Calendar): Calendar = copy(calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    fun atStartOfDay(calendar: Calendar): Calendar = startOfDay(calendar)

    fun plusDays(calendar: Calendar, days: Int): Calendar = copy(calendar).apply { add(Calendar.DATE, days) }

    fun minusDays(calendar: Calendar, days: Int): Calendar = plusDays(calendar, -days)

    fun shiftDays(calendar: Calendar, days: Int): Calendar = plusDays(calendar, days)

    fun addDays(calendar: Calendar, days: Int): Calendar = calendar.apply { add(Calendar.DATE, days) }

    fun hour(calendar: Calendar): Int = calendar.get(Calendar.HOUR_OF_DAY)

    fun hourOf(calendar: Calendar): Int = hour(calendar)

    fun minute(calendar: Calendar): Int = calendar.get(Calendar.MINUTE)

    fun minuteOf(calendar: Calendar): Int = minute(calendar)

    fun dayOfWeek(calendar: Calendar): Int = calendar.get(Calendar.DAY_OF_WEEK)

    fun dayOfMonth(calendar: Calendar): Int = calendar.get(Calendar.DAY_OF_MONTH)

    /** Days since the epoch of the local day, so days compare and subtract across month ends. */
    fun dayIndex(calendar: Calendar): Int {
        val start = startOfDay(calendar)
        val offset = start.get(Calendar.ZONE_OFFSET) + start.get(Calendar.DST_OFFSET)
        return Math.floorDiv(start.timeInMillis + offset, DAY_MILLIS).toInt()
    }

    /** A key per local day, e.g. 20261215. */
    fun dayKey(calendar: Calendar): Int =
        calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + dayOfMonth(calendar)

    fun isSameDay(first: Calendar, second: Calendar): Boolean = dayIndex(first) == dayIndex(second)

    fun isToday(calendar: Calendar): Boolean = isSameDay(calendar, now())

    fun isPast(calendar: Calendar): Boolean = dayIndex(calendar) < dayIndex(now())

    fun isWeekend(calendar: Calendar): Boolean =
        dayOfWeek(calendar) == Calendar.SATURDAY || dayOfWeek(calendar) == Calendar.SUNDAY

    /** The first day of the week that holds [calendar], a week starting on [firstDayOfWeek]. */
    fun weekStart(calendar: Calendar, firstDayOfWeek: Int): Calendar =
        minusDays(startOfDay(calendar), (dayOfWeek(calendar) - firstDayOfWeek + 7) % 7)
}
