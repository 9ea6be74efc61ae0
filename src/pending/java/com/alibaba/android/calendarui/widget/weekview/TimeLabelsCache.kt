/*
 * Fills a caller-owned list with time labels for the selected blocked time. Each entry pairs a
 * minute offset from the view's first hour with a text layout for that time. For any other
 * selection, or none, the list is emptied.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.text.StaticLayout

class TimeLabelsCache(
    private val viewState: ViewState,
    private val layouts: ArrayList<Pair<Int, StaticLayout>>,
    private val eventChipsCacheProvider: () -> EventChipCache?
) {
    private val startTimeMillis = -1L
    private val endTimeMillis = -1L

    /**
     * Rebuilds the list in place, start label first, then end label.
     */
    fun updateLabels() {
        val eventChip = eventChipsCacheProvider()?.selectedEventChip?.event
        if (eventChip is EventEntity.BlockedTimeEvent) {

            val startTime = eventChip.startTime
            val endTime = eventChip.endTime

            if (startTime.timeInMillis == startTimeMillis && endTime.timeInMillis == endTimeMillis) {
                return
            }

            layouts.clear()

            val startHour = CalendarUtils.hourOf(startTime)
            val startMinute = CalendarUtils.minuteOf(startTime)

            // Offset from the view's first hour: a 9:15 start with `startHour` 8 gives 75 minutes.
            val startMinuteFromViewStartHour = (startHour - viewState.startHour) * 60 + startMinute
            layouts.add(startMinuteFromViewStartHour to createStaticLayout(
                text = viewState.timeLabelFormatter.invoke(startHour, startMinute),
                maxWidth = Int.MAX_VALUE,
                textPaint = viewState.timeTextPaint
            ))

            val endHour = CalendarUtils.hourOf(endTime)
            val endMinute = CalendarUtils.minuteOf(endTime)

            // The end offset uses the same formula, so an end hour before `startHour` yields a
            // negative offset.
            val endMinuteFromViewStartHour = (endHour - viewState.startHour) * 60 + endMinute
            layouts.add(endMinuteFromViewStartHour to createStaticLayout(
                text = viewState.timeLabelFormatter.invoke(endHour, endMinute),
                maxWidth = Int.MAX_VALUE,
                textPaint = viewState.timeTextPaint
            ))

        } else {
            layouts.clear()
        }
    }
}
