/*
 * Turns a millisecond timestamp into a weekday name from a string array resource. DAY_OF_WEEK runs
 * from 1 for Sunday to 7 for Saturday, so Monday reads index 1.
 */
package app.ui

import app.calendar.CalendarHolder
import app.util3.DateFormatter
import calendar.data.R
import java.util.Calendar

class WeekDayFormatter : DateFormatter()  {

    override fun formatWeekDay(time: Long): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val weekDay = calendar[Calendar.DAY_OF_WEEK]
        return CalendarHolder.application.resources
            .getStringArray(R.array.alm_week_day)[weekDay -1]
    }

}
