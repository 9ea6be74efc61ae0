/*
 * Paints event chips for every visible day, clipped to contentBounds. For each day it takes that
 * day's chips from the cache provider and passes each to a solid-background chip drawer, together
 * with its label layout from eventLabels, looked up by chip.key. A null cache draws nothing.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.Canvas
import android.text.StaticLayout
import java.util.Calendar

private class SingleEventsDrawer(
    private val viewState: ViewState,
    private val chipsCacheProvider: () -> EventChipCache?,
    private val eventLabels: HashMap<String, StaticLayout>,
) : Drawer {

    private val eventChipDrawer: EventChipDrawer = EventChipDrawerPureColorBackground(viewState)

    /** 绘制某一天日期内的所有事件 */
    private fun drawEventsForDay(canvas: Canvas, day: Calendar) {
        val chipsCache = chipsCacheProvider() ?: return //找到这一天的所有要绘制的事件
        val eventsForThisDay = chipsCache.getEventChipsForDate(day)

        // Chips with empty bounds are skipped, as are all-day or multi-day events whose
        // isHeaderVisible is true.
        eventsForThisDay.forEach { chip ->
            if (chip.bounds.isEmpty()) return@forEach
            if (chip.originalEvent?.isHeaderVisible == true && chip.originalEvent?.isAllDayOrMultiDay == true) return@forEach

            // This may be null when no label was prepared for the key.
            val staticLayout = eventLabels[chip.key]
            //绘制这一个事件,核心要点是比原始事件多了每个事件的原始位置信息bounds
            eventChipDrawer.drawChip(chip, canvas, staticLayout)
        }
    }

    override fun draw(canvas: Canvas) {

        canvas.drawInBounds(viewState.contentBounds) {

            viewState.visibleDays.forEach { day -> drawEventsForDay(this, day) }

        }

    }


}
