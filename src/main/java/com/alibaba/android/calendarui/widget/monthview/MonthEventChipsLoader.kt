/*
 * Loads events on one background thread, turns them into chips and stores them in the cache. It
 * then drops chips of events the load no longer returned and posts the finish callback to the main
 * thread. Since the executor has a single thread, loads run one at a time in the order they were
 * submitted.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.content.Context
import androidx.annotation.WorkerThread
import app.calendar.CalendarHolder
import java.util.concurrent.Executors

class MonthEventChipsLoader(
    private val context: Context,
    private val chipsFactory: MonthEventChipsFactory,
    private val chipsCache: MonthEventChipsCache
) {
    private val loadExecutor = Executors.newSingleThreadExecutor()
    private val mainExecutor = MainThreadExecutor()

    @WorkerThread
    private fun cacheLoadedEvents(events: List<CalendarEvent>) {
        val eventChips = chipsFactory.createChips(events)
        if (CalendarHolder.primaryProvider.isTodoAggregationEnabled()) {
            chipsCache.cacheChipsWithTodo(eventChips)
        } else {
            chipsCache.cacheChips(eventChips)
        }
        val allEventIdList = events.map { it.id }
        chipsCache.removeStaleChips(allEventIdList)
    }

    fun loadAsync(onLoadEntity: () -> List<CalendarEvent>, onFinished: () -> Unit) {
        loadExecutor.execute {
            // If loading or caching throws, onFinished is not posted.
            cacheLoadedEvents(onLoadEntity.invoke())
            mainExecutor.execute {
                onFinished.invoke()
            }
        }
    }
}
