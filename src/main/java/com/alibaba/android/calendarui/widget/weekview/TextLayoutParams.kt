/*
 * Holds every input needed to build one text layout: the text, cached paint settings, width,
 * alignment, spacing, padding and line limit.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.text.Layout

class TextLayoutParams(
    val text: CharSequence,
    val textPaintCachedParameter: TextPaintCachedParameter,
    val width: Int,
    val alignment: Layout.Alignment,
    val spacingMultiplier: Float,
    val spacingAdd: Float,
    val includePad: Boolean,
    val maxLines: Int,
)
