/*
 * Works out the day width, the dates to draw and each date's start pixel for a seven-day week
 * view, and stores them in a string-keyed map that the public properties read back.
 * updateFromViewState either rebuilds these values itself, once the view state has loaded data and
 * a date range, or copies the view state's own values. While scrolling, the start pixel and the
 * anchor date follow the shared scroll offset. While pending, a rebuild also produces three week
 * header labels with pixel positions. A refresh posted on the secondary provider's handler clears
 * pending and calls onInvalidation.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.PointF
import app.calendar.CalendarHolder
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * Calculates and caches the day width, as well as the date range for all
 * visible dates within the week view.
 *
 * When the view state is loaded and has a date range, the values are
 * calculated here. Otherwise, the view state's own values are used.
 */
class WeekViewDateCache(
    private val viewState: ViewState,
    private val onInvalidation: () -> Unit
) {

    /**
     * Chooses the scroll-offset branch in rebuildCache.
     */
    private var scrolling = false
    /**
     * Set by markPending and cleared by notifyInvalidated; while it is true, rebuildCache fills
     * headerLabels.
     */
    private var pending = false
    /**
     * getScrollOffset returns this same instance, so callers that change its x change what
     * rebuildCache computes.
     */
    private val scrollOffset = PointF(0f, 0f)

    /**
     * Filled by updateFromViewState; the getters below cast entries back by key, so they should
     * only be read after that call.
     */
    private val cache = HashMap<String, Any>()

    /**
     * Cleared on every rebuildCache, and holds three (pixel, label) pairs only after a rebuild
     * done while pending.
     */
    var headerLabels: MutableList<Pair<Float, String>> = ArrayList()
        private set

    private val refreshRunnable = Runnable { notifyInvalidated() }

    fun setScrolling(isScrolling: Boolean) {
        scrolling = isScrolling
    }

    val currentDate: Calendar
        get() = cache.getMapValue("currentDate")

    fun getScrollOffset(): PointF = scrollOffset

    val dateRange: List<Calendar>
        get() = cache.getMapValue("dateRange")

    val dateRangeWithStartPixels: List<Pair<Calendar, Float>>
        get() = cache.getMapValue("dateRangeWithStartPixels")

    val dayWidth: Float
        get() = cache.getMapValue<Number>("dayWidth").toFloat()

    /**
     * Falls back to an unbounded offset when no max date is set.
     */
    val maxScrollOffset: Float
        get() = viewState.maxDate?.let {
            // Takes the pixel of the date one fewer than numberOfVisibleDays past maxDate; with 7
            // visible days, that is the shift built from 6.
            getPixelForDate(CalendarUtils.addDays(it, ResultCallback.ofDays(numberOfVisibleDays - 1)))
        } ?: Float.NEGATIVE_INFINITY

    /**
     * Falls back to an unbounded offset when no min date is set.
     */
    val minScrollOffset: Float
        get() = viewState.minDate?.let { getPixelForDate(it) } ?: Float.POSITIVE_INFINITY

    val numberOfVisibleDays: Int
        get() = cache.getMapValue<Number>("numberOfVisibleDays").toInt()

    fun updateFromViewState() {
        // Otherwise the cache mirrors the view state, and currentDate falls back to
        // firstVisibleDate when the range is empty.
        if (viewState.isDataLoaded && viewState.dateRange.isNotEmpty()) {
            rebuildCache()
        } else {
            cache["dayWidth"] = viewState.dayWidth
            cache["drawableDayWidth"] = viewState.drawableDayWidth
            cache["dateRange"] = viewState.dateRange
            cache["currentDate"] = CalendarUtils.copy(viewState.dateRange.firstOrNull() ?: viewState.firstVisibleDate)
            cache["dateRangeWithStartPixels"] = viewState.dateRangeWithStartPixels
            cache["numberOfVisibleDays"] = viewState.visibleDayCount
        }
    }

    /**
     * Returns the day index of the given weekday in the week that lies
     * daysInFuture days from today (0 is today).
     */
    fun getDayNumber(daysInFuture: Int, weekday: Int): Int {
        var day = CalendarUtils.copy(CalendarUtils.today())
        day.add(Calendar.DAY_OF_YEAR, daysInFuture)
        // Lands on the weekday on or up to six days before the target date; for example, a
        // weekday-3 date with weekday 5 moves 5-3-7 = -5 days, and with weekday 2 it moves -1 day.
        if (weekday > CalendarUtils.dayOfWeek(day)) {
            day.add(
                Calendar.DAY_OF_YEAR,
                weekday - CalendarUtils.dayOfWeek(day) - 7
            )
        } else {
            day.add(
                Calendar.DAY_OF_YEAR,
                weekday - CalendarUtils.dayOfWeek(day)
            )
        }

        return CalendarUtils.dayIndex(day)
    }

    /**
     * Returns the pixel offset between today and the given weekday of the
     * week containing firstVisibleDate.
     */
    fun getDateOffsetPixels(firstVisibleDate: Calendar, day: Int): Float {
        val firstDayOfWeek = CalendarUtils.copy(firstVisibleDate)
        // The shift is day minus the current weekday, so it can move forward or back within the
        // week.
        firstDayOfWeek.add(Calendar.DAY_OF_YEAR, day - CalendarUtils.dayOfWeek(firstDayOfWeek))
        // 86400000 ms per day
        return Math.round((CalendarUtils.today().timeInMillis - firstDayOfWeek.timeInMillis) /
                86400000.0) * dayWidth
    }

    /**
     * Uses the same rule as getDayNumber: the result is never after date and is at most six days
     * before it.
     */
    fun alignToWeekday(date: Calendar, weekday: Int): Calendar {

        val day = CalendarUtils.copy(date)
        if (weekday > CalendarUtils.dayOfWeek(day)) {
            day.add(Calendar.DAY_OF_YEAR, weekday - CalendarUtils.dayOfWeek(day) - 7)
        } else {
            day.add(Calendar.DAY_OF_YEAR, weekday - CalendarUtils.dayOfWeek(day))
        }
        return day
    }

    /**
     * Restarts a 500 ms wait on each call, so a burst of calls leads to a single
     * notifyInvalidated.
     */
    fun scheduleRefresh() {
        CalendarHolder.secondaryProvider.handler
            .removeCallbacks(refreshRunnable)
        CalendarHolder.secondaryProvider.handler
            .postDelayed(refreshRunnable, 500)
    }

    /**
     * Cancels any queued refresh; pending stays true until a later refresh runs.
     */
    fun markPending() {
        pending = true
        CalendarHolder.secondaryProvider.handler
            .removeCallbacks(refreshRunnable)
    }

    fun refreshNow() {
        CalendarHolder.secondaryProvider.handler
            .removeCallbacks(refreshRunnable)
        // Runs the refresh synchronously on the calling thread.
        refreshRunnable.run()
    }

    private fun notifyInvalidated() {
        pending = false
        onInvalidation.invoke()
    }

    private fun rebuildCache() {
        // Always splits the total width into seven days; for example, a total width of 700 gives
        // 100.
        val dayWidth = 1f * viewState.totalWidth / 7
        val drawableDayWidth = dayWidth - viewState.timeColumnWidth
        var startPixel: Float
        val numberOfDaysToPreRender: Int
        val currentDate : Calendar

        headerLabels.clear()

        if (scrolling) {
            // For example, with x = -250 and a dayWidth of 100: ceil(-2.5) = -2, which gives 200 -
            // 250 = -50, a partly hidden first day.
            startPixel = Math.ceil((scrollOffset.x / dayWidth).toDouble())
                .toFloat() * -1 * dayWidth + scrollOffset.x

            // A scroll that isn't aligned to a day shows part of an extra day, so 8 days are
            // built.
            numberOfDaysToPreRender = if (scrollOffset.x % dayWidth == 0f) 7 else 7 + 1

            // With x = -250 this is -2, and after negation 2; outside RTL, currentDate is today
            // shifted via ofDays(6 - 2).
            var weekOffset = Math.ceil((scrollOffset.x / dayWidth).toDouble()).toFloat().toInt()
            if (viewState.isRtl) {
                weekOffset *= -1
                currentDate = CalendarUtils.shiftDays(CalendarUtils.today(), ResultCallback.ofDays(weekOffset))
            } else {
                weekOffset *= -1
                currentDate = CalendarUtils.shiftDays(CalendarUtils.today(), ResultCallback.ofDays(6 - weekOffset))
            }

        } else {
            startPixel = 0f
            val firstVisibleDate = viewState.firstVisibleDate
            numberOfDaysToPreRender = 7
            currentDate = alignToWeekday(firstVisibleDate, viewState.firstDayOfWeek)
        }

        if (pending) {
            val headerPeriod = CalendarUtils.copy(currentDate)
            // Moves to firstDayOfWeek in currentDate's week; the two copies below are the weeks 7
            // days before and 7 days after it.
            headerPeriod.add(Calendar.DAY_OF_MONTH, viewState.firstDayOfWeek - CalendarUtils.dayOfWeek(headerPeriod))
            val currentWeek = CalendarUtils.copy(headerPeriod)
            currentWeek.add(Calendar.DAY_OF_MONTH, -7)
            val lastWeek = CalendarUtils.copy(headerPeriod)
            lastWeek.add(Calendar.DAY_OF_MONTH, 7)

            // calculatePixel places each label at minus the week's day index times dayWidth, minus
            // the scroll x.
            val currentWeekPixel = calculatePixel(
                currentWeek,
                dayWidth,
                scrollOffset.x
            )
            val currentWeekPixel2 = calculatePixel(headerPeriod, dayWidth, scrollOffset.x)
            val currentWeekPixel3 =  calculatePixel(
                lastWeek,
                dayWidth,
                scrollOffset.x
            )


            headerLabels.add(kotlin.Pair(currentWeekPixel, formatWeekLabel(currentWeek)))
            headerLabels.add(kotlin.Pair(currentWeekPixel2, formatWeekLabel(headerPeriod)))
            headerLabels.add(kotlin.Pair(currentWeekPixel3, formatWeekLabel(lastWeek)))

        }

        val dateRange = CalendarUtils.getDaysInRange(
            viewState.getWeekDates(currentDate, numberOfDaysToPreRender),
            viewState
        )

        val currentDateCopy = CalendarUtils.copy(viewState.firstVisibleDate)
        val visibleDayCount = 7
        val dayWidthValue: Float

        // The spacing uses totalWidth while scrolling and bounds.right otherwise.
        if (scrolling) {
                dayWidthValue = viewState.totalWidth.toFloat() / visibleDayCount

            }else  {
                dayWidthValue = viewState.bounds.right.toFloat() / visibleDayCount
            }

        val initialStartPixel = startPixel

        // Day i starts at startPixel + i * spacing; for example, -50, 50, 150 with a spacing of
        // 100.
        var indexedStartPixel = dateRange.indices.map { index ->
            initialStartPixel + (index * dayWidthValue)
        }

        val pairs = dateRange.zip(indexedStartPixel)

        cache["dayWidth"] = dayWidth
        cache["drawableDayWidth"] = drawableDayWidth
        cache["dateRange"] = dateRange
        cache["currentDate"] = currentDateCopy
        cache["dateRangeWithStartPixels"] = pairs
        cache["numberOfVisibleDays"] = 7


    }

    fun getPixelForDate(date: Calendar): Float {
        return if (viewState.isRtl) {
            // In RTL, dates lie at negative offsets; for example, day index 3 with a width of 100
            // gives -300.
            CalendarUtils.dayIndex(date) * dayWidth * -1
        } else CalendarUtils.dayIndex(date) * dayWidth
    }

    private fun calculatePixel(date: Calendar, dayWidth: Float, scrollOffsetX: Float): Float {
        return (CalendarUtils.dayIndex(date) * dayWidth * -1) - scrollOffsetX
    }

    private fun formatWeekLabel(day: Calendar): String {
        // Each label spans the given day through six days later.
        val lastDay = CalendarUtils.copy(day).apply { add(Calendar.DAY_OF_MONTH, 6) }
        return CalendarHolder.primaryProvider().formatRange(day, lastDay)
    }
}
