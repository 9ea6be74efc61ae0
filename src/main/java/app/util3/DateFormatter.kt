package app.util3

import android.os.Handler
import android.os.Looper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date tests and texts of the month view (CalendarHolder.secondaryProvider). Subclasses replace the
 * texts; the date tests work on the device's calendar.
 */
open class DateFormatter {

    private val uiHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    open fun getHandler(): Handler = uiHandler

    open fun getMainHandler(): Handler = uiHandler

    /**
     * Whether an event that ends at the very start of a day still counts on that day: off.
     */
    open fun isEnabled(): Boolean = false

    open fun isToday(day: Calendar?): Boolean = day != null && isSameDay(day, Calendar.getInstance())

    open fun isSelected(day: Calendar?, selectedDay: Calendar?): Boolean =
        day != null && selectedDay != null && isSameDay(day, selectedDay)

    open fun isSameDay(first: Calendar?, second: Calendar?): Boolean {
        if (first == null || second == null) {
            return false
        }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }

    open fun isSameMonth(first: Calendar?, second: Calendar?): Boolean {
        if (first == null || second == null) {
            return false
        }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
    }

    /**
     * Months from [from] to [to], positive when [to] is later.
     */
    open fun monthDifference(from: Calendar, to: Calendar): Int =
        (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH)

    /**
     * An event crosses a day when its end lies on a later day than its start.
     */
    open fun isCrossDay(startTime: Long, endTime: Long): Boolean {
        if (endTime <= startTime) {
            return false
        }
        return !isSameDay(calendarOf(startTime), calendarOf(endTime))
    }

    /**
     * An all-day event is multi-day when it lasts more than one day; a timed one when it ends on a
     * later day (an end at the next midnight still belongs to the first day).
     */
    open fun isMultiDay(startTime: Long, endTime: Long, isAllDay: Boolean): Boolean {
        if (isAllDay) {
            return endTime - startTime > DAY_MILLIS
        }
        return isCrossDay(startTime, endTime - 1)
    }

    open fun formatMonthTitle(time: Long): String =
        SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(time)

    open fun formatTimestamp(time: Long): String = formatWeekDay(time)

    open fun formatWeekDay(time: Long): String =
        SimpleDateFormat("EEE", Locale.getDefault()).format(time)

    open fun formatEmptyText(dateText: CharSequence?, lunarText: CharSequence?): CharSequence {
        if (lunarText.isNullOrEmpty()) {
            return dateText ?: ""
        }
        return "${dateText ?: ""} $lunarText"
    }

    private fun calendarOf(time: Long): Calendar = Calendar.getInstance().apply { timeInMillis = time }

    companion object {
        private const val DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
