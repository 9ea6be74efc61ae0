/*
 * Draws a ring with a rim and either a turning quarter arc or an arc for a fraction from 0 to 1.
 * progress stays -1 until setProgress, and spin puts it back to -1, so a stopped wheel with no
 * progress shows only the rim. The spin is driven by onDraw itself, which moves the arc and asks
 * for the next frame while the view is visible.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round loading wheel: it spins while shown, or draws the progress (0..1) once one is set.
 */
public class MatProgressWheel extends View {

    private static final int BAR_COLOR = 0xFF1E88E5;
    private static final int RIM_COLOR = 0x331E88E5;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * -1 means there is no progress to show.
     */
    private float progress = -1f;
    private float spinAngle;
    private boolean spinning = true;

    public MatProgressWheel(Context context) {
        this(context, null);
    }

    public MatProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float width = 3 * getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(BAR_COLOR);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(RIM_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp by default; resolveSize lets an exact size or a smaller limit from the parent win.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Shows a fixed progress from 0 to 1; the wheel stops spinning.
     */
    public void setProgress(float progress) {
        spinning = false;
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void spin() {
        progress = -1f;
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the stroke width so the stroke, drawn centred on the circle, is not clipped: a
        // 40 dp view at density 2 is 80 px with a 6 px stroke, giving a 68 px circle starting 6 px
        // in.
        float inset = barPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, spinAngle, 90, false, barPaint);
            // 8 degrees per frame; the modulo keeps the angle within 0..359.
            spinAngle = (spinAngle + 8) % 360;
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else if (progress >= 0) {
            // Starts at the top (-90 degrees) and runs clockwise: 0.25 draws a quarter of the
            // ring.
            canvas.drawArc(bounds, -90, 360 * progress, false, barPaint);
        }
    }
}
