/*
 * Converts week view entities into drawable event entities. Each variant copies its start and end
 * calendars, resolves texts, colors and sizes against the context, and stretches short durations.
 * Styles and blocked-time insets are resolved by separate extension functions; absent style values
 * stay null, and absent insets become 0.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.content.Context
import app.calendar.CalendarHolder
import java.util.Calendar

/**
 * Calendars are copied before `adjustEndTime` mutates them, so the entity's own times stay
 * untouched.
 */
fun WeekViewEntity.toEvent(context: Context): EventEntity = when (this) {
    is WeekViewEntity.Event -> EventEntity.Event2(
        id = id,
        aggregatedId = aggregatedId,
        title = title.resolve(context = context, isTitle = true).applyTextTransforms(),
        subtitle = subtitle?.resolve(context = context, isTitle = false)?.applyTextTransforms(),
        startTime = CalendarUtils.copy(startTime),
        endTime = adjustEndTime(CalendarUtils.copy(endTime), CalendarUtils.copy(startTime)),
        originalEndTime = realEndTime,
        originalStartTime = realStartTime,
        recurringEvent = allDay,
        isDatePresent = CalendarHolder.weatherProvider.shouldShowDate(startTime.timeInMillis, endTime.timeInMillis, allDay),
        taskItem = task,
        taskFinishOrDone = taskFinishOrDone,
        style = style.toStyleSpec(context),
        eventData = eventData,
        extra = data
    )

    is WeekViewEntity.BlockedTime -> EventEntity.BlockedTimeEvent(
        id = id,
        layoutId = aggregatedId,
        title = title.resolve(context = context, isTitle = true).applyTextTransforms(),
        subtitle = subtitle?.resolve(context = context, isTitle = false)?.applyTextTransforms(),
        startTime = CalendarUtils.copy(startTime),
        endTime = adjustEndTime(CalendarUtils.copy(endTime), CalendarUtils.copy(startTime)),
        originalEndTime = realEndTime,
        originalStartTime = realStartTime,
        style = style.toStyleSpec(context),
        eventData = eventData,
        insets = insets.toInsets(context),
        extra = data
    )
}

/**
 * Each optional resource resolves only when set; null inputs stay null in the spec.
 */
fun WeekViewEntity.Style.toStyleSpec(
    context: Context
) = EventEntity.Style(
    textColor = textColor?.resolve(context = context),
    textSelectedColor = textSelectedColor?.resolve(context = context),
    indicatorColor = indicatorColor?.resolve(context = context),
    backgroundColor = backgroundColor?.resolve(context = context),
    borderColor = borderColor?.resolve(context = context),
    pattern = pattern,
    borderWidth = borderWidth?.resolve(context = context),
    cornerRadius = cornerRadius?.resolve(context = context),
    isShowBorder = isShowBorder
)

// 时长不足30分钟时，若延长后仍在同一天，则把结束时间延长到开始时间后30分钟
private fun adjustEndTime(endTime: Calendar, startTime: Calendar): Calendar {
    // Example: 10:00 to 10:10 becomes 10:00 to 10:30; 23:50 to 23:55 would stretch past midnight,
    // so `isSameDay` fails and the end stays 23:55.
    if (endTime.timeInMillis - startTime.timeInMillis < 30 * 60 * 1000) {
        val copy = CalendarUtils.duplicate(endTime)
        copy.timeInMillis = startTime.timeInMillis + 30 * 60 * 1000
        if (CalendarHolder.weatherProvider.isSameDay(copy, endTime)) {
            endTime.timeInMillis = copy.timeInMillis
        }
        // Returns the same instance it was given, mutated in place when stretched.
        return endTime
    }
    return endTime
}

/**
 * Arguments are passed by position, so their order must match the constructor of
 * `EditBlockTimeStyle`.
 */
fun WeekViewEntity.BlockedTime.Insets.toInsets(
    context: Context
) = EventEntity.BlockedTimeEvent.EditBlockTimeStyle(
    blockTimeAnchorMarginHorizontal?.resolve(context) ?: 0,
    blockTimeAnchorRadius?.resolve(context) ?: 0,
    blockTimeAnchorColor?.resolve(context) ?: 0,
    blockTimeAnchorStrokeWidth?.resolve(context) ?: 0,
    blockTimeAnchorStrokeColor?.resolve(context) ?: 0
)
