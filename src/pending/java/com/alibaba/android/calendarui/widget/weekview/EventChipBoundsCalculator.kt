/*
 * Turns a chip's start minute, duration and column ratios into a pixel rectangle. It maps minutes
 * to y through the view state's hour height and offsets, picks a width by event type, and trims
 * interior edges by half the event spacing.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.RectF

class EventChipBoundsCalculator(
    private val viewState: ViewState
) {
    /**
     * Converts a minute to a fraction of the day, then scales by full-day height, e.g. 90 of 1440
     * minutes at 60px per hour over 24 hours gives 90px before offsets.
     */
    private fun minuteToY(minute: Int): Float {
        val hour = minute.toFloat() / viewState.minutesPerDay
        return viewState.hourHeight * viewState.hoursPerDay * hour + viewState.headerOffset.y + viewState.drawableArea.top
    }

    fun calculateBounds(
        eventChip: EventChip2,
        columnLeft: Float
    ): RectF {
        val event = eventChip.event
        val columnWidth = when (event) { // 用于宽度计算
            is EventEntity.Event2 -> viewState.eventWidth
            is EventEntity.BlockedTimeEvent -> viewState.blockedTimeWidth
        }
        // Single-day views and chips built from blocked time start flush at the column edge.
        val insetLeft = if (viewState.isSingleDayView || eventChip.originalEvent is EventEntity.BlockedTimeEvent) 0 else viewState.eventMargin

        val top = minuteToY(eventChip.startMinute)
        val bottom = minuteToY(eventChip.startMinute + event.durationMinutes).let {
            // The bottom inset leaves a gap under normal events, except when the event reaches the
            // bottom of the drawable area.
            if (event is EventEntity.Event2 && it != viewState.drawableArea.bottom) {
                it - viewState.eventBottomInset
            } else it
        }

        val left = columnLeft + insetLeft + columnWidth * eventChip.leftRatio
        val right = left + columnWidth * eventChip.widthRatio
        // Spacing is halved only on edges shared with a neighbour: with columnLeft 100, inset 4,
        // width 200 and ratios 0.5/0.5, left 204 gets the half gap, while right 304 equals the
        // column end and keeps it.
        val newLeft = left.let {
            if (it > columnLeft + insetLeft) it + viewState.eventSpacing / 2 else it
        }
        val newRight = right.let {
            if (it < (columnLeft + insetLeft + columnWidth)) it - viewState.eventSpacing / 2 else it
        }

        // Padding is removed twice over only from a chip that reaches the column's right end.
        return RectF(
            newLeft, top, if (viewState.hasEventPadding && newRight == (columnLeft + insetLeft + columnWidth)) newRight - viewState.eventPadding * 2 else newRight, bottom
        )
    }
}
