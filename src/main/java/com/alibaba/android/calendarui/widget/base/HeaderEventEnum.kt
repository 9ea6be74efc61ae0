package com.alibaba.android.calendarui.widget.base

/**
 * Chooses which kinds of event the header intercepts, as noted on each constant.
 */
enum class HeaderEventEnum(value: Int) {
    AllDayAndMultiDay(0), // 只拦截全天和多天的时间
    AllDay(1),  // 只拦截全天的时间
    MultiDay(2), // 只拦截多天的时间
    AllDayAndMultiDayOver24Hour(3); // 拦截全天、多天、大于24小时的时间


}
