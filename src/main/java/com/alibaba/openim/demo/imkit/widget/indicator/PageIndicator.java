/*
 * Contract for a view that follows a ViewPager's pages: it binds to a pager, can start at a given
 * page, passes page-change events on to a listener and refreshes when the pages change.
 */
package com.alibaba.openim.demo.imkit.widget.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
