/*
 * Reuses StaticLayout objects while the text, paint attributes and layout settings stay the same.
 * Text-keyed layouts live in an internal map. Chip layouts are stored on the EventChip itself, in
 * its textLayout and icon fields. Both entry points go through getOrCreateLayout, which snapshots
 * the paint and compares the snapshot and settings with the saved TextLayoutParams. On any
 * difference it builds a new layout and passes it to a callback that stores it.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

class TextFitterCache() {

    /**
     * Holds one entry per distinct text and only ever writes to it. Asking for the same text at
     * alternating widths replaces the entry and rebuilds on every call.
     */
    private val cache = HashMap<CharSequence, Pair<StaticLayout, TextLayoutParams>>(64)

    fun findTextLayout(
        text: CharSequence,
        textPaint: TextPaint,
        width: Int,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        spacingMultiplier: Float = 1f,
        spacingAdd: Float = 0f,
        includePad: Boolean = false,
        maxLines: Int = Int.MAX_VALUE
    ): StaticLayout {
        val pair = cache[text]
        return getOrCreateLayout(
            layout = pair?.first,
            cachedParams = pair?.second,
            text,
            textPaint,
            width,
            alignment,
            spacingMultiplier,
            spacingAdd,
            includePad,
            { staticLayout, layoutParams -> cache[text] = Pair(staticLayout, layoutParams) },
            maxLines
        )
    }

    /**
     * The chip holds the layout in textLayout and its params in icon. A chip with neither set
     * always builds on its first call.
     */
    fun findTextLayout(
        eventChip: EventChip,
        textPaint: TextPaint,
        width: Int,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        spacingMultiplier: Float = 1f,
        spacingAdd: Float = 0f,
        includePad: Boolean = false,
        maxLines: Int = Int.MAX_VALUE
    ): StaticLayout = getOrCreateLayout(
        layout = eventChip.textLayout,
        cachedParams = eventChip.icon,
        text = eventChip.title,
        textPaint = textPaint,
        width = width,
        alignment = alignment,
        spacingMultiplier = spacingMultiplier,
        spacingAdd = spacingAdd,
        includePad = includePad,
        onLayoutCreated = { staticLayout, params -> eventChip.textLayout = staticLayout; eventChip.icon = params },
        maxLines = maxLines
    )

    private fun getOrCreateLayout(
        layout: StaticLayout?,
        cachedParams: TextLayoutParams?,
        text: CharSequence,
        textPaint: TextPaint,
        width: Int,
        alignment: Layout.Alignment,
        spacingMultiplier: Float,
        spacingAdd: Float,
        includePad: Boolean,
        onLayoutCreated: (StaticLayout, TextLayoutParams) -> Unit,
        maxLines: Int,
    ): StaticLayout {
        // The paint's flags, style, alignment, size, color and typeface are captured on every
        // call, so later changes to a shared paint are detected.
        val cachedTextPaintParam = createCachedParameter(textPaint)

        // Reuse needs both a prior layout and its params, and every setting must match. Otherwise
        // a new layout is built.
        if (layout != null && cachedParams != null
            && !isParamsChanged(cachedParams, text, cachedTextPaintParam, width, alignment, spacingMultiplier, spacingAdd, includePad, maxLines)
        ) {
            return layout
        }

        val newStaticLayout = createStaticLayout(
            text, textPaint, width, alignment, spacingMultiplier, spacingAdd, includePad, maxLines
        )

        // The callback runs only after a build. Where the result is stored depends on which entry
        // point supplied it.
        onLayoutCreated.invoke(newStaticLayout, TextLayoutParams(text, cachedTextPaintParam, width, alignment, spacingMultiplier, spacingAdd, includePad, maxLines))

        return newStaticLayout
    }

    private fun createCachedParameter(paint: TextPaint): TextPaintCachedParameter {
        val flags = paint.flags
        val style = paint.style
        val textAlign = paint.textAlign
        val textSize = paint.textSize
        val color = paint.color
        val typeface = paint.typeface
        return TextPaintCachedParameter(flags, style, textAlign, textSize, color, typeface)
    }

    /**
     * Any single difference forces a rebuild. Floats are compared exactly, so a spacing value that
     * differs only slightly still counts as changed.
     */
    private fun isParamsChanged(
        oldParams: TextLayoutParams,
        text: CharSequence,
        paintParams: TextPaintCachedParameter,
        width: Int,
        alignment: Layout.Alignment,
        spacingMultiplier: Float,
        spacingAdd: Float,
        includePad: Boolean,
        maxLines: Int,
    ): Boolean = oldParams.text != text || oldParams.width != width || oldParams.alignment != alignment ||
            oldParams.paintParams != paintParams || oldParams.spacingMultiplier != spacingMultiplier || oldParams.spacingAdd != spacingAdd || oldParams.includePad != includePad || oldParams.maxLines != maxLines


}
