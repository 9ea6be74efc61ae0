package app.calendar

import com.alibaba.android.calendarui.widget.base.RecordPoint

/**
 * Every hook is empty by default, so subclasses override only the events they need.
 */
open class EventCallback {
    open fun onEventStart(startTime: Long, endTime: Long) {}

    open fun onEventUpdate(startTime: Long, endTime: Long) {}

    open fun onEventEnd(startTime: Long, endTime: Long) {}

    /**
     * 点击事件点
     */
    open fun onRecordPointClicked(point: RecordPoint) {}

    /**
     * 监听传递过来的额外参数
     */
    open fun onParamsUpdated(vararg params: String?) {}

    /**
     * A month page asked for the events between these instants.
     */
    open fun onRangeRequested(startTime: Long, endTime: Long) {}

    /**
     * The month view's loaded range widened to these instants.
     */
    open fun onRangeChanged(startTime: Long, endTime: Long) {}

    open fun log(vararg messages: String?) {}

    open fun logError(vararg messages: String?) {}

    open fun e(vararg messages: String?) {}
}
