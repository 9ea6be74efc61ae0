/*
 * Base class for list paragraph spans. It holds a nesting level that scales the on-screen indent
 * by MARGIN and converts to and from an HTML margin in steps of MARGIN_HTML.
 */
package com.alibaba.alimei.widget.richedit.span;

import android.os.Parcel;
import android.text.style.BulletSpan;

import com.alibaba.alimei.base.utils.DimensionUtils;
import com.alibaba.alimei.sdk.AlimeiSdk;

public class AlimeiParagraphSpan extends BulletSpan {
    public static final int MARGIN = DimensionUtils.dip2px(AlimeiSdk.getContext(), 40);
    public static final int MARGIN_HTML = 40;
    protected int default_margin = 10;
    protected int marginLeft = 0;

    public void addMargin() {
        marginLeft++;
    }

    public void decreaseMargin() {
        marginLeft--;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMargin(float margin) {
        // The cast applies before the division, so 130.5 gives 130 / 40 = 3, and one step is then
        // dropped for level 2. Any value below 80 gives level 0.
        marginLeft = (int) margin / MARGIN_HTML;
        marginLeft = Math.max(0, marginLeft - 1);
    }

    public int getHtmlMargin() {
        if (marginLeft == 0)
            return marginLeft * MARGIN_HTML;
        return (marginLeft + 1) * MARGIN_HTML;
    }

    public AlimeiParagraphSpan() {
        super();
    }

    public AlimeiParagraphSpan(int gapWidth) {
        super(gapWidth);
    }

    public AlimeiParagraphSpan(int gapWidth, int color) {
        super(gapWidth, color);
    }

    public AlimeiParagraphSpan(Parcel src) {
        super(src);
    }

}
