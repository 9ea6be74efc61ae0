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
}
