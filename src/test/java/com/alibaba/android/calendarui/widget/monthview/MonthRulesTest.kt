/*
 * Checks the month view's date logic without drawing anything. It covers MonthDataCache's 42-day
 * grid, MonthEventRangeHelper's load range, CalendarEvent.splitByDates, and MonthEventChipsFactory
 * with MonthEventChipsCache, which together place event chips on days. The helpers build
 * local-time and UTC Calendars with cleared fields, so millisecond and equals comparisons are
 * exact. weekStartingOn swaps CalendarHolder's global primaryProvider to fix the first day of the
 * week, and setUp gives CalendarHolder its application before each test.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.calendar.CalendarHolder
import app.util3.PrimaryProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.TimeZone

/** The month grid's rules: week start, and how all-day and cross-day events are cut into days. */
@RunWith(RobolectricTestRunner::class)
@Config(application = testhost.HostApplication::class)
class MonthRulesTest {

    @Before
    fun setUp() {
        // CalendarHolder is global state shared across tests, so the application is set again
        // before each test.
        CalendarHolder.application = RuntimeEnvironment.getApplication()
    }

    private fun weekStartingOn(day: Int) {
        // Replaces the global provider, so the setting lasts into later tests until another call
        // replaces it. The tests that depend on the week start call this first.
        CalendarHolder.primaryProvider = object : PrimaryProvider() {
            override fun getStartDayOfWeek(): Int = day
        }
    }

    private fun at(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): Calendar =
        Calendar.getInstance().apply {
            // clear() drops the seconds and milliseconds that getInstance() took from the current
            // time. Two calls with the same arguments then give equal Calendars, which
            // assertEquals relies on.
            clear()
            set(year, month, day, hour, minute)
        }

