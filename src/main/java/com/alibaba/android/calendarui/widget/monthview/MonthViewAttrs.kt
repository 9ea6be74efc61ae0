/*
 * Reads the MonthView styleable attributes from XML and the theme into a new MonthViewStyle and
 * gives each missing value a fallback. Text falls back to empty strings, colors to provider colors
 * or 0, sizes to dp values converted by the provider, and backgrounds to drawable ids from
 * DrawableIds. The reads below, not the field names, decide which attribute feeds each field. The
 * TypedArray is recycled once every read is done.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import app.calendar.CalendarHolder
import resources.DefaultResIds
import resources.DrawableIds
import resources.StyleableIds
import resources.WeekdayResIds

/**
 * Parser for MonthView XML attributes.
 */
object MonthViewAttrs {
    fun parse(context: Context, attributeSet: AttributeSet?): MonthViewStyle {
        // No default style attribute or resource is given, so values come only from the attribute
        // set and the theme; otherwise the fallbacks below apply.
        val ta: TypedArray = context.theme.obtainStyledAttributes(
            attributeSet,
            StyleableIds.MonthView, 0, 0
        )
        val monthViewStyle = MonthViewStyle()
        val res = context.resources
        // Fixed at 42dp converted to whole pixels; no attribute overrides it.
        monthViewStyle.titleHeight = dpToPixels(42).toInt()
        // Falls back to the text sunday when the attribute is absent.
        val weekStartDay = ta.getString(StyleableIds.MonthView_weekStartDayDescription) ?: "sunday"
        monthViewStyle.weekStartDay = weekStartDay
        val annualCheckInDesc = ta.getString(StyleableIds.MonthView_monthTodayText) ?: ""
        monthViewStyle.monthTitle = annualCheckInDesc
        val dateText = ta.getString(StyleableIds.MonthView_monthHolidayRestText) ?: ""
        monthViewStyle.dateText = dateText
        val yearText = ta.getString(StyleableIds.MonthView_monthHolidayWorkText) ?: ""
        monthViewStyle.yearText = yearText
        // Holds the holiday rest color attribute, falling back to the provider's holiday rest
        // color.
        monthViewStyle.weekStart = ta.getColor(
            StyleableIds.MonthView_monthHolidayRestColor,
            getColorOf(DefaultResIds.holidayRestColor)
        )
        // Holds the holiday work color attribute.
        monthViewStyle.dayCount = ta.getColor(
            StyleableIds.MonthView_monthHolidayWorkColor,
            getColorOf(DefaultResIds.holidayWorkColor)
        )
        monthViewStyle.padding = (
            ta.getDimensionPixelSize(
                StyleableIds.MonthView_monthPadding,
                dpToPixels(52).toInt()
            )
        )
        val lunarText = ta.getString(StyleableIds.MonthView_monthNoScheduleText) ?: ""
        monthViewStyle.lunarText = lunarText
        val holidayText = ta.getString(StyleableIds.MonthView_monthNoScheduleTodayText) ?: ""
        monthViewStyle.holidayText = holidayText
        val eventText = ta.getString(StyleableIds.MonthView_monthTextOnClosePopupWindow) ?: ""
        monthViewStyle.eventTitle = (eventText)
        // Holds the event text color, or 0 when it is absent.
        monthViewStyle.eventTextSize = (
            ta.getColor(
                StyleableIds.MonthView_monthEventTextColor, 0
            )
        )
        monthViewStyle.chipTextSize = ta.getColor(
            StyleableIds.MonthView_monthChipTextColor,
            getColorOf(DefaultResIds.primaryTextColor)
        )
        monthViewStyle.dayNumberTextSize = (
            ta.getColor(
                StyleableIds.MonthView_monthDayNumberTextColor,
                getColorOf(DefaultResIds.secondaryTextColor)
            )
        )
        // Holds the chip color, or 0 when it is absent.
        monthViewStyle.chipHeight = ta.getColor(
            StyleableIds.MonthView_monthChipColor, 0
        )
        // Holds the cell color, falling back to the cell background color.
        monthViewStyle.cellHeight = (
            ta.getColor(
                StyleableIds.MonthView_monthCellColor,
                getColorOf(DefaultResIds.cellBackgroundColor)
            )
        )
        // Holds the cell secondary color, falling back to the primary text color.
        monthViewStyle.cellWidth = (
            ta.getColor(
                StyleableIds.MonthView_monthCellSecondaryColor,
                getColorOf(DefaultResIds.primaryTextColor)
            )
        )
        // getColorStateList returns null when the attribute is absent, so textColor and
        // selectedTextColor may be null.
        monthViewStyle.textColor = ta.getColorStateList(
            StyleableIds.MonthView_monthTextColor
        )
        monthViewStyle.selectedTextColor = (
            ta.getColorStateList(
                StyleableIds.MonthView_monthSelectedTextColor
            )
        )
        // Falls back to a string resource when no new-event text is set.
        val todayLabel = ta.getString(
            StyleableIds.MonthView_monthNewEventText
        ) ?: res.getString(
            WeekdayResIds.dt_schedule_new
        )
        monthViewStyle.todayLabel = todayLabel
        // Holds the new-event text color.
        monthViewStyle.weekDayTextSize = (
            ta.getColor(
                StyleableIds.MonthView_monthNewEventTextColor,
                getColorOf(DefaultResIds.secondaryTextColor)
            )
        )
        val selectedLabel = ta.getString(StyleableIds.MonthView_monthNewEventIcon) ?: ""
        monthViewStyle.selectedLabel = (selectedLabel)
        // todayColor and selectedColor hold drawable resource ids, not color values.
        monthViewStyle.todayColor = (
            ta.getResourceId(
                StyleableIds.MonthView_monthTodayBackground,
                DrawableIds.todayBackground
            )
        )
        monthViewStyle.selectedColor = (
            ta.getResourceId(
                StyleableIds.MonthView_monthSelectedBackground,
                DrawableIds.selectedBackground
            )
        )
        monthViewStyle.isDrawWeekend = (ta.getBoolean(StyleableIds.MonthView_monthDrawWeekend, false))
        // Falls back to 260dp when not set, just as padding above falls back to 52dp.
        monthViewStyle.minHeight = (
            ta.getDimensionPixelSize(
                StyleableIds.MonthView_monthMinHeight,
                dpToPixels(260).toInt()
            )
        )
        monthViewStyle.isEnabled = (ta.getBoolean(StyleableIds.MonthView_monthEnabled, true))
        // Runs only after the last read; the TypedArray must not be used after recycling.
        ta.recycle()
        return monthViewStyle
    }

    /**
     * The primary provider does the conversion, and callers cut the result down with toInt.
     */
    private fun dpToPixels(dp: Int): Float {
        val provider = CalendarHolder.primaryProvider
        return provider.dpToPx(dp)
    }

    private fun getColorOf(id: Int): Int {
        val provider = CalendarHolder.primaryProvider
        return provider.getColor(id)
    }
}
