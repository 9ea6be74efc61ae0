/*
 * Splits week-view entities into events to draw and events folded into per-day groups. All-day
 * tasks are bucketed by the start of their day. Days with more than two such tasks are replaced by
 * one merged entity from the secondary provider, and the original tasks are handed to cacheEvents.
 * Everything else is returned mapped to EventEntity. Subclasses supply storage through
 * getAllEvents and updateEvents.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.content.Context
import app.calendar.CalendarHolder
import calendar.startOfDay

abstract class AbstractWeekEventRepository {
    /**
     * Holds the tasks last folded into merged entries; only cacheEvents sets it.
     */
    var cachedEvents: List<EventEntity>? = null
        private set

    abstract fun getAllEvents(): List<EventEntity>

    abstract fun updateEvents(events: List<EventEntity>)

    /**
     * Linear scan returning the first event with a matching id, or null if none matches.
     */
    fun findEventById(id: String): EventEntity? {
        return getAllEvents().firstOrNull { it.id == id }
    }

    open fun buildDisplayEvents(context: Context, items: List<WeekViewEntity>): List<EventEntity> =
        items
            .let { list ->
                val timedEvents = mutableListOf<WeekViewEntity>()
                val todoEvents = hashMapOf<String, MutableList<WeekViewEntity>>()
                val displayEvents = mutableListOf<WeekViewEntity>()
                for (item in list) {
                    if (EventMapper.toEvent(item, context).isAllDay && EventMapper.toEvent(item, context).isTask) {
                        val id = "TODO_ALL_DAY_${EventMapper.toEvent(item, context).let { startOfDay(it.startTime).timeInMillis }}"
                        val items = todoEvents[id]
                        if (items == null) {
                            todoEvents[id] = mutableListOf(item)
                        } else {
                            items.add(item)
                        }
                    } else {
                        timedEvents.add(item)
                    }
                }
                for ((_, items) in todoEvents) {
                    // Example: three tasks on one day are merged into one entry, but two tasks on
                    // one day are kept as separate entries. HashMap order makes the order of
                    // buckets in the result arbitrary.
                    if (items.size > 2) {
                        // Each folded task takes its bucket key as its id, which links it to the
                        // merged entry.
                        items.forEach { it.id = "TODO_ALL_DAY_${EventMapper.toEvent(it, context).let { startOfDay(it.startTime).timeInMillis }}" }
                        displayEvents.addAll(items)
                        val todoMergedItem = CalendarHolder.secondaryProvider.merge(items)
                        // A null merge result adds nothing, so those tasks then appear only in
                        // cachedEvents.
                        if (todoMergedItem != null) {
                            timedEvents.add(todoMergedItem)
                        }
                    } else {
                        timedEvents.addAll(items)
                    }
                }
                cacheEvents(displayEvents.map { EventMapper.toEvent(it, context) })
                timedEvents.map { EventMapper.toEvent(it, context) }
            }

    open fun cacheEvents(events: List<EventEntity>) {
        cachedEvents = events
    }
}
