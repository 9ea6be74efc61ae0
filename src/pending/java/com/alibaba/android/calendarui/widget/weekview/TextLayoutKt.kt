/*
 * Helpers that build and measure text layouts for the week view. createEventPaint derives a
 * per-event paint from the view's shared paints. createStaticLayout builds the layout, using the
 * builder API on Android M and later and the legacy constructor on older versions. The remaining
 * helpers apply a typeface span, convert spannable types and run the global text transforms.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.TypefaceSpan

fun StaticLayout.measureMaxLineWidth(): Float {
    // Takes the widest line across all lines; when no maximum is produced the result falls back to
    // 0.
    val maxWidth = (0 until lineCount).map { getLineWidth(it) }.maxOrNullCompat()
    return maxWidth ?: 0F
}

fun ViewState.createEventPaint(event: EventEntity): TextPaint {
    // Copies the shared header or body paint so that setting the alignment and color never changes
    // the view's own paints.
    val paint = TextPaint(if (event.isHeaderVisible) headerEventTextPaint else eventTextPaint)
    paint.textAlign = if (isLtr) Paint.Align.LEFT else Paint.Align.RIGHT
    event.style.color?.let { paint.color = it }
    return paint
}

fun CharSequence.applySansSerifMedium(): SpannableString {
    val spannableString = SpannableString(this)
    // The span covers the whole string.
    spannableString.setSpan(TypefaceSpan("sans-serif-medium"), 0, spannableString.length, 0)
    return spannableString
}

fun CharSequence.createStaticLayout(
    textPaint: TextPaint,
    width: Int,
    alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
    spacingMultiplier: Float = 1f,
    spacingExtra: Float = 0f,
    includePad: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
): StaticLayout {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Width is forced to at least 1 so that a chip with too much padding still gets a layout.
        // Note that setLineSpacing takes the extra spacing before the multiplier.
        StaticLayout.Builder.obtain(this, 0, length, textPaint, width.coerceAtLeast(1))
            .setAlignment(alignment)
            .setLineSpacing(spacingExtra, spacingMultiplier)
            .setIncludePad(includePad)
            .setEllipsize(TextUtils.TruncateAt.END)
            .setMaxLines(maxLines)
            .build().apply { return this }
    } else {
        // This constructor takes no ellipsize or maxLines, so on versions before M those two
        // settings have no effect.
        StaticLayout(
            this,
            textPaint,
            width.coerceAtLeast(1),
            alignment,
            spacingMultiplier,
            spacingExtra,
            includePad,
        )
    }
}

fun SpannableStringBuilder.toSpannableString(): SpannableString =
    SpannableString.valueOf(this)


/**
 * Delegates to TextTransforms.
 */
fun CharSequence.applyTextTransforms(): CharSequence {
    return TextTransforms.applyTransforms(this)
}
