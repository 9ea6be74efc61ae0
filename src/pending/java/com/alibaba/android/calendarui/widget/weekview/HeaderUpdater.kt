/*
 * Builds and caches per-day header label layouts for headerDataCenter.dateRange and derives the
 * header height from them. update fills both SparseArray caches, keyed by CalendarUtils.dayKey,
 * for days missing from weekdayLabelLayouts. It then passes the range's layouts to
 * updateHeaderHeight, which stores the tallest heights in viewState and sets or animates the
 * header height toward viewState.expectedHeaderHeight().
 */
package com.alibaba.android.calendarui.widget.weekview

import android.text.StaticLayout
import android.util.SparseArray
import app.calendar.CalendarHolder
import java.util.Calendar

class HeaderUpdater(private val viewState: ViewState,
                    private val headerDataCenter: HeaderDataCenter,
                    private val weekdayLabelLayouts: SparseArray<StaticLayout>,
                    private val lunarLabelLayouts: SparseArray<StaticLayout>,
                    private val textFitter: TextFitter,
                    private val onHeaderHeightChanged: () -> Unit) {

    private val heightAnimator = ValueAnimator()

    fun update() {
        val dateRange = headerDataCenter.dateRange
        // Build the label layouts of the days that are not cached yet
        dateRange
                .filter { !weekdayLabelLayouts.containsKey(CalendarUtils.dayKey(it)) }
                .forEach {
                    // Presence in weekdayLabelLayouts alone decides whether both caches get an
                    // entry, and nothing here removes or rebuilds one, so a day keeps its first
                    // layout even if dayWidth or the expanded state later changes.
                    val key = CalendarUtils.dayKey(it)
                    weekdayLabelLayouts.put(key, buildLunarLabel(it))
                    lunarLabelLayouts.put(key, buildWeekdayLabel(it))
                }
        val weekdayHeaders = dateRange.map { weekdayLabelLayouts[CalendarUtils.dayKey(it)] }
        val lunarHeaders = dateRange.map { lunarLabelLayouts[CalendarUtils.dayKey(it)] }
        updateHeaderHeight(weekdayHeaders, lunarHeaders)
    }


    private fun updateHeaderHeight(weekdayHeaders: List<StaticLayout>, lunarHeaders: List<StaticLayout>) {
        // recalculate header height, if needed.
        val weekdayHeaderHeight = weekdayHeaders.map { it.height.toFloat() }.maxOrNull() ?: 0F
        // Empty lists give 0, and the lunar row counts as 0 whenever day labels are disabled.
        val lunarHeaderHeight = if (CalendarHolder.dayLabels().isEnabled()) lunarHeaders.map { it.height.toFloat() }.maxOrNull()
                ?: 0F else 0F
        // calculate header height demand
        viewState.setWeekdayHeaderHeight(weekdayHeaderHeight)
        viewState.setLunarHeaderHeight(lunarHeaderHeight)

        val oldHeaderHeight = viewState.headerHeight()
        // A current height of 0 is set directly, as is an unchanged one, without calling
        // onHeaderHeightChanged. Otherwise old 80 and expected 120 animate from 80 to 120, calling
        // the callback each step; a new target arriving mid-animation is dropped.
        val expectHeaderHeight = viewState.expectedHeaderHeight()
        // animate when need to or not ?
        if (oldHeaderHeight != 0f && oldHeaderHeight != expectHeaderHeight) {
            if (heightAnimator.isRunning) {
                return
            }
            heightAnimator.startAnimation(oldHeaderHeight, expectHeaderHeight, onUpdate = { newHeight ->
                viewState.setHeaderHeight(newHeight)
                onHeaderHeightChanged.invoke()
            })
        } else {
            // size not change? just resize
            viewState.setHeaderHeight(expectHeaderHeight)
        }
    }

    /**
     * Builds the header label layout of the given day.
     *
     * @param calendar Target calendar.
     */
    private fun buildWeekdayLabel(calendar: Calendar): StaticLayout {
        val label = CalendarHolder.dayLabels().label(calendar)
        val paint = if (CalendarUtils.isToday(calendar)) {
            viewState.todayLabelTextPaint()
        } else {
            viewState.labelTextPaint()
        }
        // dayWidth is truncated to whole pixels for the layout width.
        return textFitter.createTextLayout(label, paint, headerDataCenter.dayWidth.toInt())
    }

    private fun buildLunarLabel(calendar: Calendar): StaticLayout {
        // Which format is used follows the expanded state at build time, and the cache keeps that
        // text afterward.
        val label = if (viewState.isHeaderExpanded()) {
            CalendarHolder.dateFormatter().formatExpanded(calendar.timeInMillis)
        } else {
            CalendarHolder.dateFormatter().formatCollapsed(calendar.timeInMillis)
        }
        val paint = viewState.dateLabelTextPaint()
        return textFitter.createTextLayout(label, paint, headerDataCenter.dayWidth.toInt())
    }

    private fun <E> SparseArray<E>.containsKey(key: Int): Boolean {
        return indexOfKey(key) >= 0
    }
}
