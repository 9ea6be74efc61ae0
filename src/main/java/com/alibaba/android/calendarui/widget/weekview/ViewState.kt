package com.alibaba.android.calendarui.widget.weekview

import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.text.TextPaint
import java.util.Calendar

/**
 * What the week view shows and where: the visible days, the scroll position, the sizes of the
 * time column, header and hour rows, and the paints and header options its style sets.
 */
class ViewState(density: Float) {
    var numberOfVisibleDays = 7
    var firstDayOfWeek = Calendar.getInstance().firstDayOfWeek

    /** Start of the first visible day. */
    var firstVisibleDate: Calendar = CalendarUtils.today()

    var minHour = 0
    var maxHour = 24
    var hourHeight = 48 * density
    var timeColumnWidth = 44 * density
    var dateRowHeight = 44 * density
    var allDayRowHeight = 22 * density
    var allDayRows = 0
    var eventPadding = 4 * density
    var eventSpacing = 1 * density
    var defaultCornerRadius = 3 * density

    /** Content offset; y is 0 or negative when scrolled down. */
    val currentOrigin = PointF(0f, 0f)
    val bounds = RectF()

    // Header options set by the calendar's styles.
    var headerTextSize = 14 * density
    var headerTodayShowBackground = false
    var headerCurrentPageShowBackground = false
    var currentPageHeaderTextColor = 0xFF1F1F1F.toInt()
    var todayConflictHeaderTextColor = 0xFF1E6FFF.toInt()
    var headerDateBackgroundCornerRadius = 4 * density
    var headerChooseCurrentPagePaintFirst = false
    var headerHolidayTextSize = 10 * density
    var headerHolidayWidth = 14 * density
    var headerLunarDayTextSize = 10 * density
    var headerLunarDayTextColor = 0xFF8A8A8A.toInt()
    var headerLunarDaySelectedTextColor = 0xFF8A8A8A.toInt()

    val gridPaint = Paint().apply { color = 0xFFE3E3E3.toInt(); strokeWidth = density }
    val timeTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF8A8A8A.toInt(); textSize = 11 * density; textAlign = Paint.Align.RIGHT
    }
    val headerTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF1F1F1F.toInt(); textSize = headerTextSize; textAlign = Paint.Align.CENTER
    }
    val todayBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1E6FFF.toInt() }
    val nowLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE53935.toInt(); strokeWidth = 2 * density }
    val eventTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }

    // Day column backgrounds (DayBackgroundDrawer): past and future days, weekends a shade darker.
    // Without a today paint, today is split at the current time into its past and future part.
    var todayColumnPaint: Paint? = null
    private val pastDayPaint = Paint().apply { color = 0xFFF5F5F5.toInt() }
    private val pastWeekendPaint = Paint().apply { color = 0xFFEDEDED.toInt() }
    private val futureDayPaint = Paint().apply { color = 0xFFFFFFFF.toInt() }
    private val futureWeekendPaint = Paint().apply { color = 0xFFF8F8F8.toInt() }
    val defaultEventColor = 0xFF1E6FFF.toInt()

    val headerHeight: Float
        get() = dateRowHeight + allDayRows * allDayRowHeight

    val dayWidth: Float
        get() = if (numberOfVisibleDays <= 0) 0f else (bounds.width() - timeColumnWidth) / numberOfVisibleDays

    val totalHeight: Float
        get() = (maxHour - minHour) * hourHeight

    /** The days shown, from [firstVisibleDate]. */
    val visibleDays: List<Calendar>
        get() = (0 until numberOfVisibleDays).map { CalendarUtils.plusDays(firstVisibleDate, it) }

    /** The first day to show for [date]: the start of its week in the 7-day view, else the day. */
    fun alignFirstVisibleDate(date: Calendar): Calendar =
        if (numberOfVisibleDays == 7) CalendarUtils.weekStart(date, firstDayOfWeek) else CalendarUtils.startOfDay(date)

    /** Keeps the vertical offset between the top of the day and its end. */
    fun clampOriginY() {
        val visible = bounds.height() - headerHeight
        val min = minOf(0f, visible - totalHeight)
        currentOrigin.y = currentOrigin.y.coerceIn(min, 0f)
    }

    /** The time at a point of the grid, or null outside the days. */
    fun timeAt(x: Float, y: Float): Calendar? {
        if (x < bounds.left + timeColumnWidth || y < headerHeight || dayWidth <= 0f) return null
        val day = ((x - bounds.left - timeColumnWidth) / dayWidth).toInt()
        if (day !in 0 until numberOfVisibleDays) return null
        val minutes = ((y - headerHeight - currentOrigin.y) / hourHeight * 60).toInt() + minHour * 60
        return CalendarUtils.plusDays(firstVisibleDate, day).apply {
            add(Calendar.MINUTE, minutes.coerceIn(0, 24 * 60 - 1))
        }
    }

    /** The y of a time of day in the grid. */
    fun yOf(minuteOfDay: Int): Float = headerHeight + currentOrigin.y + (minuteOfDay - minHour * 60) * hourHeight / 60f

    fun xOfDay(dayIndex: Int): Float = bounds.left + timeColumnWidth + dayIndex * dayWidth

    /** The area of the day columns below the header, right of the time column. */
    fun calendarAreaBounds(): RectF =
        RectF(bounds.left + timeColumnWidth, bounds.top + headerHeight, bounds.right, bounds.bottom)

    /** The end of the visible days' hours on screen. */
    fun calendarAreaBottom(): Float = calendarAreaBounds().top + currentOrigin.y + totalHeight

    /** Each visible day with the x where its column starts. */
    fun dateRangeWithStartPixels(): List<Pair<Calendar, Float>> =
        visibleDays.mapIndexed { index, day -> day to xOfDay(index) }

    fun todayBackgroundPaint(): Paint? = todayColumnPaint

    fun pastDayBackgroundPaint(weekend: Boolean): Paint = if (weekend) pastWeekendPaint else pastDayPaint

    fun futureDayBackgroundPaint(weekend: Boolean): Paint = if (weekend) futureWeekendPaint else futureDayPaint

    // The drawers read these as functions.
    fun currentOrigin(): PointF = currentOrigin
    fun dayWidth(): Float = dayWidth
    fun minHour(): Int = minHour
    fun hourHeight(): Float = hourHeight
}
