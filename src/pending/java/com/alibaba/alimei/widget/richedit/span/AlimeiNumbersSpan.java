/*
 * Indents a paragraph by its nesting level and draws its list label, such as "3.", in red on the
 * first line. The indent grows with the length of the label's text.
 */
package com.alibaba.alimei.widget.richedit.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;

public class AlimeiNumbersSpan extends AlimeiParagraphSpan {

    private int order;
    private String orderString;

    public AlimeiNumbersSpan(int order) {
        super(2000);
        setOrder(order);
    }

    /**
     * When built from a parcel, order stays 0 and orderString stays null until setOrder is called.
     */
    public AlimeiNumbersSpan(Parcel src) {
        super(src);
    }

    public void setOrder(int order) {
        StringBuilder sb = new StringBuilder();
        sb.append(order).append('.');
        this.order = order;
        orderString = sb.toString();
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // For order 12 the label "12." has 3 characters, giving 3 * 10 + 40 + 5 = 75 at level 0,
        // plus MARGIN per level. A null label counts as empty.
        return (orderString == null ? 0 : orderString.length()) * default_margin + 40 + MARGIN
                * marginLeft + 5;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom, CharSequence text, int start,
                                  int end, boolean first, Layout layout) {
        if (((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        Paint.Style oriStyle = p.getStyle();
        int oriColor = p.getColor();
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.FILL);
        c.drawText(orderString, x + dir * 5 + MARGIN * marginLeft, baseline, p);
        p.setColor(oriColor);
        p.setStyle(oriStyle);
    }
}
