/*
 * Draws a small 3x3 grid of dots as a pattern preview. Cells set true by setPattern are filled red
 * and the others are outlined in white. Dot radius, margin and gravity come from styled attributes
 * at indices 0, 1 and 2, with density-scaled defaults. onMeasure asks for room for three dots and
 * two gaps plus padding, and onDraw places the grid by the gravity flags.
 */
package com.alibaba.alimei.guesturelock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.alimei.AttrStyleables;

public class LockSmartView extends View {

    /**
     * This and the other static defaults are shared by every instance and are scaled only once per
     * process by initPaints.
     */
    private static float strokeWidth = 1f;

    private Paint activePaint;
    private Paint inactivePaint;

    private boolean[][] cellStates = new boolean[3][3];

    private int gravity;

    private int contentHeight;
    private int contentWidth;

    private static int defaultDotRadius = 4;

    private static int defaultDotMargin = 5;

    private static int extraHeight = 6;

    private float dotRadius;

    private float dotMargin;

    private static boolean scaledDensityApplied = false;

    public LockSmartView(Context context) {
        this(context, null);
    }

    public LockSmartView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LockSmartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrStyleables.styleable.LockSmartView);
        // initPaints runs first, so these defaults are already density-scaled. Values read from
        // attributes are used as given, without scaling.
        dotMargin = typedArray.getFloat(1, defaultDotMargin);
        dotRadius = typedArray.getFloat(0, defaultDotRadius);
        // The default 16 is the 0x10 centre flag.
        gravity = typedArray.getInt(2, 16);
        typedArray.recycle();
    }

    void initPaints() {
        // The flag is set even when density is 1, so the check runs only for the first view.
        if (!scaledDensityApplied) {
            float density = getContext().getResources().getDisplayMetrics().scaledDensity;
            if (density != 1.0f) {
                strokeWidth = strokeWidth * density;
                // The int casts truncate: at density 1.5 the radius goes from 4 to 6, the margin
                // from 5 to 7 (not 7.5), and extraHeight from 6 to 9.
                defaultDotRadius = (int) (defaultDotRadius * density);
                defaultDotMargin = (int) (defaultDotMargin * density);
                extraHeight = (int) (extraHeight * density);
            }
            scaledDensityApplied = true;
        }

        activePaint = new Paint();
        activePaint.setAntiAlias(true);
        activePaint.setColor(Color.RED);
        activePaint.setStrokeWidth(strokeWidth);
        activePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        inactivePaint = new Paint();
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(Color.WHITE);
        inactivePaint.setStrokeWidth(strokeWidth);
        inactivePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The array must be at least 3x3 or indexing throws. Values are copied into cellStates, so
     * later changes by the caller do not show.
     */
    public void setPattern(boolean[][] pattern) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                cellStates[row][col] = pattern[row][col];
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Content size without padding is used only by the centre gravity in onDraw.
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Three diameters plus two margins. With radius 4 and margin 5 that is 24 + 10 = 34 px
        // before padding.
        return (int) (2 * dotMargin + 6 * dotRadius) + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return (int) (2 * dotMargin + 6 * dotRadius) + extraHeight + getPaddingTop()
                        + getPaddingBottom();
    }

    /**
     * Standard spec handling: UNSPECIFIED takes the desired size, AT_MOST caps it at the spec, and
     * EXACTLY or any other mode uses the spec size.
     */
    private int measureDimension(int measureSpec, int desired) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = desired;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, desired);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int minimumWidth = getSuggestedMinimumWidth();
        final int minimumHeight = getSuggestedMinimumHeight();
        int viewWidth = measureDimension(widthMeasureSpec, minimumWidth);
        int viewHeight = measureDimension(heightMeasureSpec, minimumHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int startLeft = 0;
        int startTop = 0;

        // Gravity flags: 1 left, 4 right, 2 top, 8 bottom, 0x10 center
        if ((gravity & 1) != 0) {
            startLeft = getPaddingLeft();
        } else if ((gravity & 4) != 0) {
            // Right gravity puts the grid's right edge at the right padding.
            startLeft = (int) (getWidth() - getPaddingRight() - dotRadius * 6 - dotMargin * 2);
        }

        if ((gravity & 2) != 0) {
            startTop = getPaddingTop();
        } else if ((gravity & 8) != 0) {
            startTop = (int) (getHeight() - getPaddingBottom() - dotRadius * 6 - dotMargin * 2);
        }

        // Centre overrides any left, right, top or bottom flag. For a 100 px content width with
        // radius 4 and margin 5, startLeft is padding + 50 − 12 − 5 = padding + 33, so the 34 px
        // grid ends at padding + 67.
        if ((gravity & 0x10) != 0) {
            startLeft = (int) (getPaddingLeft() + contentWidth / 2 - dotRadius * 3 - dotMargin);
            startTop = (int) (getPaddingTop() + contentHeight / 2 - dotRadius * 3 - dotMargin);
        }
        // One step is a diameter plus one margin, which matches the 6·radius + 2·margin size used
        // in measuring.
        int stepHeight = (int) (dotRadius * 2 + dotMargin);
        int stepWidth = (int) (dotRadius * 2 + dotMargin);
        for (int i = 0; i < 3; i++) {
            int left = startLeft;
            for (int j = 0; j < 3; j++) {
                // The outer index is the row, so cellStates[i][j] is row i, column j.
                drawCell(canvas, left, startTop, cellStates[i][j]);
                left += stepWidth;
            }
            startTop += stepHeight;
        }
    }

    private void drawCell(Canvas canvas, int left, int top, boolean highlighted) {
        Paint paint = highlighted ? activePaint : inactivePaint;
        // The circle's centre is offset by one radius from the cell's top-left corner.
        canvas.drawCircle(left + dotRadius, top + dotRadius, dotRadius, paint);
    }
}
