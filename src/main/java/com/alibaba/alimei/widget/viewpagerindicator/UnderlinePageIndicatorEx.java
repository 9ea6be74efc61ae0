/*
 * Draws a filled bar one page-share of the padded width wide, placed at currentPage plus the
 * scroll fraction. It never registers with the pager; it relies on pager events being forwarded to
 * its three callbacks. Fading works through the paint's alpha: zero when the pager goes idle, full
 * again on the next scroll or setFades.
 */
package com.alibaba.alimei.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line under the current tab that follows the pager as it scrolls (fading out when idle, if
 * fades is on). It hears the pager's changes from the tab indicator and tells the current page to
 * the TabOnPageChange it is given.
 */
public class UnderlinePageIndicatorEx extends View implements ViewPager.OnPageChangeListener {

    /**
     * The single paint for the bar; its alpha holds the fade state.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private TabOnPageChange tabPageChange;
    private boolean fades = true;
    private int currentPage;
    private float positionOffset;

    public UnderlinePageIndicatorEx(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E6FD9);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        // Only reads the current item; no listener is added to the pager here.
        invalidate();
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        // Restores full opacity so a bar faded out earlier shows again.
        paint.setAlpha(255);
        invalidate();
    }

    public void setTabPageChange(TabOnPageChange tabPageChange) {
        this.tabPageChange = tabPageChange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a pager, adapter or pages nothing is drawn; this also keeps the division below
        // off a zero count.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }
        // E.g. padded width 1080 and 4 pages give 270 per page; at page 1 with offset 0.5 the bar
        // starts at left padding + 405.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) viewPager.getAdapter().getCount();
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll, position is the left of the two visible pages and the offset runs from
        // 0 toward 1 for the next page.
        currentPage = position;
        this.positionOffset = positionOffset;
        // Any scroll makes a faded bar visible again.
        paint.setAlpha(255);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Clearing the offset snaps the bar onto the selected page.
        positionOffset = 0;
        invalidate();
        if (tabPageChange != null) {
            tabPageChange.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The bar hides only when fades is on and the pager is idle, and stays hidden until the
        // next scroll or setFades.
        if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
            paint.setAlpha(0);
            invalidate();
        }
    }
}
