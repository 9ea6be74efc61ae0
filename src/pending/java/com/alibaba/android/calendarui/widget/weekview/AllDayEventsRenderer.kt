/*
 * Draws the all-day events area by refreshing shared state and then painting three layers in
 * order. The updater writes into one chip list, which the indicator and event drawers read, and
 * into one per-day event count map, which the event drawer reads.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.content.Context
import android.graphics.Canvas
import androidx.collection.ArrayMap

class AllDayEventsRenderer(
    context: Context,
    viewState: ViewState,
    eventChipsCacheProvider: () -> EventChipCache,
    textFitter: TextFitter,
    onHeightChanged: () -> Unit
) : WeekViewDrawer {
    private val chips = ArrayList<EventChip2>()
    private val eventCountByDay = ArrayMap<Long, Int>()
    private val updater = AllDayEventsInDayViewUpdater(
        viewState,
        chips,
        eventCountByDay,
        eventChipsCacheProvider,
        onHeightChanged
    )
    private val layers = listOf(
        GridBackgroundDrawer(viewState),
        IndicatorDrawer(context, viewState, chips),
        AllDayEventsInDayViewDrawer(
            context,
            viewState,
            chips,
            eventCountByDay,
            textFitter
        )
    )

    override fun draw(canvas: Canvas) {
        // Runs before the layers so that they paint this frame's chips and counts.
        updater.update()
        layers.forEach { it.draw(canvas) }
    }
}
