/*
 * Draws a header arrow and a centred label, but only when the event list passed in is non-empty.
 * Both arrow drawables are loaded and tinted lazily, so that work happens on the first draw that
 * needs them. draw picks the up or down arrow from viewState.isIndicatorUp, places it just above
 * the header's bottom minus indicatorPadding, and then writes viewState.label near the header's
 * top.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import icons.IndicatorIcons
import kotlin.math.roundToInt

private class IndicatorDrawer(
    private val context: Context,
    private val viewState: ViewState,
    private val eventsLabels: List<EventChip>,
) : Drawer {

    /**
     * Loaded on first access. When indicatorColor is anything other than -1, SRC_ATOP tints the
     * icon's opaque pixels with that color and keeps its alpha. A missing resource throws.
     */
    private val upArrow: Drawable by lazy {
        ContextCompat.getDrawable(context, IndicatorIcons.upArrow)?.also { drawable ->
            if (viewState.indicatorColor != -1) {
                drawable.colorFilter = PorterDuffColorFilter(
                    viewState.indicatorColor, PorterDuff.Mode.SRC_ATOP
                )
            }
        } ?: error("Required value was null.")
    }

    private val downArrow: Drawable by lazy {
        ContextCompat.getDrawable(context, IndicatorIcons.downArrow)?.also { drawable ->
            if (viewState.indicatorColor != -1) {
                drawable.colorFilter = PorterDuffColorFilter(
                    viewState.indicatorColor, PorterDuff.Mode.SRC_ATOP
                )
            }
        } ?: error("Required value was null.")
    }

    /**
     * Builds a square of side arrowSize whose bottom edge is at bottom, centred on centerX. For
     * example, arrowSize 24, centerX 200 and bottom 100 give left 188, top 76 and right 212.
     */
    private fun drawIndicator(canvas: Canvas, centerX: Int, bottom: Int) {
        val height = viewState.arrowSize
        val top = bottom - height
        val left = centerX - height / 2
        val right = left + height

        when (viewState.isIndicatorUp) {
            true -> {
                upArrow.setBounds(left, top, right, bottom)
                upArrow.draw(canvas)
            }
            false -> {
                downArrow.setBounds(left, top, right, bottom)
                downArrow.draw(canvas)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        if (!hasEvents()) return

        // Only the visible width is used, so centerX is measured from x = 0, not from
        // visibleRect.left.
        val viewWidth = viewState.visibleRect.run { right - left }
        val centerX = viewWidth / 2f

        if (viewState.hasIndicator) {
            val bottomY = (viewState.headerBounds.bottom - viewState.indicatorPadding).roundToInt()
            drawIndicator(canvas, centerX.toInt(), bottomY)
        }

        // The y value is the header top plus padding and labelOffset, plus half of textPaint's
        // size.
        canvas.drawText(
            viewState.label,
            centerX,
            viewState.headerBounds.top + viewState.indicatorPadding
                    + viewState.labelOffset + viewState.textPaint.textSize / 2f,
            viewState.labelPaint
        )
    }

    private fun hasEvents(): Boolean = eventsLabels.isNotEmpty()

}
