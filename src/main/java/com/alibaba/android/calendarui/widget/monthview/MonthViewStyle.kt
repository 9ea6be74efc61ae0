/*
 * Holds layout metrics and display settings for a month grid of 6 rows by 7 columns. Layout values
 * are derived in setSize from the given width and height. Theme and style fields are plain
 * settable values.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.content.res.ColorStateList
import app.util3.DisplayUtils

class MonthViewStyle {
    var dayCount = 0
    val rowsCount = 6
    val columnsCount = 7
    val daysCount = rowsCount * columnsCount

    // layout metrics
    @get:JvmName("getWidth")
    var gridWidthField = 0 // Width and height as set by the user
        private set
    /**
     * JvmName makes Java callers see getWidth and getGridHeight rather than the field names.
     */
    @get:JvmName("getGridHeight")
    var gridHeightField = 0
        private set
    var gridWidth = 0 // width and height used internally to draw the grid
    var headerHeight = 0
    var padding = 0
    var titleHeight = 0
    var minHeight = 0
    var rowHeight = 0
    var columnWidth = 0
    var titleOffset = 0
    var gridArea = 0

    /**
     * The derived values read headerHeight, titleHeight and minHeight at call time, so set those
     * first. The steps run in order because updateTitleOffset uses the gridArea that
     * updateGridSizes sets.
     */
    fun setSize(width: Int, height: Int) {
        gridWidthField = width
        gridHeightField = height
        updateGridSizes()
        updateContentWidth()
        updateTitleOffset()
    }

    private fun updateGridSizes() {
        gridArea = gridHeightField - headerHeight
        // Uses 6 and 7 directly. With height 700, headerHeight 100 and width 700, gridArea is 600,
        // rowHeight is 100 and columnWidth is 100.
        rowHeight = gridArea / 6
        columnWidth = gridWidthField / 7
    }

    private fun updateContentWidth() {
        gridWidth = gridWidthField
    }

    private fun updateTitleOffset() {
        // This centers the title in gridArea, but the result is never below minHeight. With
        // gridArea 600 and titleHeight 40, titleOffset is 280.
        titleOffset = (gridArea - titleHeight) / 2
        if (titleOffset < minHeight) titleOffset = minHeight
    }

    // theme
    var isEnabled = true
    var isDrawWeekend = false
    var todayLabel = ""
    var textColor: ColorStateList? = null
    var monthTitle = ""
    var yearText = ""
    var weekStart = 0
    var selectedTextColor: ColorStateList? = null
    var todayColor: Int? = null
    var selectedColor: Int? = null
    var adapter: MonthViewAdapter<*>? = null
    var monthShowTodayText = false

    // style
    var isRtl = DisplayUtils.isChineseLocale()
    var dateText = ""
    var weekStartDay = "sunday"
    var weekDayTextSize = 0
    @get:JvmName("getLunarTextValue")
    var lunarText = ""
    @get:JvmName("getHolidayTextValue")
    var holidayText = ""
    var selectedLabel = ""
    var cellWidth = 0
    var cellHeight = 0
    var dayNumberTextSize = 0

    // 事件标题文字信息
    var eventTitle = ""
    var eventTextSize = 0
    var chipHeight = 0
    var chipTextSize = 0
}
