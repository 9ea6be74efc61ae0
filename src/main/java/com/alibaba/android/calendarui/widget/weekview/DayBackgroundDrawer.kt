/*
 * Fills the background of each visible day column, clipped to the calendar area, one rectangle per
 * date returned by viewState.dateRangeWithStartPixels(). Dates before today get the past paint and
 * dates after it the future paint, each chosen by whether the date is a weekend. Today is filled
 * with the today paint if one is set. Otherwise it is split at the current time into a past part
 * and a future part.
 */
package com.alibaba.android.calendarui.widget.weekview

import java.util.Calendar
import kotlin.math.max

internal class DayBackgroundDrawer(private val viewState: com.alibaba.android.calendarui.widget.weekview.ViewState) : com.alibaba.android.calendarui.widget.weekview.Drawer {
    override fun draw(canvas: android.graphics.Canvas) {
        CanvasUtils.drawInBounds(canvas, viewState.calendarAreaBounds()) {
            for (pair in viewState.dateRangeWithStartPixels()) {
                val calendar = pair.first
                drawDayBackground(calendar, pair.second.toFloat(), canvas)
            }
        }
    }

    private fun drawDayBackground(calendar: Calendar, horizontalOffset: Float, canvas: android.graphics.Canvas) {
        // The left edge is clamped so that a column scrolled partly past the left side never
        // starts before the calendar area's left bound.
        val dateToBeDrawnLeft = max(horizontalOffset, viewState.calendarAreaBounds().left)
        val stopAfternoon = viewState.calendarAreaBottom()

        val todayPaint = viewState.todayBackgroundPaint()
        val morningPaint = viewState.pastDayBackgroundPaint(CalendarUtils.isWeekend(calendar))
        val afternoonPaint = viewState.futureDayBackgroundPaint(CalendarUtils.isWeekend(calendar))

        // The top moves with the vertical scroll origin, so the rectangle stays aligned with the
        // hour grid; the bottom is fixed at the calendar area bottom.
        val startMorning = viewState.calendarAreaBounds().top + viewState.currentOrigin().y

        // This value is used as the right edge of every rectangle below: the column start plus one
        // day width.
        val stopMorning = horizontalOffset + viewState.dayWidth()
        if (CalendarUtils.isToday(calendar)){
            drawDayRect(dateToBeDrawnLeft, startMorning, stopMorning, todayPaint, morningPaint, afternoonPaint, stopAfternoon, canvas)
        }else if(CalendarUtils.isPast(calendar)){
            canvas.drawRect(
                dateToBeDrawnLeft,
                startMorning,
                stopMorning,
                stopAfternoon,
                morningPaint
            )
        }else{
            canvas.drawRect(
                dateToBeDrawnLeft,
                startMorning,
                stopMorning,
                stopAfternoon,
                afternoonPaint
            )
        }
    }

    /**
     * Without a today paint, today is split at the current time into a past and a future part.
     */
    private fun drawDayRect(
        dateToBeDrawnLeft: Float,
        startMorning: Float,
        stopMorning: Float,
        todayPaint: android.graphics.Paint?,
        morningPaint: android.graphics.Paint,
        afternoonPaint: android.graphics.Paint,
        stopAfternoon: Float,
        canvas: android.graphics.Canvas
    ) {
        if (todayPaint == null) {
            // The split point is the current time measured from minHour. For example, at 14:30
            // with minHour 8 and hourHeight 100, it lies (14 - 8 + 0.5) * 100 = 650 px below
            // startMorning.
            val nowCal = CalendarUtils.now()
            // 当前时间在时间轴上的偏移
            val startAfternoon = startMorning +
                    (
                            (
                                    CalendarUtils.hour(nowCal) - viewState.minHour() + CalendarUtils.minute(nowCal) / 60f
                            ) * viewState.hourHeight()
                    )

            canvas.drawRect(dateToBeDrawnLeft, startMorning, stopMorning, startAfternoon, morningPaint)
            canvas.drawRect(
                dateToBeDrawnLeft,
                startAfternoon,
                stopMorning,
                stopAfternoon,
                afternoonPaint
            )
        } else {
            canvas.drawRect(
                dateToBeDrawnLeft,
                startMorning,
                stopMorning,
                stopAfternoon,
                todayPaint
            )
        }
    }
}
