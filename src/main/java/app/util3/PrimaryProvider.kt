package app.util3

import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.calendar.CalendarHolder
import com.alibaba.android.calendarui.widget.base.HeaderEventEnum
import java.util.Calendar

/**
 * Texts, colours and switches of the calendar views (CalendarHolder.primaryProvider). The base
 * shows plain texts, reads colours from the application and leaves every optional feature off.
 */
open class PrimaryProvider {

    open fun getColor(color: Int): Int = ContextCompat.getColor(CalendarHolder.application, color)

    open fun dpToPx(dp: Int): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), CalendarHolder.application.resources.displayMetrics
    )

    open fun dp(dp: Int): Float = dpToPx(dp)

    /**
     * The first day of the week, as a Calendar day constant.
     */
    open fun getStartDayOfWeek(): Int = Calendar.getInstance().firstDayOfWeek

    open fun getWeekStart(): Int = getStartDayOfWeek()

    open fun getFirstDayOfWeek(): Int = getStartDayOfWeek()

    open fun useWeekdayNames(): Boolean = true

    open fun getEventsCountText(eventsCount: Int): String = eventsCount.toString()

    open fun getEventsCountSummary(eventsCount: Int): String = eventsCount.toString()

    open fun getMoreEventsText(moreCount: Int): String = "+$moreCount"

    open fun getDateText(timeInMillis: Long): String =
        java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(timeInMillis)

    open fun getHeaderEventEnum(): HeaderEventEnum = HeaderEventEnum.AllDayAndMultiDay

    open fun isTitleTransformEnabled(): Boolean = false

    open fun transformTitle(eventData: Any?, dateInMillis: Long, isMonth: Boolean, isDetail: Boolean): CharSequence? = null

    open fun isTitleFormatEnabled(): Boolean = false

    open fun formatTitle(eventData: Any?, dateInMillis: Long, isMonth: Boolean, isDetail: Boolean): CharSequence? = null

    /**
     * "HH:mm - HH:mm" of the event's part on the day of [dayMillis].
     */
    open fun formatTimeRange(event: Any?, startTimestamp: Long, endTimestamp: Long, dayMillis: Long): CharSequence {
        val format = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
        return format.format(startTimestamp) + " - " + format.format(endTimestamp)
    }

    open fun shouldSortFinishedLast(): Boolean = false

    open fun isTodoEnabled(): Boolean = false

    open fun isTodoAggregationEnabled(): Boolean = false

    /**
     * One chip standing for a day's tasks; none in the base.
     */
    open fun <T> aggregateTodoEvents(events: List<T>): T? = null

    open fun isSkipEmptyCrossDayEnabled(): Boolean = false

    open fun isLocalAllDayEnabled(): Boolean = false
}
