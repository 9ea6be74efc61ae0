/*
 * Cross-fades two bitmaps. draw paints the first bitmap with opacity 255 minus the transition
 * value, then paints the second over it at the transition value, both at the origin. Raising the
 * value from 0 to 255 through setTransitionPercent therefore moves the picture from the first
 * bitmap to the second. The intrinsic size is taken from the first bitmap.
 */
package com.alibaba.alimei.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 切换动画Drawabale
 *
 *
 */

public class SwitchDrawable extends Drawable {

    private Paint mPaint;

    private Bitmap preBitmap;
    private Bitmap afterBitmap;

    /**
     * Blend level in the paint alpha range 0..255 rather than a real percentage: 0 shows only the
     * first bitmap and 255 only the second.
     */
    private int transitionPercent;

    public SwitchDrawable(Bitmap preBitmap, Bitmap afterBitmap) {
        this.preBitmap = preBitmap;
        this.afterBitmap = afterBitmap;

        BitmapShader shader = new BitmapShader(preBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        transitionPercent = 0;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(shader);
    }

    public void setTransitionPercent(int percent) {
        // Clamps to the alpha range, so 300 becomes 255 and -5 becomes 0, then requests a redraw
        // so draw uses the new blend.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 255) {
            percent = 255;
        }

        transitionPercent = percent;

        invalidateSelf();
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The two alphas always add up to 255: at 100 the first bitmap draws at 155 and the second
        // at 100 on top of it.
        mPaint.setAlpha(255 - transitionPercent);
        canvas.drawBitmap(preBitmap, 0, 0, mPaint);
        mPaint.setAlpha(transitionPercent);
        canvas.drawBitmap(afterBitmap, 0, 0, mPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        if (preBitmap != null) {
            return preBitmap.getWidth();
        } else {
            return super.getIntrinsicWidth();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        if (preBitmap != null) {
            return preBitmap.getHeight();
        } else {
            return super.getIntrinsicHeight();
        }
    }
}
