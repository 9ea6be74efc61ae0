/*
 * Fills its bounds with one fixed colour. The colour is kept so that setAlpha always scales from
 * it, and getOpacity reports from the paint's current alpha.
 */
package com.alibaba.cloudmail.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with one colour; the alpha set on the drawable scales the colour's own alpha.
 */
public class SolidColorDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final int color;

    public SolidColorDrawable(int color) {
        this.color = color;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The original colour is restored first, so the new alpha scales the colour's own alpha
        // and not the previous result. For a colour alpha of 128, setAlpha(128) gives 128*128/255
        // = 64 however often it is called.
        paint.setColor(color);
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        int alpha = paint.getAlpha();
        return alpha == 255 ? PixelFormat.OPAQUE : alpha == 0 ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }
}
