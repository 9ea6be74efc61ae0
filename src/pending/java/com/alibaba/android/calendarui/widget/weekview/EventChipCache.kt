/*
 * Keeps event chips grouped by day start in two thread-safe pools, one for header chips and one
 * for timed chips, plus an optional selected chip. `cacheEventChips` fills the pools, replacing
 * chips with the same event id in place so their previous bounds carry over. Readers query by day
 * or date range and add the selected chip when it falls on that day. Hit testing scans every
 * cached chip, and `removeStaleEvents` prunes chips whose original id is no longer listed.
 */
package com.alibaba.android.calendarui.widget.weekview

import app.calendar.CalendarHolder
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import timeutil.TimeUtils

class EventChipCache {

    private val normalEventChipsByDate = ConcurrentHashMap<Long, CopyOnWriteArrayList<EventChip2>>()
    private val allDayEventChipsByDate = ConcurrentHashMap<Long, CopyOnWriteArrayList<EventChip2>>()
    /**
     * When a new chip replaces a selected one, it inherits the old bounds so the selection does
     * not jump before the next layout.
     */
    var selectedEventChip: EventChip2? = null
        set(value) {
            if (value != null) {
                field?.apply {
                    value.bounds = this.bounds
                }
                field = value
            } else {
                field = null
            }
        }

    /**
     * Timed chips come first, so a single-hit lookup prefers them.
     */
    val allEventChips: List<EventChip2>
        get() = normalEventChipsByDate.values.flatten() + allDayEventChipsByDate.values.flatten()

    /**
     * Creates the day list when absent. A chip whose event id already exists takes its
     * predecessor's slot and bounds, keeping list order stable.
     */
    private fun putChip(
        pool: ConcurrentHashMap<Long, CopyOnWriteArrayList<EventChip2>>,
        date: Long,
        eventChip: EventChip2
    ) {
        val events = pool[date] ?: CopyOnWriteArrayList()
        val index = events.indexOfFirst { it.event.id == eventChip.event.id }
        if (index != -1) {
            val chip = events.removeAt(index)
            eventChip.apply { bounds = chip.bounds }
            events.add(index, eventChip)
        } else {
            events.add(eventChip)
        }
        pool[date] = events
    }

    /**
     * Reports each removed chip through the callback if one is set; a null list does nothing.
     */
    private fun logRemovedEvents(removeList: List<EventChip2>?) {
        removeList?.forEach {
            CalendarHolder.eventCallback?.onParamsUpdated("[removeNotExistEvent]: title-${it.originalEvent.title}, id-${it.originalEvent.id}")
        }
    }

    fun cacheEventChips(eventChips: List<EventChip2>) {
        eventChips.forEach { eventChip ->
            val startOfDay = CalendarUtils.startOfDay(eventChip.event.startTime).timeInMillis
            // Chips whose original event shows in the header go to the header pool. With the
            // secondary provider enabled, all-day chips are keyed by `localStartTimeOfDay` of
            // their start millis instead of `CalendarUtils.startOfDay`.
            if (eventChip.originalEvent.isHeaderVisible) {
                if (CalendarHolder.secondaryProvider.isEnabled()) {
                    val time = if (eventChip.originalEvent.isAllDay) {
                        TimeUtils.localStartTimeOfDay(eventChip.event.startTime.time.time)
                    } else startOfDay
                    putChip(allDayEventChipsByDate, time, eventChip)
                } else {
                    putChip(allDayEventChipsByDate, startOfDay, eventChip)
                }
            } else {
                putChip(normalEventChipsByDate, startOfDay, eventChip)
            }
        }
    }

    fun getAllDayEventChipsForDate(date: Calendar): List<EventChip2> {
        return allDayEventChipsByDate[CalendarUtils.startOfDay(date).timeInMillis] ?: emptyList()
    }

    /**
     * For each day, header chips come before timed chips, and the selected chip goes last when its
     * start is on that day.
     */
    fun getEventChipsForDateRange(dateRange: List<Calendar>): List<EventChip2> {
        val chips = mutableListOf<EventChip2>()
        dateRange.forEach {
            val startOfDay = CalendarUtils.startOfDay(it).timeInMillis
            val currList = allDayEventChipsByDate[startOfDay] ?: emptyList()
            chips.addAll(currList)
            val normalList = normalEventChipsByDate[startOfDay] ?: emptyList()
            chips.addAll(normalList)
            selectedEventChip?.let { selected ->
                if (CalendarUtils.startOfDay(selected.event.startTime).timeInMillis == startOfDay) {
                    chips.add(selected)
                }
            }
        }

        return chips
    }

    fun findEventChipAt(x: Float, y: Float): EventChip2? {
        val hitChips = allEventChips.filter { it.containsPoint(x, y) }

        if (hitChips.isEmpty()) return null

        // With exactly two hits, returns the one whose event has a visible header, or null if
        // neither does; otherwise returns the first hit.
        return when (hitChips.size) {
            2 -> hitChips.firstOrNull { it.event.isHeaderVisible }
            else -> hitChips.firstOrNull()
        }
    }

    /**
     * Returns only timed chips plus the selected one; header chips are left out.
     */
    fun getEventChipsForDate(date: Calendar): List<EventChip2> {
        val startOfDay = CalendarUtils.startOfDay(date).timeInMillis
        return mutableListOf<EventChip2>().apply {
            normalEventChipsByDate[startOfDay]?.let(::addAll)
            selectedEventChip?.let {
                if (CalendarUtils.startOfDay(it.event.startTime).timeInMillis == startOfDay) {
                    add(it)
                }
            }
        }
    }

    /**
     * Filters a snapshot of each list, then removes the matches from the live list. Days left
     * empty keep their key.
     */
    fun removeStaleEvents(allEventIdList: List<String>) {
        listOf(normalEventChipsByDate, allDayEventChipsByDate).forEach {
            it.values.forEach { list ->
                list.toList().filter {
                    !allEventIdList.contains(it.originalEvent.id)
                }.also { removeList ->
                    list.removeAll(removeList)
                    logRemovedEvents(removeList)
                }
            }
        }
    }
}
