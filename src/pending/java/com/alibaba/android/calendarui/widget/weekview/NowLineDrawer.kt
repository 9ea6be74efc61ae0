/*
 * Draws the current-time marker: a horizontal line over today's column, an optional dot at its end
 * and an optional time label beside the visible area. draw takes today's x from
 * viewState.todayMarkers. drawNowLine turns the current hour and minute into a y offset using
 * firstHour and hourHeight, then hands the same geometry to the dot and text helpers. Nothing is
 * drawn when showNowLine is false or no marker falls on today.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.Canvas
import kotlin.math.max
import kotlin.math.min

private class NowLineDrawer(
    private val viewState: ViewState,
) : Drawer {

    /**
     * The dot sits at the column's right end in LTR and at its left end in RTL. Its radius is
     * strokeWidth scaled by the part of the column left after clipping to contentBounds. For
     * example, a 100 px column with 40 px clipped gives 0.6 × strokeWidth.
     */
    private fun drawNowDot(canvas: Canvas, startX: Float, startY: Float) {
        val strokeWidth = viewState.nowDotPaint.strokeWidth
        val columnWidth = viewState.columnWidth

        val drawLeft = if (viewState.isRtl) max(startX, viewState.contentBounds.left) else startX
        val drawRight = if (viewState.isRtl) startX + columnWidth else min(startX + columnWidth, viewState.contentBounds.right)

        canvas.drawCircle(
            if (viewState.isRtl) drawLeft else drawRight,
            startY,
            (drawRight - drawLeft) / columnWidth * strokeWidth,
            viewState.nowDotPaint
        )
    }

    private fun drawNowLine(canvas: Canvas, startX: Float) {
        val offsetTop = viewState.contentBounds.top + viewState.timeOffset.y
        val cal = CalendarUtils.now()

        // Hours past firstHour plus the minute fraction, times hourHeight. At 14:30 with firstHour
        // 8 and hourHeight 60, the line is 6.5 × 60 = 390 px below offsetTop.
        val distanceToTop = (CalendarUtils.hour(cal) - viewState.firstHour + CalendarUtils.minute(cal) / 60f) * viewState.hourHeight
        val startY = offsetTop + distanceToTop

        // The line is clamped to start no left of contentBounds.left. It ends at the column's
        // right edge clipped to contentBounds, or at contentBounds.right when extendsRight is set.
        canvas.drawLine(max(startX, viewState.contentBounds.left), startY, if (viewState.extendsRight) viewState.contentBounds.right else min(startX + viewState.columnWidth, viewState.contentBounds.right), startY, viewState.nowLinePaint)

        if (viewState.hasNowCircle) drawNowDot(canvas, startX, startY)
        if (viewState.hasNowText) drawNowTime(canvas)
    }

    private fun drawNowTime(canvas: Canvas) {
        val offsetTop = viewState.contentBounds.top + viewState.timeOffset.y
        val cal = CalendarUtils.now()

        val distanceToTop = (CalendarUtils.hour(cal) - viewState.firstHour + CalendarUtils.minute(cal) / 60f) * viewState.hourHeight
        val startY = offsetTop + distanceToTop

        val nowString = viewState.nowTimeFormatter.invoke(CalendarUtils.hour(CalendarUtils.now()), CalendarUtils.minute(CalendarUtils.now()))
        // Built with unlimited width, so the time string stays on one line.
        val textLayout = createStaticLayout(nowString, viewState.nowTextPaint, Int.MAX_VALUE)

        // Centres the text layout vertically on the now line.
        val drawingStartY = startY - textLayout.height / 2

        val startX = if (viewState.isRtl) viewState.visibleRect.right - viewState.nowTextPadding else viewState.visibleRect.left + viewState.nowTextPadding

        canvas.withTranslation(startX, drawingStartY) {
            textLayout.draw(canvas)
        }
    }

    override fun draw(canvas: Canvas) {
        if (!viewState.showNowLine) return

        // Only the first marker whose date is today is used.
        val todayX = viewState.todayMarkers.filter { CalendarUtils.isToday(it.first) }.map { it.second.toFloat() }
        if (todayX.isEmpty()) return

        drawNowLine(canvas, todayX[0])
    }

}
