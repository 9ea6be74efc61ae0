/*
 * Indents a paragraph by its nesting level and draws a red dot of radius 5 in the margin, on its
 * first line only.
 */
package com.alibaba.alimei.widget.richedit.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

public class AlimeiBulletSpan extends AlimeiParagraphSpan {

    public AlimeiBulletSpan() {
        super(40);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // With default_margin at 10, this gives 25 plus MARGIN per nesting level, the same for
        // first and later lines.
        return default_margin + 10 + MARGIN * marginLeft + 5;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom, CharSequence text, int start,
                                  int end, boolean first, Layout layout) {
        // Drawing happens only on the line where this span starts, so a wrapped paragraph gets one
        // dot.
        if (((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        Paint.Style oriStyle = p.getStyle();
        int oriColor = p.getColor();
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.FILL);
        c.drawCircle(x + dir * 5 + MARGIN * marginLeft,
                (top + bottom) / 2.0f, 5.0f, p);
        p.setColor(oriColor);
        p.setStyle(oriStyle);
    }
}
