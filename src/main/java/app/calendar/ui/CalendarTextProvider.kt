/*
 * Supplies the calendar widget with localized event-count strings, a color lookup and the first
 * day of the week. It reads strings from the application held in CalendarHolder and gets the week
 * start from the calendar interface implementation.
 */
package app.calendar.ui

import android.annotation.SuppressLint
import calendar.data.ResourceIds
import app.calendar.CalendarHolder
import app.context2.ArtifactRegistry
import app.util3.PrimaryProvider
import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface

class CalendarTextProvider : PrimaryProvider() {
    @SuppressLint("StringFormatMatches")
    override fun getEventsCountText(eventsCount: Int): String {
        // The count is passed as a string, so the format resource must take a string argument,
        // which is why the lint check is suppressed. A null application throws here.
        return CalendarHolder.application!!.resources
            .getString(ResourceIds.eventsCountText, eventsCount.toString())
    }

    @SuppressLint("StringFormatMatches")
    override fun getEventsCountSummary(eventsCount: Int): String {
        return CalendarHolder.application!!.resources.getString(
            ResourceIds.eventsCountSummary,
            eventsCount.toString()
        )
    }

    override fun getColor(color: Int): Int {
        return super.getColor(color)
    }

    override fun getStartDayOfWeek(): Int {
        return AliMailCalendarInterface.getInteraceImpl()
            .getStartDayOfWeek(ArtifactRegistry.context)
    }
}
