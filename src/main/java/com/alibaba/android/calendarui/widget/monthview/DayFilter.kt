package com.alibaba.android.calendarui.widget.monthview

import android.app.Activity
import android.view.View
import java.util.Calendar

/**
 * Day filter of the month pages and keeper of the day popup: a day cell is enabled while the month
 * view is, a tapped day's chips open in a [FullMonthCalendarDetailPopupWindow], and closing that
 * popup (directly or through a cell's selected mask) tells the month view to refresh.
 */
class DayFilter(private val style: MonthViewStyle) {

    companion object {
        const val POPUP_TAG = "month_day_detail"

        /**
         * All-day and multi-day chips first, then by start time, then by end time.
         */
        @JvmField
        val CHIP_COMPARATOR: Comparator<MonthEventChip> =
            compareBy<MonthEventChip>({ !it.event.isAllDayOrMultiDay }, { it.event.startTime }, { it.event.endTime })
    }

    private var stateChangeListener: ((Boolean) -> Unit)? = null
    private var popupWindow: FullMonthCalendarDetailPopupWindow? = null

    fun setStateChangeListener(listener: (Boolean) -> Unit) {
        stateChangeListener = listener
    }

    fun accept(day: Calendar): Boolean = style.isEnabled

    fun showDayEvents(
        activity: Activity,
        gridWidth: Int,
        maxHeight: Int,
        pager: View?,
        view: View,
        calendar: Calendar,
        chips: List<MonthEventChip>
    ) {
        popupWindow?.dismiss()
        val popup = FullMonthCalendarDetailPopupWindow(activity, gridWidth, maxHeight, POPUP_TAG, style)
        popup.setOnDismissListener {
            if (popupWindow === popup) {
                popupWindow = null
            }
            stateChangeListener?.invoke(true)
        }
        popup.initAdapter(calendar.timeInMillis)
        popupWindow = popup
        popup.show(pager ?: view, view, calendar, chips.sortedWith(CHIP_COMPARATOR))
    }

    fun onMaskClick() {
        popupWindow?.dismiss()
    }
}
