/*
 * Pairs a shown event with its source event; rowIndex sits in the body, so equals and hashCode
 * ignore it.
 */
package com.alibaba.android.calendarui.widget.monthview

data class MonthEventChip(
    val event: CalendarEvent,
    val originalEvent: CalendarEvent
) {
    private var rowIndex: Int = 0

    fun setRowIndex(newValue: Int) {
        this.rowIndex = newValue
    }
}
