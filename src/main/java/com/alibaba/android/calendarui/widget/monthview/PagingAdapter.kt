/*
 * Adds paging to MonthViewAdapter. loadPageRange maps a page window to a date range and returns
 * early if chips are already cached. Otherwise it reports the range and passes a widened range to
 * onDateRangeChanged. submitList hands conversion to loadAsync, with updateObserver as the
 * completion callback.
 */
package com.alibaba.android.calendarui.widget.monthview

import app.calendar.CalendarHolder
import java.util.Calendar

/**
 * MonthViewAdapter that requests data for a page range whenever that range
 * is not cached yet.
 */
abstract class PagingAdapter<T> : MonthViewAdapter<T>() {
    open fun onDateRangeChanged(startDate: Calendar, endDate: Calendar) {}

    fun loadPageRange(page: Int, pageCount: Int) {
        val (start, end) = MonthEventRangeHelper.getEventRange(page, pageCount, monthEventRangeCache)
        if (monthEventChipsCache.isInRange(start, end)) {
            return
        }
        val (expandStart, expandEnd) = monthEventChipsCache.expandRange(start, end)
        // The event callback gets the unexpanded range, while subclasses get the expanded one.
        CalendarHolder.eventCallback.onRangeRequested(start, end)
        onDateRangeChanged(
            expandStart, expandEnd
        )
    }

    fun submitList(elements: List<T>) {
        monthEventsProcessor.loadAsync({
            elements.map {
                onCreateEntity(it)
            }
        }, this::updateObserver)
    }
}
