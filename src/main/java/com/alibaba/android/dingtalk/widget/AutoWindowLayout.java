/*
 * Splits a horizontal row into a left and a right container, whose ids come from XML attributes or
 * the defaults and are looked up after inflation. The left width is clamped between 2/9 and 7/9 of
 * the total width, kept in a field and saved through `PadConfig`, and the right container gets the
 * rest. The total width comes from an optional `WidthProvider`, or else from the layout's own
 * measurement. Once a `MagicTouchResizeLayout` is attached, its drag callbacks feed
 * `setLeftScreenWidth`, and `onLayout` moves its divider onto the boundary.
 */
package com.alibaba.android.dingtalk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.LayoutIds;
import app.res.MagicWindowLayoutAttrs;
import app.res.ResIds;
import foldable.PadConfig;

/**
 * 可拖拽的自动布局
 * 用来展开左右两个Group，少于两个直接崩
 */
public class AutoWindowLayout extends LinearLayout implements MagicTouchResizeLayout.TouchResizeListener{
    /**
     * Supplies the total width used for the split, in place of the layout's measured width.
     */
    public interface WidthProvider{
        int getWidth();
    }
    private int leftContainerId = LayoutIds.leftContainer;
    private int rightContainerId = LayoutIds.rightContainer;


    private ViewGroup leftContainer;
    private ViewGroup rightContainer;
    private MagicTouchResizeLayout touchResizeLayout;

    /**
     * Pixels, or 0 before any width has been set or loaded.
     */
    private int leftWindowWidth;
    /// 外部提供的窗口信息
    private WidthProvider widthProvider;

