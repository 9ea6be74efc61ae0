/*
 * An image span that draws its drawable through the base ImageSpan unless shouldSkipDraw rejects
 * the current range.
 */
package com.alibaba.mail.base.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * ImageSpan that, on API 28 and above, skips drawing when the span starts
 * before the start of the text range being drawn.
 */
public class DeferredImageSpan extends ImageSpan {

    public DeferredImageSpan(@NonNull Drawable drawable) {
        super(drawable);
    }

    /**
     * Returns true only when the text is Spanned and this span is attached to it at an index below
     * start; for example, span at 5 with start 8 skips, while span at 5 with start 5 draws.
     */
    private boolean shouldSkipDraw(CharSequence text, int start) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        if (!(text instanceof Spanned)) {
            return false;
        }
        int spanStart = ((Spanned) text).getSpanStart(this);
        // getSpanStart returns -1 when this span is not attached to the text, so drawing proceeds.
        if (spanStart < 0) {
            return false;
        }
        if (spanStart >= start) {
            return false;
        }
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Returning here skips super.draw, so nothing is painted for this call.
        if (shouldSkipDraw(text, start)) {
            return;
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }
}
