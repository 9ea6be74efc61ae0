package com.alibaba.android.calendarui.widget.base

/**
 * Where a weather detail was opened from: the month grid or the day's detail popup.
 */
enum class WeatherRecordFrom {
    FROM_MONTH,
    FROM_MONTH_DETAIL,
}
