/*
 * Draws the header above the day columns, clipped to the header bounds. For each date and start
 * pixel from the date cache it draws a holiday tag, the weekday name, the day number with an
 * optional circle and weather icon, a lunar label and an event dot. The vertical positions are
 * chained: the weekday label sits at headerPadding, getDateY() is below it, getLunarLabelY() is
 * below the date circle, and the dot is below the lunar label. Weather icons also record their
 * bounds as EventChip entries in viewState.eventChips(), and that list is cleared whenever the
 * weather provider is disabled.
 */
package com.alibaba.android.calendarui.widget.weekview

import java.util.Calendar
import kotlin.math.roundToInt
import app.calendar.CalendarHolder
import app.calendar.Callback2
import app.util3.DisplayUtils

/**
 * Draw date and week day labels onto this week view.
 */
internal class DateLabelsDrawer(
    private val viewState: com.alibaba.android.calendarui.widget.weekview.ViewState,
    private val headerDataCenter: com.alibaba.android.calendarui.widget.weekview.WeekViewDateCache,
    private val weekdayLabelLayouts: android.util.SparseArray<android.text.StaticLayout>,
    private val lunarLabelLayouts: android.util.SparseArray<android.text.StaticLayout>,
    private val eventChipsCacheProvider: () -> com.alibaba.android.calendarui.widget.weekview.EventChipCache?
) : com.alibaba.android.calendarui.widget.weekview.Drawer {
    override fun draw(canvas: android.graphics.Canvas) {
        CanvasUtils.drawInBounds(canvas, viewState.headerBounds()) {
            for (pair in headerDataCenter.dateLabelPositions()) {
                val calendar = pair.first
                // Every label is drawn centred on this x, which is the column's start pixel plus
                // half a day width.
                val x = getCenterX(calendar, pair.second.toFloat())
                drawHolidayLabel(this, calendar, x)
                drawWeekdayLabel(this, calendar, x)
                drawDayLabel(this, calendar, x)
                drawLunarLabel(this, calendar, x)
                drawEventDot(this, calendar, x)
            }
        }
    }

    /**
     * For example, with headerPadding 16 and weekdayTextHeight 20, this gives 16 + 20 + 8 = 44.
     */
    private fun getDateY(): Float {
        return getWeekdayLabelHeight() + viewState.weekdayTextHeight() + viewState.headerPadding() / 2
    }

    private fun getWeekdayLabelHeight(): Float {
        return viewState.headerPadding()
    }

    private fun drawWeekdayLabel(canvas: android.graphics.Canvas, calendar: Calendar, x: Float) {
        // Weekday layouts are cached per day of week, so every date falling on the same weekday
        // reuses one layout.
        val staticLayout = weekdayLabelLayouts[CalendarUtils.dayOfWeek(calendar)]
        val y = getWeekdayLabelHeight()
        CanvasUtils.withTranslation(canvas, x, y) {
            CanvasUtils.drawLayout(
                this,
                staticLayout
            )
        }
    }

    private fun drawDayLabel(canvas: android.graphics.Canvas, calendar: Calendar, x: Float) {
        val radius = viewState.dateCircleRadius().toFloat()
        val dateY = getDateY() + radius + viewState.headerPadding() / 4
        // Exact millisecond equality: a calendar on the selected day but at a different time of
        // day does not count as selected.
        val isSameDay = headerDataCenter.selectedDate().timeInMillis == calendar.timeInMillis
        // True when the date falls in [selected, selected + numberOfVisibleDays days). The product
        // is computed as Long because, for example, 35 days is 3,024,000,000 ms, which exceeds
        // Int's maximum of 2,147,483,647.
        val isInHoverMonth =
            calendar.timeInMillis - headerDataCenter.selectedDate().timeInMillis >= 0 && calendar.timeInMillis - headerDataCenter.selectedDate().timeInMillis < viewState.numberOfVisibleDays().toLong() * 24 * 60 * 60 * 1000

        // The branches are checked in order, so the first match wins: a highlighted selected day
        // first, then today within the range in month mode, then any today, then a plain selected
        // day.
        val circlePaint: android.graphics.Paint? = if (viewState.isSelectedDayHighlighted() && isSameDay && viewState.showSelectedDayCircle()) {
            // Selected day circle takes precedence when configured so
            viewState.selectedDayCirclePaint()
        } else if (viewState.isMonthMode() && com.alibaba.android.calendarui.widget.weekview.CalendarUtils.isToday(calendar) && viewState.showTodayCircle() && isInHoverMonth) {
            // Today inside the visible range in month mode
            viewState.todayInRangeCirclePaint()
        } else if (com.alibaba.android.calendarui.widget.weekview.CalendarUtils.isToday(calendar) && viewState.showTodayCircle()) {
            // Today
            viewState.todayCirclePaint()
        } else if (isSameDay && viewState.showSelectedDayCircle()) {
            // Selected day
            viewState.selectedDayCirclePaint()
        } else {
            null
        }
        if (circlePaint != null) {
            canvas.drawCircle(x, dateY, radius, circlePaint)
        }

        // The today text replaces the number only if all four conditions hold; a blank todayText
        // falls back to the day of month.
        val text = if (com.alibaba.android.calendarui.widget.weekview.CalendarUtils.isToday(calendar) && viewState.showTodayText() && viewState.todayText().isNotBlank() && DisplayUtils.isTodayTextEnabled()) {
            viewState.todayText()
        } else {
            com.alibaba.android.calendarui.widget.weekview.CalendarUtils.dayOfMonth(calendar).toString()
        }
        // Today's text paint is chosen before the selected-day paint, so a selected today still
        // uses a today paint.
        val p: android.graphics.Paint = if (viewState.isMonthMode() && com.alibaba.android.calendarui.widget.weekview.CalendarUtils.isToday(calendar) && isInHoverMonth) {
            // Today inside the visible range in month mode
            viewState.todayInRangeTextPaint()
        } else if (com.alibaba.android.calendarui.widget.weekview.CalendarUtils.isToday(calendar)) {
            viewState.todayTextPaint()
        } else if (viewState.isSelectedDayHighlighted() && isSameDay) {
            viewState.selectedDayTextPaint()
        } else if (isSameDay) {
            viewState.selectedDayTextPaint()
        } else {
            viewState.dateTextPaint()
        }
        // Draw day number.
        (dateY + ((TextMeasure.textHeight(p) / 2.0f).roundToInt() - p.descent().roundToInt())).let {
            // The baseline is dateY plus half the text height minus the descent, each rounded,
            // which centres the digits on the circle centre. For example, height 30 and descent 7
            // give dateY + 8.
            canvas.drawText(text, x, it, p)
        }

        // Draw weather icon next to the day number.
        val left = x + viewState.weatherIconOffset()
        drawEventChip(canvas, calendar, left)
    }

    /**
     * Draw a dot on the bottom of a day label to indicate the existence of events of that day.
     */
    private fun drawEventDot(canvas: android.graphics.Canvas, calendar: Calendar, x: Float) {
        // The lookup uses a one-date list; if the provider returns no cache, events is null and no
        // dot is drawn.
        val events = eventChipsCacheProvider.invoke()?.getEventChipsForDateRange(
            listOf(calendar)
        )
        if (events.isNullOrEmpty()) return

        // The dot is centred on x. For example, size 6 at x 100.4 gives left 97 and right 103,
        // because right is computed from the already rounded left.
        val left = (x - viewState.eventDotSize() / 2).roundToInt()
        val top = getEventDotY().roundToInt()
        val right = (left + viewState.eventDotSize()).roundToInt()
        val bottom = (top + viewState.eventDotSize()).roundToInt()
        // A new oval drawable is built for each dot, and only the color is taken from
        // eventDotPaint.
        val shapeDrawable = android.graphics.drawable.ShapeDrawable(android.graphics.drawable.shapes.OvalShape())
        shapeDrawable.paint.color = viewState.eventDotPaint().color
        shapeDrawable.setBounds(left, top, right, bottom)
        shapeDrawable.draw(canvas)
    }

    /**
     * Get vertical position of the day dot to draw below the day label.
     */
    private fun getEventDotY(): Float = run {
        // The dot sits below the lunar label position plus its margin, and also below the lunar
        // label height when lunar labels are enabled.
        var y = getLunarLabelY()
        y += viewState.eventDotMarginTop()
        // 如果有显示农历
        if (CalendarHolder.dayDecorator.isEnabled()) {
            // 加上农历Label的位置
            y += viewState.lunarLabelHeight()
        }
        return@run y
    }

    private fun drawLunarLabel(canvas: android.graphics.Canvas, calendar: Calendar, x: Float) {
        // With the day decorator disabled, no lunar label is drawn; getEventDotY then also leaves
        // out the label height.
        if (!CalendarHolder.dayDecorator.isEnabled()) return

        // Month mode draws per-date text straight onto the canvas. The other mode reuses the
        // per-weekday cached layout.
        if (viewState.isMonthMode()){
            val isSameDay = headerDataCenter.selectedDate().timeInMillis == calendar.timeInMillis
            // This is the same window as isInHoverMonth in drawDayLabel, written as the negation
            // of being outside it.
            val isInHoverMonth =
                !(calendar.timeInMillis - headerDataCenter.selectedDate().timeInMillis < 0 || calendar.timeInMillis - headerDataCenter.selectedDate().timeInMillis >= viewState.numberOfVisibleDays()
                    .toLong() * 24 * 60 * 60 * 1000)

            val text = CalendarHolder.dayDecorator.getLabel(calendar)
            // Today within the range, and a selected day when plainSelectedLunarLabel is set, keep
            // the plain paint. Otherwise today or the selected day gets the highlighted paint.
            val p: android.text.TextPaint = if (com.alibaba.android.calendarui.widget.weekview.CalendarUtils.isToday(calendar) && isInHoverMonth) {
                viewState.lunarTextPaint()
            } else if (viewState.plainSelectedLunarLabel() && isSameDay) {
                viewState.lunarTextPaint()
            } else if (com.alibaba.android.calendarui.widget.weekview.CalendarUtils.isToday(calendar) || isSameDay) {
                viewState.highlightedLunarTextPaint()
            } else {
                viewState.lunarTextPaint()
            }
            val radius = viewState.dateCircleRadius()
            // lunar label below the date
            val y = getLunarLabelY() + radius - DisplayUtils.dpToPx(CalendarHolder.application, 2f)
            canvas.drawText(text, x, y, p)
        } else {
            val staticLayout = lunarLabelLayouts[CalendarUtils.dayOfWeek(calendar)]
            val y = getLunarLabelY()
            CanvasUtils.withTranslation(canvas, x, y) {
                CanvasUtils.drawLayout(
                    this,
                    staticLayout
                )
            }
        }
    }

    private fun drawEventChip(canvas: android.graphics.Canvas, calendar: Calendar, left: Float) {
        // The icon box is anchored at the date row's top, getDateY(), and sized by the weather
        // icon width and height.
        val chipRect = android.graphics.RectF(
            left, getDateY(), left + viewState.weatherIconWidth(), getDateY() + viewState.weatherIconHeight()
        )
        // Weather is looked up by the start-of-day millis, so any time within a date maps to the
        // same key.
        val time = CalendarUtils.atStartOfDay(calendar).timeInMillis
        // Disabling weather clears the chips for every date, not only this one.
        if (!CalendarHolder.weatherProvider.isEnabled()) {
            // 无天气数据显示
            viewState.eventChips().clear()
            return
        }

        if (!CalendarHolder.weatherProvider.hasWeather(time)) {
            // 该日期无天气数据
            return
        }

        // 该日期有天气数据
        viewState.eventChips().firstOrNull { it.calendar == calendar }?.apply {
            this.bounds = chipRect
        } ?: run {
            viewState.eventChips().add(EventChip(calendar, chipRect))
        }

        // The icon is drawn onto this method's canvas only when onResult delivers at least one
        // drawable; any extra drawables are ignored.
        CalendarHolder.weatherProvider.loadIcon(time, object : Callback2<android.graphics.drawable.Drawable> {
            override fun onResult(vararg params: android.graphics.drawable.Drawable) {
                // Draw the weather icon into the chip bounds.
                params.firstOrNull()?.let { icon ->
                    icon.setBounds(
                        chipRect.left.roundToInt(),
                        chipRect.top.roundToInt(),
                        chipRect.right.roundToInt(),
                        chipRect.bottom.roundToInt()
                    )
                    icon.draw(canvas)
                }
            }
        })
    }

    /**
     * Get vertical position of the lunar label to draw below the weekday label and date label.
     */
    private fun getLunarLabelY(): Float = getDateY() + viewState.dateCircleRadius() * 2 + viewState.lunarLabelMarginTop()
    private fun getCenterX(calendar: Calendar?, originalX: Float): Float {
        return originalX + headerDataCenter.dayWidth() / 2
    }

    private fun drawHolidayLabel(canvas: android.graphics.Canvas, calendar: Calendar, x: Float) {
        // Only WORK and REST produce text; any other mode yields an empty string and the method
        // returns before drawing anything.
        val holidayMode =
            CalendarHolder.holidayDecorator.getHolidayMode(calendar)
        val holidayText = getHolidayText(holidayMode)
        if (android.text.TextUtils.isEmpty(holidayText)) return
        // Any mode other than WORK gets the rest-day paint; only REST reaches this point with
        // text.
        val holidayStyle = when (holidayMode) {
            com.alibaba.android.calendarui.widget.base.HolidayModeEnum.WORK -> viewState.workdayLabelPaint()
            else -> viewState.restdayLabelPaint()
        }

        val staticLayout = weekdayLabelLayouts[CalendarUtils.dayOfWeek(calendar)]
        val textPaint = viewState.weekdayLabelTextPaint()
        // This is the width of the weekday label's text as measured with the weekday paint; it is
        // null when the cached layout has no text.
        val holidayTextWidth =
            textPaint.let { paint ->
                staticLayout.text?.toString()?.let { label ->
                    TextMeasure.textBounds(paint, label).width() * 1f
                }
            }
        val region = android.graphics.RectF()
        // The tag ends at the left edge of the centred weekday text. For example, x 250 and text
        // width 24 give right 238; a holidayLabelWidth of 20 then gives left 218.
        region.right = if (holidayTextWidth != null) {
            x - holidayTextWidth / 2f
        } else {
            x
        }
        region.top = getDateY()
        region.left = region.right - viewState.holidayLabelWidth()
        region.bottom = region.top + viewState.holidayLabelHeight()
        // The baseline centres the font's bottom-to-top height on the region centre, then raises
        // it by a quarter of holidayLabelHeight.
        canvas.drawText(
            holidayText,
            region.centerX(),
            region.centerY() + (holidayStyle.fontMetrics.let { it.bottom - it.top } / 2 - holidayStyle.fontMetrics.bottom) - viewState.holidayLabelHeight() / 4,
            holidayStyle
        )
    }

    private fun getHolidayText(holidayMode: com.alibaba.android.calendarui.widget.base.HolidayModeEnum): String {
        return when (holidayMode) {
            com.alibaba.android.calendarui.widget.base.HolidayModeEnum.WORK -> viewState.workdayLabelText()
            com.alibaba.android.calendarui.widget.base.HolidayModeEnum.REST -> viewState.restdayLabelText()
            else -> ""
        }
    }
}
