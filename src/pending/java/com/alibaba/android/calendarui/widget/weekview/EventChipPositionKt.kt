package com.alibaba.android.calendarui.widget.weekview

/**
 * Sets the chip's start minute, counted from the first hour shown by the view.
 * Chips whose event is shown in the header are left unchanged.
 *
 * @param eventChip The EventChip2 to modify.
 * @param viewState The ViewState providing the first shown hour.
 */
fun applyTimeOffset(eventChip: EventChip2, viewState: ViewState) {
    val event = eventChip.event
    val headerVisible = event.isHeaderVisible
    if (headerVisible) {
        return
    }

    val startTime = event.startTime
    val hour = CalendarUtils.hour(startTime) - viewState.minHour
    val minute = CalendarUtils.minute(startTime)

    // Minutes from the top of the grid, e.g. a 9:30 start with minHour 8 gives 1 * 60 + 30 = 90.
    val startMinute = (hour * 60) + minute
    eventChip.startMinute = startMinute
}
