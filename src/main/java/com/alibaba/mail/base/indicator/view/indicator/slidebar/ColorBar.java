package com.alibaba.mail.base.indicator.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bar of one colour along the bottom of the selected tab, as wide as the tab (width 0) or of
 * the given width, centred.
 */
public class ColorBar implements ScrollBar {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int height;
    protected int width;

    public ColorBar(Context context, int color, int height) {
        this(context, color, height, 0);
    }

    public ColorBar(Context context, int color, int height, int width) {
        paint.setColor(color);
        this.height = height;
        this.width = width;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas, float left, float itemWidth, int indicatorHeight) {
        float barWidth = width > 0 ? Math.min(width, itemWidth) : itemWidth;
        float start = left + (itemWidth - barWidth) / 2f;
        canvas.drawRect(start, indicatorHeight - height, start + barWidth, indicatorHeight, paint);
    }
}
