/*
 * Draws a paged calendar grid and turns touches into paging, vertical scrolling, draft moves and
 * adapter callbacks. Each onDraw pulls the entities from the PagingAdapter and paints the
 * backgrounds, the hour grid, the timed chips and the now line inside a clip. It then paints the
 * header with the all-day chips, recording every chip's rect in chipBounds, and the gesture
 * listener hit-tests the next touch against those rects. Paging and setNumberOfVisibleDays move
 * viewState.firstVisibleDate through goToDate, which reports the new range to the adapter once per
 * distinct start. An adapter triggers redraws only once it is set on this view.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.calendar.CalendarHolder
import java.util.Calendar
import kotlin.math.abs

/**
 * The day, three-day and week view of the calendar: a time column, a header with the dates and
 * the all-day events, and the timed events of each visible day laid out side by side where they
 * overlap. A [PagingAdapter] turns the app's items into [WeekViewEntity] values and hears taps,
 * long presses and range changes. Swiping sideways pages by the number of visible days.
 */
class WeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Layout state shared by drawing, gestures and the public setters (origin, sizes, paints,
     * visible days), built with the screen density.
     */
    val viewState = ViewState(resources.displayMetrics.density)

    /** Chip bounds of the last draw, for hit tests; the draft chip is last. */
    private val chipBounds = ArrayList<Pair<RectF, WeekViewEntity>>()
    /**
     * One paint is reused for every chip fill and border; drawChip sets its style and colour
     * before each use, so no chip inherits the previous chip's settings.
     */
    private val chipPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Layers drawn under the grid and the events. */
    private val backgroundDrawers: List<Drawer> = listOf(DayBackgroundDrawer(viewState))
    /**
     * Start millis of the range last sent to the adapter. -1 means none, so the next
     * notifyRangeChanged reports even if the first visible date has not changed.
     */
    private var lastReportedStart = -1L

    var adapter: PagingAdapter<*>? = null
        set(value) {
            // Unhooks the old adapter first, so its later submitList or setDraft calls no longer
            // invalidate this view.
            field?.weekView = null
            field = value
            value?.weekView = this
            // Reset so that the new adapter hears the current range at once instead of being
            // skipped as already reported.
            lastReportedStart = -1L
            notifyRangeChanged()
            invalidate()
        }

    init {
        // The week start is taken from the provider before today's page is aligned by
        // alignFirstVisibleDate; the origin set below is clamped later, in onSizeChanged and
        // onDraw.
        viewState.firstDayOfWeek = CalendarHolder.primaryProvider.getFirstDayOfWeek()
        viewState.firstVisibleDate = viewState.alignFirstVisibleDate(CalendarUtils.today())
        // Opens on the working day rather than at midnight.
        viewState.currentOrigin.y = -8 * viewState.hourHeight
    }

    /**
     * A gesture that starts on the draft chip moves the draft; otherwise vertical drags scroll,
     * sideways flings page, and taps and long presses go to the adapter.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Decided in onDown and kept for the whole gesture, so a drag that leaves the draft chip
        // keeps moving it.
        private var draggingDraft = false
        // Drag minutes not yet applied: only whole quarter hours reach the adapter, and the
        // remainder carries over to the next scroll event.
        private var dragMinutes = 0f

        override fun onDown(e: MotionEvent): Boolean {
            val draft = adapter?.draftEntity()
            // Tests the chip rects from the last draw, comparing by identity with the adapter's
            // current draft.
            draggingDraft = draft != null && chipBounds.any { it.second === draft && it.first.contains(e.x, e.y) }
            dragMinutes = 0f
            // Returning true makes onTouchEvent consume ACTION_DOWN, so this view keeps receiving
            // the rest of the gesture.
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (draggingDraft) {
                // The draft moves in quarter hours as the finger moves.
                dragMinutes -= distanceY / viewState.hourHeight * 60
                // distanceY is the old position minus the new one, so a downward drag is negative
                // and adds minutes. With hourHeight 120, a 45 px drag down gives 22.5 minutes: one
                // step of 15, with 7.5 carried. toInt truncates toward zero, so upward drags give
                // negative steps the same way.
                val steps = (dragMinutes / 15).toInt()
                if (steps != 0) {
                    adapter?.moveDraft(steps * 15)
                    dragMinutes -= steps * 15
                    invalidate()
                }
                return true
            }
            // Only mostly vertical moves scroll; horizontal movement does not pan, and page
            // changes are left to onFling.
            if (abs(distanceY) >= abs(distanceX)) {
                viewState.currentOrigin.y -= distanceY
                // Clamped after every move, so the origin stays within the range that clampOriginY
                // allows.
                viewState.clampOriginY()
                invalidate()
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Returns false, leaving the fling unused, while a draft is being dragged or when the
            // fling is mostly vertical.
            if (draggingDraft || abs(velocityX) <= abs(velocityY)) return false
            // A leftward fling (negative velocityX) moves forward one page, for example three days
            // later when three days are shown; goToDate then aligns the date.
            val days = if (velocityX < 0) viewState.numberOfVisibleDays else -viewState.numberOfVisibleDays
            goToDate(CalendarUtils.plusDays(viewState.firstVisibleDate, days))
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val adapter = adapter ?: return false
            val hit = chipAt(e.x, e.y)
            // With no chip under the finger, timeAt maps the point to a time; when it gives null,
            // no callback is made.
            when {
                // The draft is tested first, so a tap on it confirms the draft instead of being
                // sent as an event click.
                hit != null && hit === adapter.draftEntity() -> adapter.confirmDraft()
                hit != null -> adapter.dispatchEventClick(hit)
                else -> viewState.timeAt(e.x, e.y)?.let { adapter.onDayClicked(it) }
            }
            invalidate()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val adapter = adapter ?: return
            val hit = chipAt(e.x, e.y)
            when {
                // A long press on the draft matches neither branch and does nothing.
                hit != null && hit !== adapter.draftEntity() -> adapter.dispatchEventLongClick(hit)
                hit == null -> viewState.timeAt(e.x, e.y)?.let { adapter.onDayLongClicked(it) }
            }
            invalidate()
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Events the detector did not consume fall through to View's default handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewState.bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        // The origin is clamped again once the bounds change.
        viewState.clampOriginY()
    }

    private fun chipAt(x: Float, y: Float): WeekViewEntity? =
        chipBounds.lastOrNull { it.first.contains(x, y) }?.second

    val firstVisibleDate: Calendar
        get() = CalendarUtils.copy(viewState.firstVisibleDate)

    val lastVisibleDate: Calendar
        get() = CalendarUtils.plusDays(viewState.firstVisibleDate, viewState.numberOfVisibleDays - 1)

    /** Shows [days] days a page; a page that showed today shows it again. */
    fun setNumberOfVisibleDays(days: Int) {
        // Keeps today in view when the page shows it, else the current first day; goToDate then
        // aligns either one to the new page length.
        val keep = viewState.visibleDays.firstOrNull { CalendarUtils.isToday(it) } ?: viewState.firstVisibleDate
        // Clamped to 1..7: 0 becomes 1 and 10 becomes 7.
        viewState.numberOfVisibleDays = days.coerceIn(1, 7)
        // Forces a range report, since the aligned first day may stay the same while the page
        // length changes.
        lastReportedStart = -1L
        goToDate(keep)
    }

    fun getNumberOfVisibleDays(): Int = viewState.numberOfVisibleDays

    /** Shows the page that holds [date]: its week in the 7-day view, else from that day. */
    fun goToDate(date: Calendar) {
        viewState.firstVisibleDate = viewState.alignFirstVisibleDate(date)
        notifyRangeChanged()
        invalidate()
    }

    fun goToToday() = goToDate(CalendarUtils.today())

    /** Scrolls so that [hour] is at the top of the grid. */
    fun goToHour(hour: Int) {
        // Example: hour 9 with minHour 6 and hourHeight 100 puts the origin at -300, and
        // clampOriginY then keeps it in range.
        viewState.currentOrigin.y = -(hour - viewState.minHour) * viewState.hourHeight
        viewState.clampOriginY()
        invalidate()
    }

    fun setHeaderTextSize(size: Int) {
        viewState.headerTextSize = size.toFloat()
        // The paint's size is set as well, because drawHeader sizes today's date background from
        // headerTextPaint.textSize.
        viewState.headerTextPaint.textSize = size.toFloat()
        invalidate()
    }

    fun setHeaderTodayShowBackground(show: Boolean) { viewState.headerTodayShowBackground = show; invalidate() }
    fun setHeaderCurrentPageShowBackground(show: Boolean) { viewState.headerCurrentPageShowBackground = show; invalidate() }
    fun setCurrentPageHeaderTextColor(color: Int) { viewState.currentPageHeaderTextColor = color; invalidate() }
    fun setTodayConflictHeaderTextColor(color: Int) { viewState.todayConflictHeaderTextColor = color; invalidate() }
    fun setHeaderDateBackgroundCornerRadius(radius: Float) { viewState.headerDateBackgroundCornerRadius = radius; invalidate() }
    fun setHeaderChooseCurrentPagePaintFirst(first: Boolean) { viewState.headerChooseCurrentPagePaintFirst = first; invalidate() }
    fun setHeaderHolidayTextSize(size: Float) { viewState.headerHolidayTextSize = size; invalidate() }
    fun setHeaderHolidayWidth(width: Float) { viewState.headerHolidayWidth = width; invalidate() }
    fun setHeaderLunarDayTextSize(size: Float) { viewState.headerLunarDayTextSize = size; invalidate() }
    fun setHeaderLunarDayTextColor(color: Int) { viewState.headerLunarDayTextColor = color; invalidate() }
    fun setHeaderLunarDaySelectedTextColor(color: Int) { viewState.headerLunarDaySelectedTextColor = color; invalidate() }

    /**
     * Tells the adapter the days now shown, and the range to load: the visible days with one page
     * before and after, so a swipe shows loaded events at once.
     */
    private fun notifyRangeChanged() {
        val adapter = adapter ?: return
        val first = viewState.firstVisibleDate
        // Skipped when the start is unchanged, so redraws and repeated goToDate calls to the same
        // page report nothing.
        if (first.timeInMillis == lastReportedStart) return
        lastReportedStart = first.timeInMillis
        val days = viewState.numberOfVisibleDays
        // Inclusive end, one millisecond before the day after the page: a 7-day page from a Monday
        // ends on Sunday at 23:59:59.999.
        val lastEnd = CalendarUtils.plusDays(first, days).apply { add(Calendar.MILLISECOND, -1) }
        adapter.onVisibleRangeChanged(CalendarUtils.copy(first), lastEnd)
        // One page on either side. With 3 days from a Wednesday, it runs from the Sunday before to
        // the Tuesday six days on, covering the previous, current and next pages.
        adapter.onSelectedRangeChanged(CalendarUtils.plusDays(first, -days), CalendarUtils.plusDays(first, 2 * days))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Read from the adapter on every frame, with the draft at the end of the list.
        val entities = adapter?.entities().orEmpty()
        val days = viewState.visibleDays
        val allDay = entities.filter { isAllDayRow(it) }
        // The header gets as many all-day rows as the busiest visible day: 2 items on one day and
        // 3 on another give 3, and none gives 0. This is set before clampOriginY and before
        // anything is drawn this frame.
        viewState.allDayRows = days.maxOfOrNull { day -> allDay.count { coversDay(it, day) } } ?: 0
        viewState.clampOriginY()
        // Cleared on every frame, so hit tests use only the chips of the latest draw.
        chipBounds.clear()

        backgroundDrawers.forEach { it.draw(canvas) }
        drawGrid(canvas, days)
        canvas.save()
        // Clips to the area right of the time column and below the header, so scrolled chips and
        // the now line do not paint over either.
        canvas.clipRect(viewState.timeColumnWidth, viewState.headerHeight, width.toFloat(), height.toFloat())
        days.forEachIndexed { index, day -> drawTimedEvents(canvas, index, day, entities.filter { !isAllDayRow(it) }) }
        drawNowLine(canvas, days)
        canvas.restore()
        // Drawn last and without the clip, so the header covers anything beneath it.
        drawHeader(canvas, days, allDay)
    }

    private fun isAllDayRow(entity: WeekViewEntity): Boolean =
        entity.isAllDay || CalendarUtils.dayIndex(entity.endTime) - CalendarUtils.dayIndex(entity.startTime) > 1

    private fun coversDay(entity: WeekViewEntity, day: Calendar): Boolean {
        // The day's own millis are taken as its start, so day must be at midnight.
        val dayStart = day.timeInMillis
        val dayEnd = CalendarUtils.plusDays(day, 1).timeInMillis
        // An event that ends at midnight does not cover the next day; a zero-length one covers
        // the day it starts on.
        return entity.startTime.timeInMillis < dayEnd &&
            (entity.endTime.timeInMillis > dayStart || entity.startTime.timeInMillis == dayStart)
    }

    private fun drawGrid(canvas: Canvas, days: List<Calendar>) {
        val vs = viewState
        canvas.save()
        canvas.clipRect(0f, vs.headerHeight, width.toFloat(), height.toFloat())
        // Lines run from minHour to maxHour inclusive, but labels stop one hour before: with 0 and
        // 24 that gives 25 lines and 24 labels, 00:00 to 23:00.
        for (hour in vs.minHour..vs.maxHour) {
            val y = vs.yOf(hour * 60)
            canvas.drawLine(vs.timeColumnWidth, y, width.toFloat(), y, vs.gridPaint)
            if (hour in vs.minHour until vs.maxHour) {
                // Each label is anchored at the time column's right edge less eventPadding, half a
                // text size below its line.
                canvas.drawText(String.format("%02d:00", hour), vs.timeColumnWidth - vs.eventPadding,
                    y + vs.timeTextPaint.textSize / 2, vs.timeTextPaint)
            }
        }
        for (i in days.indices) {
            val x = vs.xOfDay(i)
            // One vertical separator at the left edge of each day.
            canvas.drawLine(x, vs.headerHeight, x, height.toFloat(), vs.gridPaint)
        }
        canvas.restore()
    }

    private fun drawHeader(canvas: Canvas, days: List<Calendar>, allDay: List<WeekViewEntity>) {
        val vs = viewState
        val paint = vs.headerTextPaint
        days.forEachIndexed { index, day ->
            val centerX = vs.xOfDay(index) + vs.dayWidth / 2
            val today = CalendarUtils.isToday(day)
            val weekday = CalendarHolder.secondaryProvider.formatWeekDay(day.timeInMillis)
            // Set at the start of every day, so the white used for today's date does not carry
            // over to the next day.
            paint.color = if (today) vs.todayConflictHeaderTextColor else vs.currentPageHeaderTextColor
            canvas.drawText(weekday, centerX, vs.dateRowHeight * 0.4f, paint)
            val dayText = CalendarUtils.dayOfMonth(day).toString()
            if (today && vs.headerTodayShowBackground) {
                // Today's badge: r is 0.9 of the text size, and the rect spans 2r across and runs
                // from 1.4r above the date baseline to 0.4r below it. A text size of 40 gives a 72
                // by 64.8 rect.
                val r = paint.textSize * 0.9f
                canvas.drawRoundRect(centerX - r, vs.dateRowHeight * 0.8f - r * 1.4f, centerX + r,
                    vs.dateRowHeight * 0.8f + r * 0.4f, vs.headerDateBackgroundCornerRadius,
                    vs.headerDateBackgroundCornerRadius, vs.todayBackgroundPaint)
                paint.color = 0xFFFFFFFF.toInt()
            }
            canvas.drawText(dayText, centerX, vs.dateRowHeight * 0.8f, paint)
            // All-day and multi-day events, one row each, in start order.
            allDay.sortedBy { it.startTime.timeInMillis }.filter { coversDay(it, day) }.forEachIndexed { row, entity ->
                val top = vs.dateRowHeight + row * vs.allDayRowHeight
                // Rows are counted per day, so a multi-day item can sit in a different row on
                // different days; each chip is inset by eventSpacing on every side.
                val rect = RectF(vs.xOfDay(index) + vs.eventSpacing, top + vs.eventSpacing,
                    vs.xOfDay(index) + vs.dayWidth - vs.eventSpacing, top + vs.allDayRowHeight - vs.eventSpacing)
                drawChip(canvas, rect, entity)
            }
        }
        canvas.drawLine(0f, vs.headerHeight, width.toFloat(), vs.headerHeight, vs.gridPaint)
    }

    /**
     * Lays out the timed events of one day: events that overlap share the column width, each in
     * the first column whose last event has ended.
     */
    private fun drawTimedEvents(canvas: Canvas, dayIndex: Int, day: Calendar, entities: List<WeekViewEntity>) {
        val vs = viewState
        val draft = adapter?.draftEntity()
        // The draft is left out here and drawn afterwards across the full day width. Sorting by
        // start and then longest first gives the longer of two items with the same start the left
        // column.
        val dayEvents = entities.filter { coversDay(it, day) && it !== draft }
            .sortedWith(compareBy({ it.startTime.timeInMillis }, { -it.endTime.timeInMillis }))
        for (group in overlapGroups(dayEvents)) {
            val columns = ArrayList<Long>()
            val placed = group.map { entity ->
                var column = columns.indexOfFirst { it <= entity.startTime.timeInMillis }
                if (column < 0) { columns.add(0L); column = columns.size - 1 }
                // start + 1 gives a zero-length item a column end after its start, so another item
                // starting at the same moment takes a new column instead of drawing on top of it.
                columns[column] = maxOf(entity.endTime.timeInMillis, entity.startTime.timeInMillis + 1)
                entity to column
            }
            // All items in a group share one width: three columns in a 300 px day give 100 px
            // each, even for an item that overlaps only one other.
            val columnWidth = vs.dayWidth / columns.size
            placed.forEach { (entity, column) ->
                val left = vs.xOfDay(dayIndex) + column * columnWidth
                drawChip(canvas, timedRect(entity, day, left, columnWidth), entity)
            }
        }
        if (draft != null && coversDay(draft, day)) {
            // Drawn after the other chips, so it covers them and its rect is recorded after
            // theirs.
            drawChip(canvas, timedRect(draft, day, vs.xOfDay(dayIndex), vs.dayWidth), draft)
        }
    }

    private fun overlapGroups(sorted: List<WeekViewEntity>): List<List<WeekViewEntity>> {
        // The input must be sorted by start. A new group starts when an item begins at or after
        // the latest end so far: 9-10, 9:30-11 and 11-12 give [9-10, 9:30-11] and [11-12]. Empty
        // input gives no groups.
        val groups = ArrayList<MutableList<WeekViewEntity>>()
        var groupEnd = Long.MIN_VALUE
        for (entity in sorted) {
            if (groups.isEmpty() || entity.startTime.timeInMillis >= groupEnd) {
                groups.add(mutableListOf())
                groupEnd = Long.MIN_VALUE
            }
            groups.last().add(entity)
            groupEnd = maxOf(groupEnd, entity.endTime.timeInMillis)
        }
        return groups
    }

    /** The part of a (possibly cross-day) event that falls on [day], at least a quarter hour tall. */
    private fun timedRect(entity: WeekViewEntity, day: Calendar, left: Float, width: Float): RectF {
        val dayStart = day.timeInMillis
        // Minutes from the day's start, clipped to this day: an item from 22:00 the day before to
        // 02:00 gives 0 to 120 here.
        val startMinute = ((maxOf(entity.startTime.timeInMillis, dayStart) - dayStart) / DateUtils.MINUTE_IN_MILLIS).toInt()
        val endMinute = ((minOf(entity.endTime.timeInMillis, CalendarUtils.plusDays(day, 1).timeInMillis) - dayStart) / DateUtils.MINUTE_IN_MILLIS)
            .toInt().coerceAtLeast(startMinute + 15)
        return RectF(left + viewState.eventSpacing, viewState.yOf(startMinute),
            left + width - viewState.eventSpacing, viewState.yOf(endMinute) - viewState.eventSpacing)
    }

    private fun drawChip(canvas: Canvas, rect: RectF, entity: WeekViewEntity) {
        val vs = viewState
        val style = entity.style
        val radius = vs.defaultCornerRadius
        // Recorded before any drawing, even for chips too small for text, so every drawn chip can
        // be tapped.
        chipBounds.add(rect to entity)
        style.backgroundColor?.let {
            chipPaint.style = Paint.Style.FILL
            chipPaint.color = it
            canvas.drawRoundRect(rect, radius, radius, chipPaint)
        }
        (style.pattern as? WeekViewEntity.Style.Pattern.DrawablePattern)?.drawable?.let { drawable ->
            canvas.save()
            canvas.clipRect(rect)
            // The drawable gets the chip's rect as its bounds, and the clip keeps its drawing
            // inside that rect.
            drawable.setBounds(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
            drawable.draw(canvas)
            canvas.restore()
        }
        // A chip with no fill always gets an outline, so it stays visible. The border colour falls
        // back from borderColor to textColor to the default event colour.
        if (style.isShowBorder || style.backgroundColor == null) {
            chipPaint.style = Paint.Style.STROKE
            // One density unit wide: 1 px at density 1 and 3 px at density 3.
            chipPaint.strokeWidth = resources.displayMetrics.density
            chipPaint.color = style.borderColor ?: style.textColor ?: vs.defaultEventColor
            canvas.drawRoundRect(rect, radius, radius, chipPaint)
        }
        val textPaint = vs.eventTextPaint
        textPaint.color = style.textColor ?: vs.defaultEventColor
        val available = rect.width() - 2 * vs.eventPadding
        // No text is drawn when the padded width is not positive or the chip is shorter than one
        // text size.
        if (available <= 0 || rect.height() < textPaint.textSize) return
        // the title wraps over as many lines as the chip is tall (a week's narrow column), the last one cut with "…"
        val lines = ((rect.height() - vs.eventPadding) / textPaint.fontSpacing).toInt().coerceAtLeast(1)
        if (lines == 1) {
            // a one-line chip (a short event) shows its title along its line, as far as the chip reaches
            canvas.save()
            canvas.clipRect(rect)
            // Not wrapped or ellipsized; the clip cuts the text off at the chip's edge.
            canvas.drawText(entity.title, 0, entity.title.length, rect.left + vs.eventPadding,
                rect.top + vs.eventPadding + textPaint.textSize, textPaint)
            canvas.restore()
            return
        }
        // Wraps to the padded width in at most lines lines, with the last one ellipsized at its
        // end.
        val title = StaticLayout.Builder.obtain(entity.title, 0, entity.title.length, textPaint, available.toInt())
            .setMaxLines(lines).setEllipsize(TextUtils.TruncateAt.END).setIncludePad(false).build()
        for (line in 0 until title.lineCount) {
            // Each line is drawn by its character range. Its baseline is the chip top plus padding
            // plus one text size plus the line's top offset.
            canvas.drawText(title.text, title.getLineStart(line), title.getLineEnd(line), rect.left + vs.eventPadding,
                rect.top + vs.eventPadding + textPaint.textSize + title.getLineTop(line), textPaint)
        }
    }

    private fun drawNowLine(canvas: Canvas, days: List<Calendar>) {
        // Drawn only when today is on the page, and only across today's column.
        val index = days.indexOfFirst { CalendarUtils.isToday(it) }
        if (index < 0) return
        val now = CalendarUtils.now()
        // Minutes since midnight: 14:30 gives 870.
        val y = viewState.yOf(CalendarUtils.hour(now) * 60 + CalendarUtils.minute(now))
        canvas.drawLine(viewState.xOfDay(index), y, viewState.xOfDay(index) + viewState.dayWidth, y, viewState.nowLinePaint)
    }

    /**
     * Feeds the week view: [submitList] hands it the items to show, [setDraft] a draft range (a new event or a
     * moved copy) that the user drags and taps to confirm, which reaches [onEventBound].
     */
    abstract class PagingAdapter<T : Any> {
        /**
         * Set through WeekView.adapter so that changes can request redraws; while it is null,
         * changes are stored but not drawn.
         */
        internal var weekView: WeekView? = null
        private var items: List<T> = emptyList()
        /**
         * Built once per submitList through createEvent, not on every frame.
         */
        private var entities: List<WeekViewEntity> = emptyList()
        private var draft: T? = null
        private var draftEntity: WeekViewEntity? = null
        /**
         * The draft's times, taken with CalendarUtils.copy in setDraft and after each move, and
         * passed on to onEventBound.
         */
        private var draftStart: Calendar? = null
        private var draftEnd: Calendar? = null

        abstract fun createEvent(event: T): WeekViewEntity

        abstract fun createBlockedTime(event: T): WeekViewEntity.BlockedTime<Any>

        /** Replaces the items shown. */
        fun submitList(list: List<T?>) {
            // Null items are dropped before createEvent is called.
            items = list.filterNotNull()
            entities = items.map { createEvent(it) }
            weekView?.invalidate()
        }

        /** Shows [item] as the draft range, replacing any earlier draft. */
        fun setDraft(item: T) {
            draft = item
            // A later setDraft replaces the earlier draft without calling onEventBound for it.
            val entity = createBlockedTime(item)
            draftStart = CalendarUtils.copy(entity.startTime)
            draftEnd = CalendarUtils.copy(entity.endTime)
            draftEntity = entity
            weekView?.invalidate()
        }

        /**
         * The draft is appended last, so onDraw sees it after the submitted items.
         */
        internal fun entities(): List<WeekViewEntity> = draftEntity?.let { entities + it } ?: entities

        internal fun draftEntity(): WeekViewEntity? = draftEntity

        internal fun moveDraft(minutes: Int) {
            val entity = draftEntity ?: return
            // Shifts the draft entity's own Calendars in place, so the objects given to its
            // builder change too; positive minutes move the draft later.
            entity.startTime.add(Calendar.MINUTE, minutes)
            entity.endTime.add(Calendar.MINUTE, minutes)
            draftStart = CalendarUtils.copy(entity.startTime)
            draftEnd = CalendarUtils.copy(entity.endTime)
        }

        internal fun confirmDraft() {
            // Does nothing when no draft times are set.
            onEventBound(draft, CalendarUtils.copy(draftStart ?: return), CalendarUtils.copy(draftEnd ?: return))
        }

        @Suppress("UNCHECKED_CAST")
        internal fun dispatchEventClick(entity: WeekViewEntity) = onEventClicked(entity.data as T)

        @Suppress("UNCHECKED_CAST")
        internal fun dispatchEventLongClick(entity: WeekViewEntity) = onEventLongClicked(entity.data as T)

        /** The draft was confirmed at [viewStartDate]..[viewEndDate]; it leaves the view. */
        open fun onEventBound(event: T?, viewStartDate: Calendar, viewEndDate: Calendar) {
            // An override that does not call super leaves the draft on screen.
            draft = null
            draftEntity = null
            weekView?.invalidate()
        }

        /**
         * Called from notifyRangeChanged with the first and last moments of the page.
         */
        open fun onVisibleRangeChanged(firstVisibleDate: Calendar, lastVisibleDate: Calendar) {}

        /**
         * Called with the page plus one page on each side, for loading ahead.
         */
        open fun onSelectedRangeChanged(startDate: Calendar, endDate: Calendar) {}

        open fun onEventClicked(event: T) {}

        open fun onEventLongClicked(event: T) {}

        /** A tap on an empty slot. */
        open fun onDayClicked(time: Calendar) {}

        open fun onDayLongClicked(time: Calendar) {}
    }
}
