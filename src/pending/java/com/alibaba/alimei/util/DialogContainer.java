/*
 * A ViewGroup that arranges its children in a grid with a set number per row. onMeasure takes the
 * size it is offered and gives each child an exact cell: the width divided by the column count and
 * the height divided by the row count. onLayout centers each visible child in its cell and spreads
 * the spare vertical room evenly above and below each row. setChildCountPerLine must be called
 * with at least 1 before measuring, since the count starts at 0 and is used as a divisor.
 */
package com.alibaba.alimei.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmail.R;

public class DialogContainer extends ViewGroup {

    private Paint paint;
    private int childCountPerLine;

    public DialogContainer(Context context) {
        super(context);
        initPaint(context);
    }

    public DialogContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context){
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.action_dialog_divider));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
    }

    // 设置每行子项的个数
    public void setChildCountPerLine(int count){
        if (count < 1) {
            throw new IllegalStateException("count can not be less than one!!!");
        }
        childCountPerLine = count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 处理不同测量模式下的宽和高
        int width = resolveWidth(widthMeasureSpec);
        // Both resolve methods return 0 for UNSPECIFIED, and children then get zero-size cells.
        int height = resolveHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // 获取所有子项
        int childNumber = getChildCount();
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();
        // Rows round up: 7 children at 3 per row give 6 / 3 + 1 = 3 rows. Example: 300 by 200 px
        // with 3 rows gives cells of 100 by 66 px, and the remainder is left unused.
        int lines = (childNumber - 1) / childCountPerLine + 1;
        int perChildWidth = measureWidth / childCountPerLine;
        int perChildHeight = measureHeight / lines;

        // 测量子项
        int i = 0;
        // Every child is measured and counted in the rows here, including GONE children, which
        // onLayout then skips.
        while(i < childNumber){
            View child = getChildAt(i);
            int widthSpec = MeasureSpec.makeMeasureSpec(perChildWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(perChildHeight, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
            i++;
        }
    }

    // 宽度得到分为三种模式 精确/至多/未指定
    private int resolveWidth(int widthMeasureSpec){
        // AT_MOST and EXACTLY both take the offered size as it is; UNSPECIFIED gives 0.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return width;
            case MeasureSpec.EXACTLY:
                return width;
            case MeasureSpec.UNSPECIFIED:
                return 0;
        }
        return width;
    }

    // 高度得到分为三种模式 精确/至多/未指定
    private int resolveHeight(int heightMeasureSpec){
        // Same rule as resolveWidth, applied to the height.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return height;
            case MeasureSpec.EXACTLY:
                return height;
            case MeasureSpec.UNSPECIFIED:
                return 0;
        }
        return height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Nothing to place; this return also keeps the getChildAt(0) call below from running on an
        // empty group.
        if (childCount < 1) {
            return;
        }

        // 获得子项
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();
        int lines = (childCount - 1) / childCountPerLine + 1;
        int childWidth = (measureWidth - paddingLeft - paddingRight) / childCountPerLine;
        // Minus binds tighter than >>, so this is the row height minus the first child's height,
        // halved: the gap above and below each row. Example: 200 px of content, 2 rows and an 80
        // px child give (100 - 80) >> 1 = 10.
        int itemPadding = (measureHeight - paddingTop - paddingBottom) / lines - getChildAt(0).getMeasuredHeight() >> 1;
        int top = paddingTop + itemPadding;
        int left = paddingLeft;

        // 布局画布则视图
        int i = 0, count = 0;
        while (i < childCount) {
            View child = getChildAt(i);
            if ((child == null)||(child.getVisibility() == GONE)) {
                i++;
                continue;
            }

            // 布局子项
            int childMeasureWidth = child.getMeasuredWidth();
            // With the same precedence this is half the cell's spare width, placed on both sides
            // of the child to center it.
            int childPadding = childWidth - childMeasureWidth >> 1;
            left = left + childPadding;
            child.layout(left, top, left + childMeasureWidth, top + child.getMeasuredHeight());

            // 重置数据
            i++;
            // Moves past the child and its right-hand gap, so the next child starts at the next
            // cell edge.
            left = left + child.getMeasuredWidth() + childPadding;
            count++;
            // Only visible children are counted, so a GONE child leaves no empty cell. After each
            // full row, left resets and top moves down by one child height plus both gaps.
            if (count % childCountPerLine == 0) {
                top = top + child.getMeasuredHeight() + itemPadding * 2;
                left = paddingLeft;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
