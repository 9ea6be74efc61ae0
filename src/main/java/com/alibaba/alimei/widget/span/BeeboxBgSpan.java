/*
 * Draws a run of text on top of a filled, left-pointing tag shape in place of the wrapped
 * drawable. The shape spans the run's measured width and one text height, and the text is then
 * drawn over it with the line's own paint.
 */
package com.alibaba.alimei.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.text.style.ImageSpan;

public class BeeboxBgSpan extends ImageSpan {

    Path mPath;
    /**
     * These vertex arrays, like mPath, are reused on every draw, so no path or array is created
     * per call.
     */
    float[] _x = new float[5];
    float[] _y = new float[5];

    private Paint mPaint = new Paint();

    public BeeboxBgSpan(ColorDrawable cd, int color) {
        super(cd);
        // 去锯齿
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);

        mPath = new Path();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        float edge = paint.measureText(text, start, end);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float diff = fm.ascent - fm.top;

        _x[0] = x;
        // Worked example with top 0, ascent minus top 2, text height 20, x 0 and width 100: the
        // points are (0,12), (10,2), (100,2), (100,22) and (10,22), so the tip sits at mid-height.
        _y[0] = top + textHeight / 2 + diff;

        _x[1] = _x[0] + textHeight / 2;
        _y[1] = _y[0] - textHeight / 2;

        _x[2] = x + edge;
        _y[2] = _y[1];

        _x[3] = _x[2];
        _y[3] = _y[2] + textHeight;

        _x[4] = _x[1];
        _y[4] = _y[1] + textHeight;

        mPath.reset();
        mPath.moveTo(_x[0], _y[0]);
        mPath.lineTo(_x[1], _y[1]);
        mPath.lineTo(_x[2], _y[2]);
        mPath.lineTo(_x[3], _y[3]);
        mPath.lineTo(_x[4], _y[4]);

        canvas.drawPath(mPath, mPaint);

        canvas.drawText(text.subSequence(start, end).toString(), x, y, paint);
    }

}
