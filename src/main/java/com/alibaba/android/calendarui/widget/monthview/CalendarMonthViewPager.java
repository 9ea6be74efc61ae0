/*
 * Concrete month pager that forwards each page selection from the base pager, with the selected
 * date, to an optional preload listener.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

public class CalendarMonthViewPager extends CalendarBaseMonthViewPager {
    private OnPageChangePreLoadListener preLoadListener;

    @Override
    protected void onCalendarPageSelected(Calendar calendar) {
        // Does nothing until setOnPageChangePreLoadListener has supplied a listener.
        if (preLoadListener != null) {
            preLoadListener.onPreLoad(calendar);
        }
    }

    public CalendarMonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangePreLoadListener(OnPageChangePreLoadListener preLoadListener) {
        this.preLoadListener = preLoadListener;
    }

    public interface OnPageChangePreLoadListener {
        void onPreLoad(Calendar calendar);
    }
}
