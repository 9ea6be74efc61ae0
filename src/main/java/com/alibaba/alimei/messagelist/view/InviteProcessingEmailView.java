/*
 * A LinearLayout that can paint a light-gray line along its bottom edge, indented from the left.
 * The constructors run init once, which converts the 72 dp inset to pixels and prepares the paint.
 * dispatchDraw then draws the children first and the line last, so the line sits on top of them,
 * but only while showDivider is true.
 */
package com.alibaba.alimei.messagelist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InviteProcessingEmailView extends LinearLayout {
    
    /**
     * Holds 72 dp until init multiplies it by screen density, so at density 3.0 the line starts
     * 216 px from the left edge.
     */
    private int dividerInset = 72;
    
    private boolean initialized = false;
    
    private boolean showDivider;
    
    private Paint dividerPaint;
    
    public InviteProcessingEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public InviteProcessingEmailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        if (!this.initialized) {
            final float scale = context.getApplicationContext()
                    .getResources().getDisplayMetrics().density;
            this.dividerInset = (int) (this.dividerInset * scale);
            dividerPaint = new Paint();
            dividerPaint.setColor(Color.LTGRAY);
            this.initialized = true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (this.showDivider) {
            // Adding getScrollX keeps the line pinned to the visible area when the content scrolls
            // sideways, running from the inset to the right visible edge.
            int startX = this.dividerInset + getScrollX();
            // height - 1 is the last pixel row still inside the view.
            int startY = getHeight() - 1;
            int endX = getScrollX() + getWidth();
            int endY = startY;
            canvas.drawLine(startX, startY, endX, endY, dividerPaint);
        }
    }
    
}
