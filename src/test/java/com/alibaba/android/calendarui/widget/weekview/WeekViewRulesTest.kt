/*
 * Drives a WeekView laid out at 700×1400 in a Robolectric activity. It checks week start and
 * visible-day count through goToDate, goToToday and setNumberOfVisibleDays, and the ranges the
 * view reports to its PagingAdapter. It also checks taps turned into times or into binding a
 * draft, and what the draw pass paints, caught by Canvas subclasses that record drawRect and
 * drawText calls. Recorder adapts pairs of start and end millis and logs onSelectedRangeChanged,
 * onDayClicked and onEventBound; Titled adapts Item records. viewState supplies the geometry
 * (xOfDay, yOf, dayWidth, headerHeight) used to aim taps and map drawn positions back to columns
 * and minutes.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import app.calendar.CalendarHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

/** Week start, the ranges the week view asks its adapter to load, and taps on slots and drafts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = testhost.HostApplication::class)
class WeekViewRulesTest {

    /**
     * Events are (start millis, end millis) pairs. The adapter records every load range, the last
     * tapped time and the last bound range.
     */
    private class Recorder : WeekView.PagingAdapter<Pair<Long, Long>>() {
        val loads = mutableListOf<Pair<Calendar, Calendar>>()
        var tapped: Calendar? = null
        var bound: Pair<Calendar, Calendar>? = null

        override fun createEvent(event: Pair<Long, Long>): WeekViewEntity =
            WeekViewEntity.Event.Builder(event).setId("e").setTitle("e")
                .setStartTime(at(event.first)).setEndTime(at(event.second)).build()

        override fun createBlockedTime(event: Pair<Long, Long>): WeekViewEntity.BlockedTime<Any> =
            WeekViewEntity.BlockedTime.Builder<Any>(event).setId("new_event")
                .setStartTime(at(event.first)).setEndTime(at(event.second)).build()

        override fun onSelectedRangeChanged(startDate: Calendar, endDate: Calendar) { loads.add(startDate to endDate) }
        override fun onDayClicked(time: Calendar) { tapped = time }
        override fun onEventBound(event: Pair<Long, Long>?, viewStartDate: Calendar, viewEndDate: Calendar) {
            // super runs first, so the base adapter's handling of a bound event still happens
            // before the range is recorded.
            super.onEventBound(event, viewStartDate, viewEndDate)
            bound = viewStartDate to viewEndDate
        }
    }

    private fun view(): WeekView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CalendarHolder.application = activity.application
        // The raw numbers 700 and 1400 have no mode bits, so measure receives UNSPECIFIED specs of
        // those sizes. layout then fixes the view at 700×1400.
        return WeekView(activity).apply { measure(700, 1400); layout(0, 0, 700, 1400) }
    }

    /**
     * Local midnight of the date with every other field cleared, so timeInMillis comparisons are
     * exact.
     */
    private fun day(y: Int, m: Int, d: Int) = Calendar.getInstance().apply { clear(); set(y, m, d) }

    private fun tap(view: WeekView, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // A press and a release at one point, 50 ms apart, which the view takes as a tap.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun weekStartsOnTheConfiguredDayAndPagesLoadWithNeighbours() {
        val view = view()
        // 16 December 2026 is a Wednesday, so its week starts on the 14th with a Monday start and
        // on the 13th with a Sunday start.
        val wednesday = day(2026, Calendar.DECEMBER, 16)
        // The new first day takes effect on the next goToDate, which realigns the first visible
        // date.
        view.viewState.firstDayOfWeek = Calendar.MONDAY
        view.goToDate(wednesday)
        assertEquals(day(2026, Calendar.DECEMBER, 14).timeInMillis, view.firstVisibleDate.timeInMillis)
        view.viewState.firstDayOfWeek = Calendar.SUNDAY
        view.goToDate(wednesday)
        assertEquals(day(2026, Calendar.DECEMBER, 13).timeInMillis, view.firstVisibleDate.timeInMillis)

        val adapter = Recorder()
        // Setting the adapter reports a load range to onSelectedRangeChanged; the last recorded
        // range is checked.
        view.adapter = adapter
        // The loaded range spans the week before and after the visible one.
        assertEquals(day(2026, Calendar.DECEMBER, 6).timeInMillis, adapter.loads.last().first.timeInMillis)
        // The visible week is 13 to 19 December, so one week either side gives 6 to 26 December.
        // The end is midnight at the start of the 27th.
        assertEquals(day(2026, Calendar.DECEMBER, 27).timeInMillis, adapter.loads.last().second.timeInMillis)

        // One- and three-day views start on the day itself.
        view.setNumberOfVisibleDays(3)
        // With three visible days, goToDate keeps the Wednesday itself as the first visible date,
        // whatever the week start.
        view.goToDate(wednesday)
        assertEquals(wednesday.timeInMillis, view.firstVisibleDate.timeInMillis)
        // Narrowing a page that shows today keeps today in view.
        view.setNumberOfVisibleDays(7)
        // On a seven-day page goToToday shows today's week, whose first day may lie before today.
        view.goToToday()
        view.setNumberOfVisibleDays(1)
        assertEquals(CalendarUtils.today().timeInMillis, view.firstVisibleDate.timeInMillis)
    }

    @Test
    fun tapOnSlotGivesItsTimeAndTapOnDraftConfirmsIt() {
        val view = view()
        val adapter = Recorder()
        view.adapter = adapter
        view.setNumberOfVisibleDays(1)
        val today = CalendarUtils.today()
        view.goToDate(today)
        // Scrolls to hour 0 so that yOf positions for 10:30 and 14:20 fall inside the 1400-pixel
        // view.
        view.goToHour(0)
        val vs = view.viewState
        // 10:30 in the only column.
        tap(view, vs.xOfDay(0) + 10, vs.yOf(10 * 60 + 30) + 0.2f)
        val tapped = adapter.tapped!!
        assertEquals(10, tapped.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, tapped.get(Calendar.MINUTE))

        // 14:00 today, with the other fields taken from CalendarUtils.today(); the draft lasts
        // 3,600,000 ms, one hour.
        val start = CalendarUtils.plusDays(today, 0).apply { set(Calendar.HOUR_OF_DAY, 14) }.timeInMillis
        adapter.setDraft(start to start + 3600_000)
        view.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(700, 1400, android.graphics.Bitmap.Config.ARGB_8888)))
        // 14:20 lies inside the 14:00–15:00 draft, so the tap hits it, and the bound range is the
        // draft's own start and end.
        tap(view, vs.xOfDay(0) + 10, vs.yOf(14 * 60 + 20))
        assertEquals(start, adapter.bound!!.first.timeInMillis)
        assertEquals(start + 3600_000, adapter.bound!!.second.timeInMillis)
    }

    @Test
    fun dayColumnsShadePastAndFutureDaysAndSplitTodayAtNow() {
        val view = view()
        view.goToToday()
        val vs = view.viewState
        // Each rectangle drawn, with its paint colour, in drawing order.
        val rects = mutableListOf<Pair<android.graphics.RectF, Int>>()
        val bitmap = android.graphics.Bitmap.createBitmap(700, 1400, android.graphics.Bitmap.Config.ARGB_8888)
        view.draw(object : android.graphics.Canvas(bitmap) {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: android.graphics.Paint) {
                rects.add(android.graphics.RectF(left, top, right, bottom) to paint.color)
                super.drawRect(left, top, right, bottom, paint)
            }
        })
        vs.visibleDays.forEachIndexed { index, day ->
            val column = rects.filter { Math.abs(it.first.right - (vs.xOfDay(index) + vs.dayWidth)) < 0.5f }
            val weekend = CalendarUtils.isWeekend(day)
            // Past and future backgrounds each have a weekday and a weekend paint, so the expected
            // colours depend on the day.
            val past = vs.pastDayBackgroundPaint(weekend).color
            val future = vs.futureDayBackgroundPaint(weekend).color
            when {
                CalendarUtils.isToday(day) -> {
                    // Past part down to the current time, future part from there.
                    assertEquals(listOf(past, future), column.map { it.second })
                    val now = CalendarUtils.now()
                    val nowY = vs.yOf(CalendarUtils.hour(now) * 60 + CalendarUtils.minute(now))
                    // The tolerance hourHeight/30 is the height of two minutes.
                    assertEquals(nowY, column[0].first.bottom, vs.hourHeight / 30)
                    // The past part ends where the future part begins, within 0.01 px, so there is
                    // no gap or overlap.
                    assertEquals(column[0].first.bottom, column[1].first.top, 0.01f)
                }
                CalendarUtils.isPast(day) -> assertEquals(listOf(past), column.map { it.second })
                else -> assertEquals(listOf(future), column.map { it.second })
            }
        }
    }

    /**
     * A plain event record for Titled; allDay defaults to false.
     */
    private class Item(val title: String, val start: Calendar, val end: Calendar, val allDay: Boolean = false)

    private class Titled : WeekView.PagingAdapter<Item>() {
        override fun createEvent(event: Item): WeekViewEntity =
            WeekViewEntity.Event.Builder(event).setId(event.title).setTitle(event.title)
                .setStartTime(event.start).setEndTime(event.end).setAllDay(event.allDay).build()

        override fun createBlockedTime(event: Item): WeekViewEntity.BlockedTime<Any> =
            WeekViewEntity.BlockedTime.Builder<Any>(event).setStartTime(event.start).setEndTime(event.end).build()
    }

    @Test
    fun crossDayEventsAreCutAtMidnightAndAllDayOnesShowInTheHeaderOnTheirDays() {
        val view = view()
        view.viewState.firstDayOfWeek = Calendar.MONDAY
        view.goToDate(day(2026, Calendar.DECEMBER, 16))
        // Local time on the given December 2026 day at the given hour.
        fun dec(d: Int, h: Int) = day(2026, Calendar.DECEMBER, d).apply { set(Calendar.HOUR_OF_DAY, h) }
        val adapter = Titled()
        view.adapter = adapter
        // With the Monday start, the columns are 14 December (0) to 20 December (6). Night shift
        // runs Tuesday 22:00 to Wednesday 02:00. Offsite is all-day Thursday 17th, ending at
        // midnight. Conference runs Friday 18th 09:00 to Sunday 20th 17:00.
        adapter.submitList(listOf(
            Item("Night shift", dec(15, 22), dec(16, 2)),
            Item("Offsite", dec(17, 0), dec(18, 0), allDay = true),
            Item("Conference", dec(18, 9), dec(20, 17))
        ))
        // Each title drawn, with the column it is drawn in and its y.
        val drawn = mutableListOf<Triple<String, Int, Float>>()
        val vs = view.viewState
        view.draw(object : android.graphics.Canvas(android.graphics.Bitmap.createBitmap(700, 1400, android.graphics.Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: android.graphics.Paint) {
                // The column is the offset from day 0's x divided by dayWidth, truncated, while y
                // is kept as given. super is not called, so no text reaches the bitmap.
                drawn.add(Triple(text.subSequence(start, end).toString(), ((x - vs.xOfDay(0)) / vs.dayWidth).toInt(), y))
            }
        })
        // A timed chip's title baseline: the top for that minute, plus the event padding, plus the
        // text size.
        fun textY(minute: Int) = vs.yOf(minute) + vs.eventPadding + vs.eventTextPaint.textSize
        // Tuesday 22:00 to Wednesday 02:00: a timed chip on each day, the second from midnight.
        assertEquals(listOf(1 to textY(22 * 60), 2 to textY(0)),
            drawn.filter { it.first == "Night shift" }.map { it.second to it.third })
        // An all-day event ending at midnight fills only its own day's header row.
        assertEquals(listOf(3), drawn.filter { it.first == "Offsite" }.map { it.second })
        // An event over more than one midnight goes to the header row of each of its days.
        val conference = drawn.filter { it.first == "Conference" }
        assertEquals(listOf(4, 5, 6), conference.map { it.second })
        // A y above headerHeight puts the title in the header row, not in the time grid.
        conference.forEach { assertEquals(true, it.third < vs.headerHeight) }
    }

    companion object {
        /**
         * A local Calendar at the given millis, used by Recorder to turn its pairs into start and
         * end times.
         */
        private fun at(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }
    }
}
