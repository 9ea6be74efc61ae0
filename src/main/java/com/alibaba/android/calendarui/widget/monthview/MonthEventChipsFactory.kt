/*
 * Turns calendar events into month chips. Events are sorted by start time, with end time breaking
 * ties. Each event is then split into per-date chips.
 */
package com.alibaba.android.calendarui.widget.monthview

class MonthEventChipsFactory {
    fun createChips(events: List<CalendarEvent>): List<MonthEventChip> {
        return pairWithZero(events).convertEventsToEventChips()
    }

    private fun List<Pair<CalendarEvent, Int>>.convertEventsToEventChips() = this
        .sortedWith(compareBy<Pair<CalendarEvent, Int>>({ it.first.startTime }, { it.first.endTime }))
        .map { pair ->
            val event = pair.first
            // All-day or multi-day chips get the pair's row index. The pairs come from
            // pairWithZero, so that index is always 0 here.
            event.splitByDates().map { MonthEventChip(it, event).apply { if (this.event.isAllDayOrMultiDay) setRowIndex(pair.second) } }
        }
        .flatten()


    fun pairWithZero(events: List<CalendarEvent>) = events.map { it to 0 }

}