    public AutoWindowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoWindowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        // XML attributes override the default ids only when present, and the typed array must be
        // recycled after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MagicWindowLayoutAttrs.attrs, defStyleAttr, 0);
        leftContainerId = typedArray.getResourceId(MagicWindowLayoutAttrs.leftContainer, leftContainerId);
        rightContainerId = typedArray.getResourceId(MagicWindowLayoutAttrs.rightContainer, rightContainerId);
        typedArray.recycle();
    }

    private void findContainers() {
        leftContainer = findViewById(leftContainerId);
        rightContainer = findViewById(rightContainerId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The containers exist only once children are inflated, so until this runs both fields are
        // null and every method that touches them would throw.
        findContainers();
    }

    /**
     * 重置容器的宽度，可以用来恢复容器排列方式
     */
    private void resetContainerWidths(View leftContainer, View rightContainer){
        // The left container fills the row while the right one gets zero width and no margin.
        LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) leftContainer.getLayoutParams();
        leftLp.width = LinearLayout.LayoutParams.MATCH_PARENT;

        LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) rightContainer.getLayoutParams();
        rightLp.width = 0;
        rightLp.leftMargin = 0;

        // 更新布局表现
        this.requestLayout();
        this.invalidate();
    }

    private int getExactWidth(){
        int width = 0;
        if(widthProvider != null){
            width = widthProvider.getWidth();
        } else {
            if (getMeasuredWidth() <= 0) {
                // A 0 spec is `MeasureSpec.UNSPECIFIED`, so the layout measures to its content
                // size; if that is still 0, both bounds become 0 and `setLeftWindowWidth` does
                // nothing.
                measure(0, 0);
            }
            width = getMeasuredWidth();
        }
        return width;
    }

    private void setLeftWindowWidth(int left){
        // With a total of 900 px, min is 200 and max is 700, so a request of 800 becomes 700 and a
        // request of 100 becomes 200.
        int minLeftWindowWidth = getMinLeftWindowWidth();
        int maxLeftWindowWidth = getMaxLeftWindowWidth();
        // Nothing is stored when the width is not yet known.
        if(minLeftWindowWidth <= 0 || maxLeftWindowWidth <= 0){
            return;
        }
        if(left > maxLeftWindowWidth){
            left = maxLeftWindowWidth;
        }
        if (left < minLeftWindowWidth){
            left = minLeftWindowWidth;
        }
        this.leftWindowWidth = left;
        // Saved so that a later `getLeftWindowWidth` call with the field still 0 can restore it.
        PadConfig.putInt(getContext().getApplicationContext(), "pad_fold_left_window_width", left);
    }

    public int getLeftWindowWidth(){
        // On first use the saved value, or the dimension default, is returned unclamped. Later
        // reads clamp to the current bounds: after the total shrinks from 900 to 450, a stored 700
        // becomes 350.
        if (leftWindowWidth <= 0){
            // 读取默认值
            int d = getResources().getDimensionPixelSize(ResIds.resId);
            return leftWindowWidth = PadConfig.getInt(getContext().getApplicationContext(), "pad_fold_left_window_width", d);
        } else {
            int minLeftWindowWidth = getMinLeftWindowWidth();
            int maxLeftWindowWidth = getMaxLeftWindowWidth();
            if(leftWindowWidth > maxLeftWindowWidth){
                leftWindowWidth = maxLeftWindowWidth;
            }
            if (leftWindowWidth < minLeftWindowWidth){
                leftWindowWidth = minLeftWindowWidth;
            }
            return leftWindowWidth;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(touchResizeLayout != null){
            if(!touchResizeLayout.isInTouchMode()) {
                // Puts the divider's centre on the left container's right edge; for example, left
                // 300 px and divider 20 px give an offset of 290. It is skipped while touch mode
                // is active, so a drag in progress is not overwritten.
                touchResizeLayout.setOffset(leftContainer.getMeasuredWidth() - touchResizeLayout.getDividerView().getMeasuredWidth() / 2);
            }

        }
    }

    public void setLeftScreenWidth(int width) {
        // If this returns early, the previous `leftWindowWidth` is applied instead.
        setLeftWindowWidth(width);
        LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) leftContainer.getLayoutParams();
        leftLp.width = leftWindowWidth;

        int exactWidth = getExactWidth();
        LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) rightContainer.getLayoutParams();
        // The right container takes the remainder, e.g. 900 − 700 = 200.
        rightLp.width = exactWidth - leftWindowWidth;
        rightLp.leftMargin = 0;

        // 更新布局表现
        this.requestLayout();
        this.invalidate();
    }

    public void setMagicTouchResizeLayout(MagicTouchResizeLayout touchResize){
        touchResizeLayout = touchResize;
        // From then on, drags resize the containers through the callbacks below.
        touchResize.setTouchResizeListener(this);
    }

    @Override
    public void onScrollFinished(MagicTouchResizeLayout dragLayout) {

    }

    @Override
    public void onResizing(MagicTouchResizeLayout dragLayout, int preLeftWidth) {
        // Each callback in resizing, end and cancel applies the reported width, so clamping and
        // saving happen during the drag as well as at its end.
        setLeftScreenWidth(preLeftWidth);
    }

    @Override
    public boolean onResizeStart(MagicTouchResizeLayout dragLayout, int preLeftWidth) {
        // Every drag is accepted.
        return true;
    }

    @Override
    public void onResizeEnd(MagicTouchResizeLayout dragLayout, int preLeftWidth) {
        setLeftScreenWidth(preLeftWidth);
    }

    @Override
    public void onResizeCancel(MagicTouchResizeLayout dragLayout, int preLeftWidth) {
        setLeftScreenWidth(preLeftWidth);
    }

    public ViewGroup getLeftContainer() {
        return leftContainer;
    }

    @Override
    public int getMaxLeftWindowWidth() {
        // The cast truncates, so 1000 px gives 777.
        return (int)(getExactWidth() * (7.0 / 9.0));
    }

    @Override
    public int getMinLeftWindowWidth() {
        return (int)(getExactWidth() * (2.0 / 9.0));
    }

    public ViewGroup getRightContainer() {
        return rightContainer;
    }

    public void resetLayout(){
        resetContainerWidths(leftContainer, rightContainer);
    }

    public void setAutoWindowListener(WidthProvider listener){
        // Passing null reverts to the measured width.
        widthProvider = listener;
    }
}
