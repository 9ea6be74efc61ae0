/*
 * Breaks one CalendarEvent into pieces that each fit a single day for the month grid. splitByDates
 * picks the case. A zero or negative span gives nothing. An end that passes isStartOfDayOn gives
 * one clipped copy. A multi-day timed or all-day event gives per-day copies. Any other event comes
 * back as is. Each piece is made with copyWithTime, and split results are sorted by start, then
 * end.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.text.format.DateUtils
import app.calendar.CalendarHolder
import app.calendar.addDays
import app.calendar.atHour
import app.calendar.days
import app.calendar.endOfHour
import app.calendar.isSameDay
import app.calendar.isStartOfDayOn
import app.calendar.plusDays
import app.calendar.toLocalCalendar
import app.calendar.toUtcCalendar

internal fun CalendarEvent.splitByDates(): List<CalendarEvent> {
    if (startTime >= endTime) {
        return emptyList()
    }
    if (endTime.isStartOfDayOn(startTime)) {
        return listOf(clip())
    } else if (isMultiDayTimed) {
        return splitEventByDates()
    } else if (isMultiDayAllDay) {
        return splitAllDayEventByDates()
    } else {
        return listOf(this)
    }
}

private fun CalendarEvent.clip() = copyWithTime(endTime = endTime.endOfHour(24))

private fun CalendarEvent.splitAllDayEventByDates(): List<CalendarEvent> {
    val entities = mutableListOf<CalendarEvent>()
    val start = startTime.toUtcCalendar()
    val end = endTime.toUtcCalendar()
    // Integer division truncates on the UTC span, so an all-day span under one full day gives 0
    // and the function returns an empty list.
    val daysIn = (end.timeInMillis - start.timeInMillis) / DateUtils.DAY_IN_MILLIS

    if (daysIn > 0) {
        // Each pass copies one UTC day back to local time and then advances start. The loop stops
        // once start reaches end's day, so a 3-day span gives 3 pieces.
        do {
            val dayEnd = start.plusDays(days(1))
            val x = copyWithTime(start.toLocalCalendar(), dayEnd.toLocalCalendar())
            entities.add(x)
            start.addDays(days(1))
        } while (!end.isSameDay(start))
    }

    return entities.sortedWith(compareBy<CalendarEvent>({ it.startTime }, { it.endTime }))
}

private fun CalendarEvent.splitEventByDates(): List<CalendarEvent> {
    val entities = mutableListOf<CalendarEvent>()

    val endOfStartDay = startTime.endOfHour(24)
    val firstX = copyWithTime(endTime = endOfStartDay)
    entities.add(firstX)

    val startOfEndDay = endTime.atHour(0)
    val lastX = copyWithTime(startTime = startOfEndDay)

    val periodOfLastDayIsNotZero = CalendarHolder.secondaryProvider.isEnabled()

    // With this setting, no part is added for the last day when the event ends exactly at its start.
    if (periodOfLastDayIsNotZero) {
        if (!isMultiDayTimed || startOfEndDay.timeInMillis != endTime.timeInMillis) {
            entities.add(lastX)
        }
    } else {
        entities.add(lastX)
    }

    // A value of 0 means first and last pieces share a start day or are adjacent days, so no
    // middle days are filled.
    val daysBetween = (lastX.startTime.timeInMillis - firstX.startTime.timeInMillis) / DateUtils.DAY_IN_MILLIS
    if (daysBetween > 0) {
        val day = endOfStartDay.atHour(0).plusDays(days(1))
        // Fills each whole day after the start day and before startOfEndDay's day, such as Tue and
        // Wed for an event from Mon to Thu.
        while (!day.isSameDay(startOfEndDay)) {
            val x = copyWithTime(day.atHour(0), day.endOfHour(24))
            entities.add(x)
            day.addDays(days(1))
        }
    }

    // Sorting is needed because the last-day piece is added before the middle days.
    return entities.sortedWith(compareBy<CalendarEvent>({ it.startTime }, { it.endTime }))
}
