/*
 * Draws a red dot in the leading margin of a paragraph's first line, and reserves room for that
 * dot plus the indent level inherited from AlimeiParagraphSpan. getLeadingMargin sets where the
 * text starts and drawLeadingMargin places the dot inside that space, and both are shifted by
 * marginLeft * MARGIN.
 */
package com.alibaba.alimei.ui.library.mail.richtext.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.Spanned;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AlimeiBulletSpan extends AlimeiParagraphSpan {
    private static transient IpChange $ipChange;

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int i, int i2, int i3, int i4, int i5, CharSequence charSequence, int i6, int i7, boolean z, Layout layout) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "593640424")) {
            ipChange.ipc$dispatch("593640424", new Object[]{this, canvas, paint, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4), Integer.valueOf(i5), charSequence, Integer.valueOf(i6), Integer.valueOf(i7), Boolean.valueOf(z), layout});
            return;
        }
        // Only the line where this span starts gets the dot, centred between the line's top and
        // bottom, 5 px from x along dir, with radius 5. The paint's style and colour are saved and
        // restored because the same Paint draws the text.
        if (((Spanned) charSequence).getSpanStart(this) == i6) {
            Style style = paint.getStyle();
            int color = paint.getColor();
            paint.setColor(Color.RED);
            paint.setStyle(Style.FILL);
            canvas.drawCircle((float) (i + (i2 * 5) + (this.marginLeft * MARGIN)), (i3 + i5) / 2.0f, 5.0f, paint);
            paint.setColor(color);
            paint.setStyle(style);
        }
    }

    public AlimeiBulletSpan() {
        super(40);
    }

    @Override
    public int getLeadingMargin(boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1649873083")) {
            return ((Integer) ipChange.ipc$dispatch("-1649873083", new Object[]{this, Boolean.valueOf(z)})).intValue();
        }
        // At level 0 this is 25 px (10 + 10 + 5), and each level adds MARGIN, so left-to-right
        // text starts past the dot centred at x + 5.
        return ((this.default_margin + 10) + (this.marginLeft * MARGIN)) + 5;
    }
}
