/*
 * Frame layout that paints a filled rectangle under its children while a pressed flag is set.
 * Callers give the color through setSelector and the rectangle through setSellectedRect, then
 * toggle setActionDown. dispatchDraw paints the rectangle first, so the children draw on top of
 * it.
 */
package android.taobao.datalogic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableFrameLayout extends FrameLayout {
    private Rect selectedRect;
    private Paint selectorPaint;

    private boolean actionDown = false;

    public ExpandableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelector(int color) {
        selectorPaint = new Paint();
        selectorPaint.setColor(color);
    }

    public void setSellectedRect(Rect rect) {
        this.selectedRect = rect;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        drawSelector(canvas);
        super.dispatchDraw(canvas);

    }

    /**
     * This does not call invalidate, so the new state only shows on the next draw pass.
     */
    public void setActionDown(boolean actionDown) {
        this.actionDown = actionDown;
    }

    /**
     * The paint and the rectangle start as null, so setSelector and setSellectedRect must both be
     * called before actionDown is set to true.
     */
    public void drawSelector(Canvas canvas) {
        if (actionDown) {
            canvas.drawRect(selectedRect, selectorPaint);
        }
    }
}
