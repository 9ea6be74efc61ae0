/*
 * TextView that paints a rounded rectangle after its own drawing. When strokeWidth is above zero
 * this is a dashed outline in strokeColor, inset by half the stroke width. Otherwise it is a
 * filled shape in fillColor, drawn after an optional background drawable. Colours, stroke width
 * and radius come from styled attributes, and setStyle can change all but the radius later.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import app.calendar.CalendarHolder;
import app.res.DefaultResIds;
import app.res.DimenResIds;
import app.res.StyleableResIds;

public class RoundCornerTextView extends AppCompatTextView {

    private int fillColor;
    private Drawable background;
    private int strokeColor;
    private int strokeWidth;
    private int cornerRadius;

    private Paint paint = new Paint();
    private RectF rect = new RectF();


    public RoundCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        // Dash of 10 px followed by a gap of 10 px, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{10f, 10f}, 0));
    }

    /**
     * change fill, background and stroke style
     */
    public void setStyle(int fillColor,Drawable background ,int strokeColor, int strokeWidth) {
        this.fillColor = fillColor;
        this.background = background;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        // The stroke width is read from the paint when drawing, so the paint is updated here
        // before the redraw.
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public RoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResIds.RoundCorner, defStyleAttr, 0);
        fillColor = a.getColor(StyleableResIds.fillColor, CalendarHolder.getPrimaryProviderValue().getColor(DefaultResIds.fillColor));
        // Defaults are no stroke, a transparent stroke colour and the corner radius from a
        // dimension resource.
        strokeWidth = a.getDimensionPixelSize(StyleableResIds.strokeWidth, 0);
        strokeColor = a.getColor(StyleableResIds.strokeColor, Color.TRANSPARENT);
        cornerRadius = a.getDimensionPixelSize(StyleableResIds.cornerRadius, context.getResources().getDimensionPixelSize(DimenResIds.defaultCornerRadius));
        a.recycle();

        initPaint();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float left = 0f;
        float top = 0f;
        float right = getMeasuredWidth();
        float bottom = getMeasuredHeight();
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            // Insetting by half the stroke keeps the centred stroke inside the view: a 4 px stroke
            // on a 100 px wide view gives edges at 2 and 98.
            left = 0.5f * strokeWidth;
            top = 0.5f * strokeWidth;
            right = getMeasuredWidth() - 0.5f * strokeWidth;
            bottom = getMeasuredHeight() - 0.5f * strokeWidth;
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            if(background!=null){
                // The drawable is stretched to the full view bounds on each draw, before the fill
                // is painted.
                background.setBounds((int)left,(int)top,(int)right,(int)bottom);
                background.draw(canvas);
            }
        }
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}
