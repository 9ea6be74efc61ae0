/*
 * Draws a paragraph's list number, such as "3.", in red at the start of its first line, and sizes
 * the leading margin to fit that label plus the indent level from AlimeiParagraphSpan. setOrder
 * builds orderString, which both getLeadingMargin and drawLeadingMargin read, so the margin widens
 * as the number gains digits.
 */
package com.alibaba.alimei.ui.library.mail.richtext.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AlimeiNumbersSpan extends AlimeiParagraphSpan {
    private static transient IpChange $ipChange;
    private int order;
    private String orderString;

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int i, int i2, int i3, int i4, int i5, CharSequence charSequence, int i6, int i7, boolean z, Layout layout) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2074474496")) {
            ipChange.ipc$dispatch("-2074474496", new Object[]{this, canvas, paint, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4), Integer.valueOf(i5), charSequence, Integer.valueOf(i6), Integer.valueOf(i7), Boolean.valueOf(z), layout});
            return;
        }
        // Drawn only on the line where the span begins, on that line's baseline, at x + 5 * dir
        // plus the indent offset. Colour and style are restored afterwards because the same Paint
        // draws the text.
        if (((Spanned) charSequence).getSpanStart(this) == i6) {
            Style style = paint.getStyle();
            int color = paint.getColor();
            paint.setColor(Color.RED);
            paint.setStyle(Style.FILL);
            canvas.drawText(this.orderString, (float) (i + (i2 * 5) + (this.marginLeft * MARGIN)), (float) i4, paint);
            paint.setColor(color);
            paint.setStyle(style);
        }
    }

    /**
     * The 2000 passed up is only the BulletSpan gap width; the margin used for layout comes from
     * getLeadingMargin below.
     */
    public AlimeiNumbersSpan(int i) {
        super(2000);
        setOrder(i);
    }

    @Override
    public int getLeadingMargin(boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1657589085")) {
            return ((Integer) ipChange.ipc$dispatch("1657589085", new Object[]{this, Boolean.valueOf(z)})).intValue();
        }
        // Width grows by default_margin (10) per character of orderString: "3." gives 20 + 40 + 0
        // + 5 = 65 at level 0, and "12." gives 75. A null orderString, as left by the Parcel
        // constructor, counts as length 0.
        String str = this.orderString;
        int length = str != null ? str.length() : 0;
        return ((this.default_margin * length) + (40 + (this.marginLeft * MARGIN))) + 5;
    }

    public void setOrder(int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-531050745")) {
            ipChange.ipc$dispatch("-531050745", new Object[]{this, Integer.valueOf(i)});
            return;
        }
        // order keeps the raw number, and orderString is the drawn label, so 7 becomes "7.".
        this.order = i;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(i);
        stringBuilder.append(".");
        this.orderString = stringBuilder.toString();
    }

    /**
     * Does not call setOrder, so order stays 0 and orderString stays null.
     */
    public AlimeiNumbersSpan(Parcel parcel) {
        super(parcel);
    }

    public int getOrder() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1036930461")) {
            return ((Integer) ipChange.ipc$dispatch("-1036930461", new Object[]{this})).intValue();
        }
        return this.order;
    }
}
