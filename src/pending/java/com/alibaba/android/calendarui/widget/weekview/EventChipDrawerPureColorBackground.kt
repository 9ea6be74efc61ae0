/*
 * Draws calendar event chips onto a Canvas as layers: a solid rounded rectangle, an optional
 * pattern, an optional dashed outline, then a title, all inside the chip bounds. Timed chips go
 * through draw, which also paints start and end anchor circles after the bounded block. All-day
 * chips go through drawAllDayEvent, which places a single-line or layout title with multi-day
 * clamping. The Paint fields are shared and reconfigured before each use, so every call overwrites
 * the settings left by the previous one.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout
import app.calendar.CalendarHolder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class EventChipDrawerPureColorBackground(private val viewState: ViewState) : EventChipDrawer {

    /**
     * Reset by applyFillPaint before every background draw, so no chip's colour carries over to
     * the next.
     */
    private val fillPaint = Paint()
    private val strokePaint = Paint()
    private val circleFillPaint = Paint().apply {
        isAntiAlias = true
    }
    private val circleStrokePaint = Paint().apply {
        isAntiAlias = true
    }
    /**
     * Handed to PatternDrawer on each patterned chip; this class never configures it itself.
     */
    private val patternPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(eventChip: EventChip2, canvas: Canvas, titleLayout: StaticLayout?) {
        canvas.drawInBounds(eventChip.bounds) {
            val event = eventChip.event
            val bounds = eventChip.bounds
            // The event's own corner radius wins; viewState.defaultCornerRadius is used only when
            // the style leaves it null.
            val corner = event.style.cornerRadius?.toFloat() ?: viewState.defaultCornerRadius

            drawEventBackground(this, event, bounds, corner)
            drawPattern(this, event, bounds)
            drawStrokeBackground(this, event, bounds, corner)
            if (titleLayout != null) {
                drawEventTitle(this, eventChip, titleLayout)
            }
        }

        // A point counts as present only when both its coordinates are non-negative; anchors are
        // drawn if either point qualifies.
        if (
            (eventChip.startPoint.x >= 0f && eventChip.startPoint.y >= 0f) ||
            (eventChip.endPoint.x >= 0f && eventChip.endPoint.y >= 0f)
        ) {
            drawCircleAnchors(canvas, eventChip)
        }
    }

    private fun drawAllDayTitle(canvas: Canvas, eventChip: EventChip2, titleLayout: StaticLayout?) {
        val bounds = eventChip.bounds
        // In right-to-left layouts the text anchor is the right edge minus padding instead of the
        // left edge plus padding.
        val left = if (viewState.isLtr) {
            bounds.left + viewState.horizontalPadding
        } else {
            bounds.right - viewState.horizontalPadding
        }

        // Multi-day chips keep the title at or right of leftBoundary plus padding. With left 20,
        // leftBoundary 100 and padding 8, the title starts at 108. Chips that start before the day
        // are also capped by a right-side limit.
        val left1 = if (eventChip.event.isMultiDay) {
            if (eventChip.isStartsBeforeDay) {
                min(
                    bounds.right - viewState.rightInset + viewState.horizontalPadding + viewState.rightMargin,
                    max(left.toFloat(), viewState.leftBoundary + viewState.horizontalPadding)
                )
            } else {
                max(left.toFloat(), viewState.leftBoundary + viewState.horizontalPadding)
            }
        } else {
            left.toFloat()
        }
        val titlePaint = createEventPaint(viewState, eventChip.event)
        // Used as a baseline offset from bounds.top. A 40px chip with 4px vertical padding puts
        // the baseline 24px below the top.
        val top = bounds.height() / 2 + viewState.verticalPadding
        // Only task chips with a layout and the flag enabled get the multi-line layout, placed at
        // the top padding. All others get a single line via drawText.
        if (CalendarHolder.secondaryProvider.isAllDayTitleEnabled && titleLayout != null && eventChip.event.isTask) {
            canvas.withTranslation(left1, bounds.top + viewState.verticalPadding) {
                drawTextLayout(titleLayout)
            }
        } else {
            canvas.drawText(
                eventChip.title,
                0,
                eventChip.title.length,
                left1,
                bounds.top + top,
                titlePaint
            )
        }
    }

    override fun drawAllDayEvent(
        eventChip: EventChip2,
        canvas: Canvas,
        titleLayout: StaticLayout?
    ) {

        canvas.drawInBounds(eventChip.bounds) {
            val event = eventChip.event
            val bounds = eventChip.bounds
            val corner = event.style.cornerRadius?.toFloat() ?: viewState.defaultCornerRadius

            drawEventBackground(this, event, bounds, corner)
            drawPattern(this, event, bounds)
            drawStrokeBackground(this, event, bounds, corner)
            drawAllDayTitle(this, eventChip, titleLayout)
        }
    }

    private fun drawEventBackground(
        canvas: Canvas,
        event: EventEntity,
        rect: RectF,
        corner: Float
    ) {
        applyFillPaint(event, fillPaint)
        canvas.drawRoundRect(rect, corner, corner, fillPaint)
    }

    private fun drawCircleAnchors(canvas: Canvas, eventChip: EventChip2) {
        // Only circle events that carry an edit style get anchors; anything else returns without
        // drawing.
        val circleEvent = eventChip.event as? EventEntity.CircleEventEntity ?: return
        val style = circleEvent.editBlockTimeStyle ?: return
        val radius = style.blockTimeAnchorRadius
        val strokeWidth = style.blockTimeAnchorStrokeWidth

        circleFillPaint.color = style.blockTimeAnchorColor
        circleStrokePaint.color = style.blockTimeAnchorStrokeColor
        circleStrokePaint.style = Paint.Style.STROKE
        circleStrokePaint.strokeWidth = strokeWidth

        val start = eventChip.startPoint
        canvas.drawCircle(start.x, start.y, radius, circleFillPaint)
        // The ring's radius is shrunk by the stroke width so it sits inside the filled disc. With
        // radius 10 and stroke 2, the ring is centred at 8 and covers 7 to 9.
        canvas.drawCircle(start.x, start.y, radius - strokeWidth, circleStrokePaint)

        val end = eventChip.endPoint
        canvas.drawCircle(end.x, end.y, radius, circleFillPaint)
        canvas.drawCircle(end.x, end.y, radius - strokeWidth, circleStrokePaint)
    }

    private fun drawEventTitle(canvas: Canvas, eventChip: EventChip2, titleLayout: StaticLayout) {
        val rect = eventChip.bounds
        val left = if (viewState.isLtr) {
            rect.left + viewState.horizontalPadding
        } else {
            rect.right - viewState.horizontalPadding
        }
        // With the header visible the title is centred vertically; otherwise it hangs from the top
        // padding.
        val top = if (eventChip.event.isHeaderVisible) {
            // max keeps the offset non-negative when the layout is taller than the chip. A 40px
            // chip with a 60px layout gets 0 rather than -10, so the title is top-aligned.
            max(0f, (rect.height() - titleLayout.height) / 2.0f)
        } else {
            viewState.verticalPadding
        }

        canvas.withTranslation(left, rect.top + top) {
            drawTextLayout(titleLayout)
        }
    }

    private fun drawPattern(canvas: Canvas, event: EventEntity, rect: RectF) {
        // Chips without a pattern skip this layer entirely.
        val pattern = event.style.pattern ?: return
        PatternDrawer.draw(canvas, pattern, rect, viewState.isLtr, patternPaint)
    }

    private fun drawStrokeBackground(
        canvas: Canvas,
        event: EventEntity,
        eventRect: RectF,
        corner: Float
    ) {

        val strokeWidth = event.style.strokeWidth
        // The outline needs a positive width and the visible flag. A null or zero width draws
        // nothing even when visible.
        if (strokeWidth != null && strokeWidth > 0 && event.style.isStrokeVisible) {
            applyStrokePaint(event, strokePaint)
            canvas.drawRoundRect(eventRect, corner, corner, strokePaint)
        }
    }

    private fun applyFillPaint(event: EventEntity, paint: Paint) {
        paint.color = event.style.fillColor ?: viewState.defaultColor
        paint.isAntiAlias = true
        // Fill style with zero stroke width, so the rounded rectangle is painted solid.
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
    }

    private fun applyStrokePaint(event: EventEntity, paint: Paint) {
        paint.color = event.style.strokeColor ?: viewState.defaultColor
        paint.isAntiAlias = true
        paint.strokeWidth = event.style.strokeWidth?.toFloat() ?: 0f
        // A dash effect of 10 on and 10 off is built on every call, so every outline is dashed.
        paint.pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        paint.style = Paint.Style.STROKE
    }
}
