package com.alibaba.android.calendarui.widget.base

/**
 * The month view's points that the event callback is told of.
 */
enum class RecordPoint {
    FULL_MONTH_VIEW_CHANGED_MONTH,
    FULL_MONTH_POPUP_WINDOW_ITEM_CLICK,
    FULL_MONTH_POPUP_WINDOW_CREATE_CLICK,
    FULL_MONTH_POPUP_WINDOW_EMPTY_CREATE_CLICK,
}
