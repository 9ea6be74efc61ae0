/*
 * Fills a five-point polygon shaped like a tag with its point on the left edge, halfway down. The
 * corners are computed in setBounds from the bounds and the vertical paddings and are only read
 * back in draw. Padding set after setBounds takes effect only at the next setBounds call.
 */
package com.alibaba.alimei.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BeeBoxBgDrawable extends Drawable {

    private Paint mPaint = new Paint();

    /**
     * Reused on every draw and reset first, so no Path is allocated per frame.
     */
    Path mPath;

    int paddingTop;
    int paddingBottonm;
    /**
     * Corners in drawing order: left tip, top-left, top-right, bottom-right, bottom-left.
     */
    int[] x;
    int[] y;

    public BeeBoxBgDrawable(int color) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);

        mPath = new Path();

        x = new int[5];
        y = new int[5];
    }

    public void setColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    public void setPadding(int paddingTop, int paddingBottonm){
        this.paddingTop = paddingTop;
        this.paddingBottonm = paddingBottonm;
    }

    /**
     * Example with bounds (0,0,100,60) and both paddings 6: the tip is at (0,30), the top-left at
     * (0+20-2, 30-30+6) = (18,6), the top-right at (100,6), the bottom-right at (100, 30+30-6) =
     * (100,54), and the bottom-left at (18,54). The integer divisions truncate, so a height of 61
     * gives the same 30.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;

        x[0] = left;
        y[0] = height/2+top;

        x[1] = x[0] + (height/3) - paddingTop/3;
        y[1] = y[0] - (height/2) + paddingTop;

        x[2] = right;
        y[2] = y[1];

        x[3] = x[2];
        y[3] = y[0] + (height/2) - paddingBottonm;

        x[4] = x[1];
        y[4] = y[3];
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        // A filled path closes itself, so drawing no line back to the tip still yields a closed
        // shape.
        mPath.reset();
        mPath.moveTo(x[0], y[0]);
        mPath.lineTo(x[1], y[1]);
        mPath.lineTo(x[2], y[2]);
        mPath.lineTo(x[3], y[3]);
        mPath.lineTo(x[4], y[4]);
        canvas.drawPath(mPath, mPaint);
    }
}
