/*
 * Draws a drawable in place of a span's characters and centers it vertically on the text line.
 * getSize stretches the line's font metrics around the drawable's height and returns its width.
 * draw then moves the canvas so the drawable sits between the ascent and the descent around the
 * baseline. With no drawable, getSize reports zero width and draw defers to DeferredImageSpan.
 */
package com.alibaba.mail.base.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import org.jetbrains.annotations.NotNull;

public class DrawableReplacementSpan extends DeferredImageSpan {
    /**
     * When AndroidInstantRuntime.support accepts this hook for a method's key, the method forwards
     * its arguments to ipc$dispatch and returns that result instead of running its own body.
     */
    private static transient /* synthetic */ IpChange $ipChange;

    public DrawableReplacementSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NotNull Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, @NotNull Paint paint) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1381605563")) {
            ipChange.ipc$dispatch("1381605563", new Object[]{this, canvas, charSequence, Integer.valueOf(start), Integer.valueOf(end), Float.valueOf(x), Integer.valueOf(top), Integer.valueOf(y), Integer.valueOf(bottom), paint});
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.draw(canvas, charSequence, start, end, x, top, y, bottom, paint);
            return;
        }
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        if (fm != null) {
            // The drawable's centre goes to the integer midpoint of baseline+ascent and
            // baseline+descent. For example, y=100, ascent=-40 and descent=10 give
            // (10+200-40)/2=85, and bounds.bottom=30 shifts it up 15 to 70. Without font metrics
            // the canvas is not translated.
            canvas.translate(x, (float) ((((fm.descent + y) + y) + fm.ascent) / 2) - ((float) (drawable.getBounds().bottom / 2)));
        }
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NotNull Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1147027309")) {
            return ((Integer) ipChange.ipc$dispatch("1147027309", new Object[]{this, paint, charSequence, Integer.valueOf(start), Integer.valueOf(end), fm})).intValue();
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        Rect rect = drawable.getBounds();
        Paint.FontMetricsInt paFm = paint.getFontMetricsInt();
        if (!(fm == null || paFm == null)) {
            int paFmAll = paFm.bottom - paFm.top;
            // Half the drawable height plus a quarter of the font height goes above the baseline,
            // and half minus a quarter goes below. The line is therefore as tall as the drawable
            // and raised: height 40 with font bottom-top 48 gives descent 8 and ascent -32.
            int rectSideLength = (rect.bottom - rect.top) / 2;
            int quarterFontHeight = paFmAll / 4;
            int rectBoundBottom = rectSideLength - quarterFontHeight;
            fm.bottom = rectBoundBottom;
            fm.descent = rectBoundBottom;
            int i = rectSideLength + quarterFontHeight;
            fm.ascent = -i;
            fm.top = -i;
        }
        // The right edge of the bounds is the advance width.
        return rect.right;
    }
}
