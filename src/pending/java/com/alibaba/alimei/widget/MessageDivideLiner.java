/*
 * Draws one stroked horizontal line across the full width of the view at its vertical middle,
 * colored from a resource. Every constructor creates the paint, dash effect and path once, and
 * each onDraw reuses them.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.alimei.l.a.a;

/**
 * 邮件列表分隔线
 * 
 */
public class MessageDivideLiner extends View {
    private Paint mPaint;
    private PathEffect mPathEffect;
    private Path mPath;

    public MessageDivideLiner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public MessageDivideLiner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MessageDivideLiner(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Intervals alternate on and off lengths in pixels, with a phase offset of 1.
        mPathEffect = new DashPathEffect(new float[] { 5, 0, 5, 0 }, 1);
        mPath = new Path();
        mPaint = new Paint();
        // Stroke style makes the path draw as a line instead of a filled shape.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(a.d.new_message_divider_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset clears the previous frame's segment so lines do not pile up in the path.
        mPath.reset();
        // This is integer division, so a height of 5 places the line at y = 2.
        mPath.moveTo(0, getHeight() / 2);
        mPath.lineTo(getWidth(), getHeight() / 2);
        mPaint.setPathEffect(mPathEffect);
        canvas.drawPath(mPath, mPaint);
    }

}
