/*
 * Works out and stores the dates shown in a month grid. buildWeek finds the seven dates of the
 * week holding a given day. buildMonthDays takes the first of those dates for day 1 and extends it
 * to 42 days in a row, six rows of seven. Both results share one HashMap keyed by the date parts
 * plus the first day of week, so repeated calls return the same mutable list. getMonthRange and
 * getMonthDays both go through buildMonthDays.
 */
package com.alibaba.android.calendarui.widget.monthview

import app.calendar.CalendarHolder
import com.alibaba.alimei.restfulapi.utils.StringUtils
import java.util.Calendar
import java.util.HashMap

class MonthDataCache {
    /**
     * Read once when the cache is created and appended to every key, so weeks built for different
     * week starts never share an entry.
     */
    private var firstDayOfWeek: Int = CalendarHolder.primaryProvider.getFirstDayOfWeek()
    private val weekCache: HashMap<String, MutableList<Calendar>> = HashMap<String, MutableList<Calendar>>()

    private fun buildWeek(year: Int, month: Int, day: Int): MutableList<Calendar> {
        val key: String =
            StringUtils.getAppendString(
                year.toString(), "-", month.toString(), "-",
                day.toString(), "-", firstDayOfWeek.toString()
            )
        // A cached week that is empty is removed and rebuilt rather than returned.
        if (weekCache.containsKey(key)) {
            val cachedWeek: MutableList<Calendar>? = weekCache[key]
            if (cachedWeek != null && !cachedWeek.isEmpty()) {
                return cachedWeek
            } else {
                weekCache.remove(key)
            }
        }

        val week: MutableList<Calendar> = mutableListOf()
        weekCache[key] = week

        val dayOfWeek: Int = getDayOfWeek(year, month, day)
        // Day of month of the week's first cell, which may be zero or negative. Example: with a
        // Sunday start (1) and day 1 on a Wednesday (4), this gives 1 - 4 + 1 - 1 = -3, so the
        // loop sets days -2 through 4.
        val weekStartDay = day - dayOfWeek + firstDayOfWeek - 1

        for (i in 1..<8) {
            val date: Calendar = Calendar.getInstance()

            // When the day comes before the week start in Calendar numbering, weekStartDay lands
            // one week late, so 7 is taken off. Example: with a Monday start (2) and day 1 on a
            // Sunday (1), weekStartDay is 1 and the days are -5 through 1. A lenient Calendar
            // rolls zero and negative days into the previous month.
            if (dayOfWeek >= firstDayOfWeek) {
                date.set(Calendar.YEAR, year)
                date.set(Calendar.MONTH, month)
                date.set(Calendar.DAY_OF_MONTH, (weekStartDay + i))
            } else {
                date.set(Calendar.YEAR, year)
                date.set(Calendar.MONTH, month)
                date.set(Calendar.DAY_OF_MONTH, (weekStartDay + i - 7))
            }
            week.add(date)
        }
        return week
    }

    private fun getDayOfWeek(year: Int, month: Int, day: Int): Int {
        val calendar = Calendar.getInstance()
        // Month is zero-based as in Calendar; the result runs from 1 for Sunday to 7 for Saturday.
        calendar.set(year, month, day)
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    private fun buildMonthDays(year: Int, month: Int): MutableList<Calendar> {
        val key: String =
            StringUtils.getAppendString(
                year.toString(), "-", month.toString(), "-",
                firstDayOfWeek.toString()
            )
        if (weekCache.containsKey(key)) {
            val cachedWeek: MutableList<Calendar>? = weekCache[key]
            if (cachedWeek != null) {
                return cachedWeek
            } else {
                weekCache.remove(key)
            }
        }
        val days: MutableList<Calendar> = mutableListOf()
        weekCache[key] = days
        val weeks: MutableList<Calendar> = buildWeek(year, month, 1)
        if (weeks.isEmpty()) {
            return days
        }
        // There are 6 rows for each calendar
        val firstDayOfMonth: Calendar = weeks[0]
        // Each cell adds i to the first cell's day of month and lets Calendar roll over, so the 42
        // dates cross month ends with no gaps.
        for (i in 0..<42) {
            val date: Calendar = Calendar.getInstance()
            date.set(Calendar.YEAR, firstDayOfMonth.get(Calendar.YEAR))
            date.set(Calendar.MONTH, firstDayOfMonth.get(Calendar.MONTH))
            date.set(
                Calendar.DAY_OF_MONTH,
                firstDayOfMonth.get(Calendar.DAY_OF_MONTH) + i
            )
            days.add(date)
        }
        return days
    }

    /**
     * Returns the first and last of the 42 grid dates, or null when the grid is empty.
     */
    fun getMonthRange(year: Int, month: Int): Pair<Calendar, Calendar>? {
        val days = buildMonthDays(year, month)

        if (days.isEmpty()) {
            return null
        }
        return Pair<Calendar, Calendar>(days[0], days[days.size - 1])
    }

    /**
     * Returns the cached mutable list itself, so any change by a caller shows up in later calls.
     */
    fun getMonthDays(year: Int, month: Int): List<Calendar> = buildMonthDays(year, month)
}
