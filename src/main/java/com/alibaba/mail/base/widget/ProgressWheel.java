/*
 * Draws a ring whose bar either turns as a fixed-length arc or fills clockwise from the top by a
 * percentage, with a line of text centred inside. setProgress sets the bar and the text together,
 * while setText replaces the text until the next setProgress. The paint and size setters only
 * change a paint or field and leave the redraw to the next invalidate, whereas setProgress,
 * setText, spin, stopSpinning and resetCount redraw at once. While spinning, onDraw schedules its
 * own next frame.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download wheel: a rim, a bar that spins or shows the progress (percent), the percent as
 * text in the middle, and a thin contour around the rim.
 */
public class ProgressWheel extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Length of the turning arc, in degrees.
     */
    private int barLength = 60;
    /**
     * Percent, kept within 0..100 by setProgress.
     */
    private int progress;
    private int spinAngle;
    private boolean spinning;
    private String text = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setColor(0xFFFFFFFF);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
        rimPaint.setColor(0x66FFFFFF);
        contourPaint.setStyle(Paint.Style.STROKE);
        // A zero width means no contour, which onDraw then skips; the colour stays transparent
        // until set.
        contourPaint.setStrokeWidth(0);
        contourPaint.setColor(0x00000000);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Shows the progress in percent (0..100) as the bar and the text.
     */
    public void setProgress(int progress) {
        spinning = false;
        // Clamps first and writes the text from the clamped value, so 150 shows 100%.
        this.progress = Math.max(0, Math.min(100, progress));
        text = this.progress + "%";
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void startSpinning() {
        spin();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    /** Back to no progress and no text. */
    public void resetCount() {
        // Leaves spinning as it is, so a turning wheel keeps turning with empty text.
        progress = 0;
        text = "";
        invalidate();
    }

    public void reset() {
        resetCount();
    }

    public void resetProgress() {
        resetCount();
    }

    /** Stops the wheel when its page goes away. */
    public void release() {
        // No redraw is asked for; a frame already scheduled draws the progress arc and schedules
        // none after it.
        spinning = false;
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
    }

    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    public void setBarWidth(int width) {
        barPaint.setStrokeWidth(width);
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
    }

    public void setRimWidth(int width) {
        rimPaint.setStrokeWidth(width);
    }

    public void setContourColor(int color) {
        contourPaint.setColor(color);
    }

    public void setContourSize(float size) {
        contourPaint.setStrokeWidth(size);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the wider of the two strokes so neither is clipped at the view's edge.
        float inset = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth());
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Checked because a stroke width of 0 would still paint a one-pixel hairline.
        if (contourPaint.getStrokeWidth() > 0) {
            canvas.drawArc(bounds, 0, 360, false, contourPaint);
        }
        if (spinning) {
            // The -90 offset starts the turning arc at the top, like the progress arc.
            canvas.drawArc(bounds, spinAngle - 90, barLength, false, barPaint);
            spinAngle = (spinAngle + 8) % 360;
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else {
            // Percent to degrees: 50 gives 180, half the ring.
            canvas.drawArc(bounds, -90, progress * 3.6f, false, barPaint);
        }
        // Centres the text vertically: ascent is negative, so subtracting half of ascent plus
        // descent moves the baseline down by about half the text height.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
