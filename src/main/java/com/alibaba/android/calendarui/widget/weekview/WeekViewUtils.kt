package com.alibaba.android.calendarui.widget.weekview

import app.calendar.CalendarHolder
import java.util.Calendar

class WeekViewUtils {
    companion object {
        /**
         * The week that holds the given day, starting on the calendar views' first day of the
         * week: the start of its first day and the start of the day after its last day, in millis.
         */
        fun getWeekRange(day: Calendar): Pair<Long, Long> {
            val start = day.clone() as Calendar
            start.set(Calendar.HOUR_OF_DAY, 0)
            start.set(Calendar.MINUTE, 0)
            start.set(Calendar.SECOND, 0)
            start.set(Calendar.MILLISECOND, 0)
            val firstDay = CalendarHolder.primaryProvider.getFirstDayOfWeek()
            start.add(Calendar.DATE, -((start.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7))
            val end = start.clone() as Calendar
            end.add(Calendar.DATE, 7)
            return Pair(start.timeInMillis, end.timeInMillis)
        }
    }
}
