package com.alibaba.android.calendarui.widget.monthview

import android.content.Context
import androidx.annotation.WorkerThread
import app.calendar.CalendarHolder
import app.calendar.Callback2
import java.util.Calendar

/**
 * The generic type T defines the type of data this MonthViewAdapter holds.
 * Subclasses convert each submitted element to a [CalendarEvent] in
 * [onCreateEntity].
 */
abstract class MonthViewAdapter<T> {
    /**
     * Read from CalendarHolder.application on every access, so the adapter holds no Context of its
     * own.
     */
    val context: Context
        get() = CalendarHolder.application

    val monthEventChipsCache: MonthEventChipsCache by lazy { MonthEventChipsCache() }
    val monthEventRangeCache: MonthDataCache by lazy { MonthDataCache() }
    private val monthEventChipsFactory: MonthEventChipsFactory by lazy { MonthEventChipsFactory() }
    /**
     * Shares monthEventChipsCache with the adapter, so chips it loads are the ones isInRange
     * checks.
     */
    internal val monthEventsProcessor: MonthEventChipsLoader by lazy {
        MonthEventChipsLoader(context, monthEventChipsFactory, monthEventChipsCache)
    }

    private var monthView: OnStateChangeListener? = null

    internal fun setMonthView(monthView: OnStateChangeListener) {
        this.monthView = monthView
    }

    @Suppress("UNCHECKED_CAST")
    fun MonthEventChip.entityOf(): T? {
        // The cast to T is unchecked and erased. Wrong data fails only where T is used. Chips
        // whose event is not an Event give null.
        return (event as? CalendarEvent.Event<*>)?.data as T?
    }

    /**
     * Remove the data entity represented by the specified chip.
     */
    fun removeChip(monthEventChip: MonthEventChip): Boolean {
        // Chips without an entity return false, and onChipRemoved is not called.
        val data = monthEventChip.entityOf() ?: return false
        onChipRemoved(data)
        return true
    }

    open fun onChipRemoved(x: T) {}

    /// CALLBACKS ////////////////////

    @WorkerThread
    open fun onCreateEntity(x: T): CalendarEvent {
        // Default for subclasses that never call submitList. submitList runs this off the main
        // thread.
        throw RuntimeException("You called submitList() on MonthView's adapter, but didn't implement onCreateEntity(). Please do so to convert the submitted elements to MonthViewEntity objects.")
    }

    open fun onSelectedDateChanged(selectedDate: Calendar) {}
    open fun onCalendarChanged(calendar: Calendar) {}
    open fun loadData(data: Any?, callback: Callback2<Void>) {}
    fun updateObserver() {
        // Does nothing until setMonthView has been called.
        monthView?.onStateChanged(true)
    }
}
