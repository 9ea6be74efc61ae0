/*
 * Builds StaticLayouts for event chip titles and for arbitrary text. When viewState enables it, a
 * TextFitterCache is tried first; otherwise, or when the cache returns null, createStaticLayout
 * builds the layout directly. layoutChip computes the chip's inner width and paint, then
 * buildChipLayout picks the line limit. All-day tasks are limited to one line while the secondary
 * provider is enabled; other chips have no limit.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import app.calendar.CalendarHolder
import kotlin.math.roundToInt

class TextFitter(private val viewState: ViewState) {
    /**
     * Created once per TextFitter; it stays null when useTextFitterCache is off.
     */
    private val textFitterCache: TextFitterCache? =
        if (viewState.useTextFitterCache) TextFitterCache() else null

    private fun buildEventLayout(eventChip: EventChip2): StaticLayout {
        // Example: bounds width 120.4 rounds to 120; with padding 8 on each side the width is 104.
        // This can drop to zero or below, which createStaticLayout raises to 1.
        val width = eventChip.bounds.width().roundToInt() - viewState.eventPaddingHorizontal * 2
        return buildChipLayout(eventChip, viewState.createEventPaint(eventChip.event), width)
    }

    fun createTextLayout(
        text: CharSequence,
        textPaint: TextPaint,
        width: Int,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        spacingMultiplier: Float = 1f,
        spacingAdd: Float = 0f,
        includePad: Boolean = false,
    ): StaticLayout {
        return textFitterCache?.fitText(text, textPaint, width, alignment, spacingMultiplier, spacingAdd, includePad)
            ?: text.createStaticLayout(textPaint, width, alignment, spacingMultiplier, spacingAdd, includePad)
    }

    private fun buildChipLayout(
        eventChip: EventChip2,
        textPaint: TextPaint,
        width: Int,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        spacingMultiplier: Float = 1f,
        spacingAdd: Float = 0f,
        includePad: Boolean = false,
    ): StaticLayout {
        // Limits the title to one line; on API 23+ the fallback path cuts extra text with an end
        // ellipsis.
        return if (CalendarHolder.secondaryProvider.isEnabled && eventChip.event.isAllDay && eventChip.event.isTask) {
            textFitterCache?.fitChip(
                eventChip, textPaint, width,
                alignment, spacingMultiplier, spacingAdd, includePad, maxLines = 1
            )
                ?: eventChip.title.createStaticLayout(
                    textPaint, width, alignment, spacingMultiplier, spacingAdd, includePad, maxLines = 1
                )
        } else {
            textFitterCache?.fitChip(eventChip, textPaint, width, alignment, spacingMultiplier, spacingAdd, includePad)
                ?: eventChip.title.createStaticLayout(textPaint, width, alignment, spacingMultiplier, spacingAdd, includePad)
        }
    }

    fun layoutChip(eventChip: EventChip2): StaticLayout {
        return buildEventLayout(eventChip)
    }
}
