/*
 * Declares one callback that receives a selected time in milliseconds.
 */
package com.alibaba.android.calendarui.widget.monthview;

public interface OnTimeSelectListener {
    void onTimeSelected(long selectedTimeMillis);
}
