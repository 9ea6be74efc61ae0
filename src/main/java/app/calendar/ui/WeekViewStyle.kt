/*
 * Configures a WeekView for one-day or three-day display. Each function sets the visible day
 * count, then applies header sizes, colors and background flags read from the view's own
 * resources. Both functions set the same thirteen properties, so switching from one layout to the
 * other overwrites every value the previous call set.
 */
package app.calendar.ui

import calendar.data.ColorRes2
import calendar.data.DimenRes
import com.alibaba.android.calendarui.widget.weekview.WeekView

/** Applies the single-day header style. */
fun applyOneDayStyle(view: WeekView) {
    val resources = view.resources
    view.setNumberOfVisibleDays(1)
    // getDimension returns a float and toInt truncates it, so 15.75px becomes 15.
    view.setHeaderTextSize(resources.getDimension(DimenRes.oneDayHeaderTextSize).toInt())

    // Highlight today and the current page in the header.
    view.setHeaderTodayShowBackground(true)
    view.setHeaderCurrentPageShowBackground(true)
    // With both header backgrounds on, today and current-page text both use the accent-contrast
    // color.
    view.setCurrentPageHeaderTextColor(resources.getColor(ColorRes2.textOnAccent))
    view.setTodayConflictHeaderTextColor(resources.getColor(ColorRes2.textOnAccent))

    val headerRadius = resources.getDimension(DimenRes.oneDayHeaderCornerRadius)
    val holidayTextSize = resources.getDimension(DimenRes.oneDayHolidayTextSize)
    val holidayWidth = resources.getDimension(DimenRes.oneDayHolidayWidth)
    val lunarTextSize = resources.getDimension(DimenRes.headerSmallTextSize)
    view.setHeaderDateBackgroundCornerRadius(headerRadius)
    // This flag is true only in this layout; applyThreeDayStyle sets it false.
    view.setHeaderChooseCurrentPagePaintFirst(true)
    view.setHeaderHolidayTextSize(holidayTextSize)
    view.setHeaderHolidayWidth(holidayWidth)
    view.setHeaderLunarDayTextSize(lunarTextSize)
    view.setHeaderLunarDayTextColor(resources.getColor(ColorRes2.oneDayLunarText))
    // Selected and unselected lunar text share one color, so selection doesn't change lunar text
    // here.
    view.setHeaderLunarDaySelectedTextColor(resources.getColor(ColorRes2.oneDayLunarText))
}

/** Applies the three-day header style. */
fun applyThreeDayStyle(view: WeekView) {
    val resources = view.resources
    view.setNumberOfVisibleDays(3)
    view.setHeaderTextSize(resources.getDimension(DimenRes.threeDayHeaderTextSize).toInt())

    // Neither today nor the current page gets a header background.
    view.setHeaderTodayShowBackground(false)
    view.setHeaderCurrentPageShowBackground(false)
    // With backgrounds off, the current page and today are told apart by their own text colors
    // instead of the accent-contrast color.
    view.setCurrentPageHeaderTextColor(resources.getColor(ColorRes2.currentPageHeaderText))
    view.setTodayConflictHeaderTextColor(resources.getColor(ColorRes2.todayConflictHeaderText))

    val headerRadius = resources.getDimension(DimenRes.threeDayHeaderCornerRadius)
    // Holiday text reuses the small header size that the one-day layout uses for lunar text.
    val holidayTextSize = resources.getDimension(DimenRes.headerSmallTextSize)
    val holidayWidth = resources.getDimension(DimenRes.threeDayHeaderTextSize)
    val lunarTextSize = resources.getDimension(DimenRes.threeDayLunarTextSize)
    view.setHeaderDateBackgroundCornerRadius(headerRadius)
    view.setHeaderChooseCurrentPagePaintFirst(false)
    view.setHeaderHolidayTextSize(holidayTextSize)
    view.setHeaderHolidayWidth(holidayWidth)
    view.setHeaderLunarDayTextSize(lunarTextSize)
    view.setHeaderLunarDayTextColor(resources.getColor(ColorRes2.threeDayLunarText))
    // As in the one-day layout, lunar text keeps the same color whether or not its day is
    // selected.
    view.setHeaderLunarDaySelectedTextColor(resources.getColor(ColorRes2.threeDayLunarText))
}