    /**
     * All-day events are given as UTC midnights in March 2026, independent of the default zone.
     */
    private fun utcDay(day: Int): Calendar =
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(2026, Calendar.MARCH, day)
        }

    private fun event(start: Calendar, end: Calendar, allDay: Boolean): CalendarEvent =
        CalendarEvent.Event.EventBuilder("e")
            .setId("e")
            .setTitle("Review")
            .setDetailTitle("Review")
            .setStartTime(start)
            .setEndTime(end)
            .setAllDay(allDay)
            .build()

    /**
     * Compares only the date fields in the Calendar's own zone, ignoring the time of day.
     */
    private fun Calendar.ymd() = Triple(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH))

    @Test
    fun monthGridStartsOnTheConfiguredWeekDayAndHoldsSixWeeks() {
        // 1 March 2026 is a Sunday.
        weekStartingOn(Calendar.SUNDAY)
        val sundayGrid = MonthDataCache().getMonthDays(2026, Calendar.MARCH)
        // 42 cells are six weeks of seven days. With a Sunday start, March 2026 begins on the
        // first cell, and the grid runs 31 March days plus 11 April days, to 11 April.
        assertEquals(42, sundayGrid.size)
        assertEquals(Triple(2026, Calendar.MARCH, 1), sundayGrid.first().ymd())
        assertEquals(Triple(2026, Calendar.APRIL, 11), sundayGrid.last().ymd())

        weekStartingOn(Calendar.MONDAY)
        val mondayGrid = MonthDataCache().getMonthDays(2026, Calendar.MARCH)
        // With a Monday start the grid backs up six days from Sunday 1 March to Monday 23
        // February, so the seventh cell, index 6, is a Sunday.
        assertEquals(Triple(2026, Calendar.FEBRUARY, 23), mondayGrid.first().ymd())
        assertEquals(Calendar.MONDAY, mondayGrid.first().get(Calendar.DAY_OF_WEEK))
        assertEquals(Calendar.SUNDAY, mondayGrid[6].get(Calendar.DAY_OF_WEEK))
    }

    @Test
    fun pageRangeRunsFromPreviousToNextMonthGrid() {
        weekStartingOn(Calendar.SUNDAY)
        // The range comes back as a start and end in millis, destructured from a pair.
        val (start, end) = MonthEventRangeHelper.getEventRange(2026, Calendar.MARCH, MonthDataCache())
        val first = Calendar.getInstance().apply { timeInMillis = start }
        val last = Calendar.getInstance().apply { timeInMillis = end }
        // February 2026's grid starts on Sunday 1 February; April's (from Sunday 29 March) ends on Saturday 9 May.
        assertEquals(Triple(2026, Calendar.FEBRUARY, 1), first.ymd())
        // April's grid starts on 29 March, and its 42nd cell, 41 days later, is 9 May.
        assertEquals(Triple(2026, Calendar.MAY, 9), last.ymd())
    }

    @Test
    fun crossDayTimedEventIsCutAtEachMidnight() {
        // 10:00 on 2 March to 09:00 on 5 March crosses three midnights, so the event becomes four
        // parts: 2 March from 10:00, the whole of 3 and 4 March, and 5 March until 09:00.
        val parts = event(at(2026, Calendar.MARCH, 2, 10), at(2026, Calendar.MARCH, 5, 9), false).splitByDates()
        assertEquals(4, parts.size)
        assertEquals(at(2026, Calendar.MARCH, 2, 10), parts[0].startTime)
        // Only the date of the first part's end is checked, so the exact cut time on 2 March is
        // left open.
        assertEquals(Triple(2026, Calendar.MARCH, 2), parts[0].endTime.ymd())
        assertEquals(at(2026, Calendar.MARCH, 3), parts[1].startTime)
        assertEquals(at(2026, Calendar.MARCH, 4), parts[2].startTime)
        assertEquals(at(2026, Calendar.MARCH, 5), parts[3].startTime)
        assertEquals(at(2026, Calendar.MARCH, 5, 9), parts[3].endTime)
    }

    @Test
    fun allDayEventsSpanTheirDaysAndSameDayEventsStayWhole() {
        // All-day events are whole UTC days.
        val threeDays = event(utcDay(2), utcDay(5), true).splitByDates()
        // 2 to 5 March UTC yields parts starting on 2, 3 and 4 March. The end is exclusive, so 5
        // March gets no part, and the last part ends at its midnight.
        assertEquals(listOf(utcDay(2), utcDay(3), utcDay(4)).map { it.timeInMillis }, threeDays.map { it.startTime.timeInMillis })
        assertEquals(utcDay(5).timeInMillis, threeDays.last().endTime.timeInMillis)

        val oneDay = event(utcDay(2), utcDay(3), true)
        // A one-day all-day event, ending at the next UTC midnight, stays a single part.
        assertEquals(1, oneDay.splitByDates().size)

        val meeting = event(at(2026, Calendar.MARCH, 2, 9), at(2026, Calendar.MARCH, 2, 10), false)
        // An event within one day comes back as a list holding one event equal to it.
        assertEquals(listOf(meeting), meeting.splitByDates())

        val backwards = event(at(2026, Calendar.MARCH, 2, 10), at(2026, Calendar.MARCH, 2, 9), false)
        // An end before the start yields an empty list, not an exception or a single part.
        assertTrue(backwards.splitByDates().isEmpty())
    }

    @Test
    fun allDayEventsLandOnTheirCalendarDaysInAnyZone() {
        // The default zone is shared by the whole process, so the finally block restores it even
        // when an assertion fails.
        val saved = TimeZone.getDefault()
        try {
            // West of UTC an all-day event's UTC midnight falls on the previous local evening.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
            // The trip's chips must follow the UTC dates 2 to 4 March, not the local days on which
            // those UTC instants fall.
            val trip = event(utcDay(2), utcDay(5), true)
            val meeting = event(at(2026, Calendar.MARCH, 3, 9), at(2026, Calendar.MARCH, 3, 10), false)
            val cache = MonthEventChipsCache()
            cache.cacheChips(MonthEventChipsFactory().createChips(listOf(trip, meeting)))

            // Asks for chips at local noon of the given day, away from both midnights.
            fun eventsOn(day: Int) = cache.getChips(listOf(at(2026, Calendar.MARCH, day, 12))).map { it.originalEvent }
            assertEquals(emptyList<CalendarEvent>(), eventsOn(1))
            assertEquals(listOf(trip), eventsOn(2))
            // Timed chips come before all-day ones.
            assertEquals(listOf(meeting, trip), eventsOn(3))
            assertEquals(listOf(trip), eventsOn(4))
            // 5 March is the trip's exclusive end, so no chip appears there.
            assertEquals(emptyList<CalendarEvent>(), eventsOn(5))
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
