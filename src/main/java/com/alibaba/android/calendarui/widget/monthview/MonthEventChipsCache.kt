/*
 * Indexes month-view event chips by day. cacheChips files each chip under a start-of-day millis
 * key. Events not shown in the header go to a timed index and header events go to an all-day
 * index. cacheChipsWithTodo first groups all-day tasks by day and merges groups of three or more
 * through the provider, then hands everything to cacheChips. getChips reads both day indexes for a
 * list of dates, and removeStaleChips prunes chips whose source event is gone. expandRange tracks
 * the widest time span asked for so far in plain fields beside the concurrent maps.
 */
package com.alibaba.android.calendarui.widget.monthview

import app.calendar.CalendarHolder
import app.calendar.startOfDay
import app.calendar.toLocalDayMillis
import app.util3.CalendarUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MonthEventChipsCache {
    /**
     * Chips of events not shown in the header, keyed by the start-of-day millis of the chip's own
     * start.
     */
    private val timedChipsByDay =
        ConcurrentHashMap<Long, CopyOnWriteArrayList<MonthEventChip>>()

    /**
     * Chips of events shown in the header, keyed by a day value chosen in cacheChips.
     */
    private val allDayChipsByDay =
        ConcurrentHashMap<Long, CopyOnWriteArrayList<MonthEventChip>>()

    /**
     * Single all-day task chips grouped by aggregated id; kept after merging so getTodoChips can
     * return a group's members.
     */
    private var todoChipsById =
        ConcurrentHashMap<String, CopyOnWriteArrayList<MonthEventChip>>()

    /**
     * Both bounds start at the extremes, so the first expandRange call replaces both, and
     * isInRange is false for ordinary values before then.
     */
    private var minStartMillis: Long = Long.MAX_VALUE
    private var maxEndMillis: Long = Long.MIN_VALUE

    private fun putChip(
        index: ConcurrentHashMap<Long, CopyOnWriteArrayList<MonthEventChip>>,
        dayMillis: Long,
        chip: MonthEventChip
    ) {
        // An unseen day gets a new list, which is written back below. A chip whose event id is
        // already present takes the old chip's place, so reloading neither duplicates nor reorders
        // chips.
        val list = index[dayMillis] ?: CopyOnWriteArrayList()
        val existing = list.indexOfFirst { it.event.id == chip.event.id }
        if (existing != -1) {
            list.removeAt(existing)
            list.add(existing, chip)
        } else {
            list.add(chip)
        }
        index[dayMillis] = list
    }

    fun cacheChips(eventChips: List<MonthEventChip>) {
        for (chip in eventChips) {
            if (CalendarHolder.primaryProvider.isSkipEmptyCrossDayEnabled() && chip.originalEvent.isCrossDay) {
                val sameStartEnd =
                    chip.event.startTime.timeInMillis == chip.event.endTime.timeInMillis
                if (sameStartEnd) {
                    // Cross-day chips whose start equals their end are skipped
                    continue
                }
            }
            // Keyed by the start day of the chip itself, not of the original event.
            if (!chip.originalEvent.shouldShowInHeader()) {
                putChip(timedChipsByDay, chip.event.startTime.startOfDay.timeInMillis, chip)
                continue
            }

            // With local all-day on, all-day events are keyed through
            // CalendarUtils.toLocalStartOfDay of the start instant and other header events by
            // startOfDay. Otherwise every header chip uses toLocalDayMillis.
            if (CalendarHolder.primaryProvider.isLocalAllDayEnabled()) {
                var dayInMillis: Long =
                    if (chip.originalEvent.isAllDay) {
                        CalendarUtils.toLocalStartOfDay(chip.event.startTime.time.time)
                    } else {
                        chip.event.startTime.startOfDay.timeInMillis
                    }
                putChip(allDayChipsByDay, dayInMillis, chip)
            } else {
                val startDay: Long = chip.event.startTime.toLocalDayMillis()
                putChip(allDayChipsByDay, startDay, chip)
            }
        }
    }

    fun cacheChipsWithTodo(eventChips: List<MonthEventChip>) {
        val chipsWithoutTodo: MutableList<MonthEventChip> = ArrayList<MonthEventChip>()

        todoChipsById.clear()
        allDayChipsByDay.clear()
        for (chip in eventChips) {
            // Chips pass on only inside this branch, so this method is meant to run while
            // aggregation is on, as the loader does.
            if (CalendarHolder.primaryProvider.isTodoAggregationEnabled()) {
                // Everything except all-day tasks goes straight on to cacheChips.
                if (!chip.event.isAllDay || !chip.event.isTask) {
                    chipsWithoutTodo.add(chip)
                    continue
                }
                val aggregatedId =
                    "TODO_ALL_DAY_" +
                            chip.event.startTime.startOfDay.timeInMillis
                chip.event.aggregatedId = aggregatedId

                if (todoChipsById[aggregatedId] == null) {
                    todoChipsById[aggregatedId] =
                        CopyOnWriteArrayList()
                    todoChipsById[aggregatedId]?.add(chip)
                } else {
                    // If the group already holds a chip with the same event id, index ends at its
                    // position and the new chip replaces it there; otherwise the new chip is
                    // appended.
                    var existing: Int
                    var index: Int = -1
                    if (todoChipsById[aggregatedId] != null) {
                        val iterator: MutableIterator<MonthEventChip> = todoChipsById[aggregatedId]!!.iterator()
                        while (iterator.hasNext()) {
                            val cached: MonthEventChip = iterator.next()
                            if (cached.event.id == chip.event.id) {
                                val todoChips = todoChipsById[aggregatedId]
                                if (todoChips != null) {
                                    index = todoChips.indexOf(cached)
                                }
                            }
                        }
                    }
                    existing = index
                    if (existing != -1) {
                        todoChipsById[aggregatedId]?.removeAt(existing)
                        todoChipsById[aggregatedId]
                            ?.add(existing, chip)

                    } else
                        todoChipsById[aggregatedId]?.add(chip)
                }
            }
        }
        for (entry in todoChipsById.entries) {
            // A group of three or more is replaced by one merged event, turned into chips by a new
            // factory, and is dropped if the provider returns null. Groups of one or two pass on
            // as separate chips.
            if (entry.value.size > 2) {
                val merged = CalendarHolder.primaryProvider.aggregateTodoEvents(
                    entry.value.map { it.event }
                )
                if (merged != null) {
                    chipsWithoutTodo.addAll(
                        MonthEventChipsFactory().createChips(arrayListOf(merged))
                    )
                }
            } else {
                chipsWithoutTodo.addAll(entry.value)
            }
        }
        cacheChips(chipsWithoutTodo)
    }

    /**
     * Widens the stored span to cover the new one and never shrinks it; for example, span 100..200
     * with a call of 150..300 gives 100..300. The callback gets the whole span on every call, even
     * when nothing changed.
     */
    fun expandRange(startMillis: Long, endMillis: Long): Pair<Calendar, Calendar> {
        if (minStartMillis > startMillis) {
            minStartMillis = startMillis
        }

        if (maxEndMillis < endMillis) {
            maxEndMillis = endMillis
        }
        CalendarHolder.eventCallback.onRangeChanged(minStartMillis, maxEndMillis)

        val startCalendar: Calendar = Calendar.getInstance()
        startCalendar.timeInMillis = minStartMillis
        val endCalendar: Calendar = Calendar.getInstance()
        endCalendar.timeInMillis = maxEndMillis

        return Pair<Calendar, Calendar>(startCalendar, endCalendar)
    }

    /**
     * Dates are normalized with startOfDay, so grid dates carrying any time of day still match the
     * keys. The timed chips for the whole range come first, then the all-day chips.
     */
    fun getChips(dateRange: List<Calendar>): List<MonthEventChip> {
        val result: MutableList<MonthEventChip> = ArrayList<MonthEventChip>()
        for (date in dateRange) {
            result.addAll(
                timedChipsByDay[date.startOfDay.timeInMillis] ?: listOf()
            )
        }
        for (date in dateRange) {
            result.addAll(
                allDayChipsByDay[date.startOfDay.timeInMillis] ?: listOf()
            )
        }
        return result
    }

    fun getTodoChips(todoId: String?): List<MonthEventChip> {
        // ConcurrentHashMap does not accept null keys
        if (todoId == null) return emptyList()
        // Returns the stored group list itself, not a copy.
        return todoChipsById[todoId] ?: emptyList()
    }

    /**
     * True only when the whole span lies inside the range recorded by expandRange.
     */
    fun isInRange(startMillis: Long, endMillis: Long): Boolean =
        startMillis >= minStartMillis && endMillis <= maxEndMillis

    fun removeStaleChips(allEventIdList: List<String>) {
        fun filterOut(
            chips: MutableList<MonthEventChip>
        ): MutableList<MonthEventChip> = chips.filter { chip -> !allEventIdList.contains(chip.originalEvent.id) }.toMutableList()

        for (entry in timedChipsByDay.entries) {
            val value = entry.value
            value.removeAll(filterOut(value))
        }
        for (entry in allDayChipsByDay.entries) {
            val value = entry.value
            value.removeAll(filterOut(value))
        }
    }
}
