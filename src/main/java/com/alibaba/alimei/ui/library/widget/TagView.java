/*
 * Draws a row of three small squares: one filled square for each of the first three colors in the
 * list, then hollow outlined squares for the unused slots. setColors stores the list and
 * invalidates, and onDraw does all the work, drawing nothing while the list is null or empty.
 */
package com.alibaba.alimei.ui.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.alimei.ui.library.ColorRes2;

import java.util.List;

public class TagView extends View {

    private Paint paint;
    private List<Integer> colors;

    public TagView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors != null && !colors.isEmpty()) {
            int width = getWidth();
            int height = getHeight();
            // Each square's side is a quarter of the width, and squares are one density-scaled
            // pixel apart. For width 40 and density 2, the squares start at x 0, 12 and 24,
            // centred vertically on height / 2.
            int rectWidth = width >> 2;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int dimenSpace = (int) dm.density;
            int top = (height >> 1) - (rectWidth >> 1);
            int left = 0;
            int nColorSize = colors.size();
            int colorSize = nColorSize;
            if (colorSize > 3) {
                colorSize = 3;
            }
            paint.setStyle(Paint.Style.FILL);

            for (int i = 0; i < colorSize; i++) {
                paint.setColor(colors.get(i));
                int right = left + rectWidth;
                int bottom = top + rectWidth;
                canvas.drawRect(left, top, right, bottom, paint);
                left = right + dimenSpace;
            }

            // Serves as the inset of the hollow squares' hole rather than as a stroke, since the
            // paint still fills; with a side of 10 the ring is 2 pixels wide.
            int strokeWidth = rectWidth >> 2;
            paint.setColor(getResources().getColor(ColorRes2.tagEmptyColor));
            paint.setStrokeWidth(strokeWidth);

            // Remaining slots are drawn as hollow squares
            for (int i = nColorSize; i < 3; i++) {
                // With one color, slots 1 and 2 are hollow; with three or more colors this loop
                // does not run. The separate layer confines the CLEAR pass to the square just
                // drawn instead of erasing what lies beneath the view.
                int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
                paint.setColor(getResources().getColor(ColorRes2.tagEmptyColor));
                int right = left + rectWidth;
                int bottom = top + rectWidth;
                canvas.drawRect(left, top, right, bottom, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setColor(0xFF66AAFF);
                canvas.drawRect(left + strokeWidth, top + strokeWidth, right - strokeWidth, bottom - strokeWidth, paint);

                // The transfer mode is reset before the layer is restored, so the next square and
                // the next draw fill normally.
                paint.setXfermode(null);
                canvas.restoreToCount(layer);
                left = right + dimenSpace;
            }
        }
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
        invalidate();
    }

    public TagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
