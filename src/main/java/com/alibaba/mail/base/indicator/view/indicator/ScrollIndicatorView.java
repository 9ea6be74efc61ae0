/*
 * Hosts one FixedIndicatorView in a horizontal scroll view and forwards every Indicator call to
 * it. Each measure pass chooses between the tabs' own widths and an equal split, and changing the
 * current item scrolls the selected tab to the middle of the view.
 */
package com.alibaba.mail.base.indicator.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.alibaba.mail.base.indicator.view.indicator.slidebar.ScrollBar;

/**
 * An indicator that scrolls sideways when its tabs are wider than itself and keeps the selected
 * tab in view. With split-auto the tabs fill the width when they fit.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    /**
     * The strip that holds the tabs; adapter, selection, listeners and bar all live here, so this
     * view keeps no selection state of its own.
     */
    private final FixedIndicatorView fixedIndicatorView;
    private boolean splitAuto = true;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches a strip narrower than the view to the view's width, which lets
        // the equal split fill it.
        setFillViewport(true);
        fixedIndicatorView = new FixedIndicatorView(context);
        fixedIndicatorView.setSplitMethod(FixedIndicatorView.SPLITMETHOD_WRAP);
        // WRAP_CONTENT width lets the first measure pass report the tabs' natural total width.
        addView(fixedIndicatorView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** With split-auto on, tabs that fit share the width equally; else they keep their own width. */
    public void setSplitAuto(boolean splitAuto) {
        this.splitAuto = splitAuto;
        requestLayout();
    }

    public boolean isSplitAuto() {
        return splitAuto;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The strip is reset to wrap on every pass; a strip left in equals mode from an earlier
        // pass would report the viewport width, not its natural width.
        fixedIndicatorView.setSplitMethod(FixedIndicatorView.SPLITMETHOD_WRAP);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 360px view with tabs totalling 300px fits, so the strip is split equally and
        // measured again; tabs totalling 500px stay in wrap mode and scroll.
        if (splitAuto && fixedIndicatorView.getMeasuredWidth() <= getMeasuredWidth()) {
            fixedIndicatorView.setSplitMethod(FixedIndicatorView.SPLITMETHOD_EQUALS);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        fixedIndicatorView.setAdapter(adapter);
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return fixedIndicatorView.getIndicatorAdapter();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        fixedIndicatorView.setCurrentItem(item, anim);
        // Reads the selection back from the strip instead of using item, so the scroll follows
        // whatever the strip actually selected; with no view for it, nothing scrolls.
        View itemView = fixedIndicatorView.getItemView(fixedIndicatorView.getCurrentItem());
        if (itemView != null) {
            // Centres the tab: for left 400, width 100 and a 360px view, x = 400 - 130 = 270, so
            // the tab sits at 130..230 on screen.
            int x = itemView.getLeft() - (getWidth() - itemView.getWidth()) / 2;
            if (anim) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    @Override
    public int getCurrentItem() {
        return fixedIndicatorView.getCurrentItem();
    }

    @Override
    public int getPreSelectItem() {
        return fixedIndicatorView.getPreSelectItem();
    }

    @Override
    public View getItemView(int position) {
        return fixedIndicatorView.getItemView(position);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        fixedIndicatorView.setOnItemSelectListener(listener);
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        fixedIndicatorView.setOnTransitionListener(listener);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        fixedIndicatorView.setScrollBar(scrollBar);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fixedIndicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        fixedIndicatorView.onPageScrollStateChanged(state);
    }
}
