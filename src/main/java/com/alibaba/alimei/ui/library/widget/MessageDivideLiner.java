/*
 * Draws one horizontal line across the view's full width at its vertical middle, in the divider
 * color.
 */
package com.alibaba.alimei.ui.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.alimei.ui.library.ColorRes2;

public class MessageDivideLiner extends View {


    private PathEffect pathEffect;
    private Paint paint;
    private Path path;

    public MessageDivideLiner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Intervals alternate on and off lengths in pixels, with a phase of 1; every off length
        // here is 0.
        pathEffect = new DashPathEffect(new float[]{5, 0, 5, 0}, 1);
        path = new Path();
        // Stroke width stays at the default 0, which Android draws as a one-pixel hairline.
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(ColorRes2.dividerColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // Integer division: a height of 5 puts the line at y = 2.
        path.moveTo(0, getHeight() / 2);
        path.lineTo(getWidth(), getHeight() / 2);
        paint.setPathEffect(pathEffect);
        canvas.drawPath(path, paint);
    }

    public MessageDivideLiner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
