/*
 * Lets the user move or resize one event chip on the week grid by touch. A down fetches the chip
 * through onFetchEvent and chooses by finger position: a handle at either end means resize, the
 * body means drag. Each move rebuilds the event's times from copies taken at the down, plus a
 * quarter-hour step derived from finger travel and scrolling. Near the top or bottom edge, moves
 * scroll the grid vertically; near the left or right edge, a posted runnable animates a one-day
 * horizontal scroll and then re-anchors the event.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.content.Context
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import app.calendar.CalendarHolder
import com.alibaba.android.calendarui.widget.weekview.WeekViewEntity.CircleEventEntity
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class UpdateEventGestureHandler(
    context: Context,
    private val viewState: ViewState,
    private val touchHandler: TouchCallbacks,
    private val onFetchEvent: () -> EventChip2?,
    private val onRemoveEvent: (EventChip2) -> Unit,
    private val onInvalidation: () -> Unit
) : GestureDetector.SimpleOnGestureListener(), OnTouchHandler {

    /**
     * Only some events are fed to this detector, so taps and long presses reach touchHandler only
     * for gestures whose down hit the chip body.
     */
    private val gestureDetector = GestureDetector(context, this)

    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * This is the origin y at the down. getTimeDeltaMillis adds the scrolling done since then, so
     * an edge auto-scroll shifts the event even while the finger stays still.
     */
    private var downScrollY = 0f
    private var pressedEvent: EventChip2? = null

    /**
     * These are copies of the event's times at the down. Each move computes the new times from
     * them plus the total delta, so the steps never compound.
     */
    private var startCalendar: Calendar? = null
    private var endCalendar: Calendar? = null

    private var lastY = 0f
    private var lastX = 0f
    private var isDragging = false
    private var isResizing = false
    private var isResizingStart = false

    /**
     * Holds -1, 0 or 1 from getHorizontalEdgeDirection, and scrollRunnable stops at 0. edgeDate is
     * the day the event is moved to once the edge scroll ends.
     */
    private var edgeDirection = 0
    private var edgeDate: Calendar? = null
    private var lastDeltaMillis = 0L

    /**
     * Returns true only for a nonzero delta that differs from the last one stored. Zero is never
     * stored, so the sequence 15, 0, 15 minutes returns true only for the first call.
     */
    private fun updateDeltaIfChanged(millis: Long): Boolean {
        val distinct = millis != 0L && lastDeltaMillis != millis
        if (distinct) {
            lastDeltaMillis = millis
        }
        return distinct
    }

    private val animator = ValueAnimator()
    /**
     * The runnable first removes its own queued posts, so duplicates from repeated moves collapse
     * into one run. Origin x moves one dayWidth against the direction: with dayWidth 150, origin 0
     * and direction 1, the target is -150. Both end and cancel call finishEdgeScroll.
     */
    private val scrollRunnable = object : Runnable {
        override fun run() {
            CalendarHolder.secondaryProvider.handler.removeCallbacks(this)
            if (edgeDirection == 0) {
                animator.cancel()
                return
            }
            val targetX = viewState.currentOrigin.x - edgeDirection * viewState.dayWidth
            animator.startAnimation(
                fromValue = viewState.currentOrigin.x,
                toValue = targetX,
                duration = 200L,
                onUpdate = { value ->
                    viewState.currentOrigin.x = value
                    onInvalidation()
                },
                onEnd = { finishEdgeScroll() },
                onCancel = { finishEdgeScroll() }
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This is sampled before the down branch can set pressedEvent, so moves and ups report
        // themselves consumed only when a chip was already held.
        val wasHandled = pressedEvent != null
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (pressedEvent == null) {
                    // With no chip to edit, the down is declined.
                    pressedEvent = onFetchEvent() ?: run {
                        return false
                    }
                }

                // A down that misses both handles and the body clears the saved times, passes the
                // chip to onRemoveEvent and redraws. The down is still reported as consumed.
                if (!beginTouch(event)) {
                    resetState()
                    onRemoveEvent(pressedEvent!!)
                    onInvalidation()
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val eventChip = pressedEvent ?: return wasHandled
                // These are stored before dispatch because the 15-pixel threshold and
                // getTimeDeltaMillis read lastX and lastY, not the event itself.
                lastY = event.y
                lastX = event.x
                if (isResizing) {
                    handleResizeMove(eventChip, event)
                } else {
                    handleDragMove(eventChip, event)
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (pressedEvent != null) {
                    if (isResizing) {
                        resetResizeState()
                    } else {
                        forwardTouchIfDragging(event)
                    }
                }
                // Drops any queued edge scroll so days stop shifting after the finger lifts.
                // Clearing pressedEvent makes the next down fetch a chip again.
                CalendarHolder.secondaryProvider.handler.removeCallbacks(scrollRunnable)
                pressedEvent = null
            }
        }

        return wasHandled
    }

    override fun onLongPress(e: MotionEvent) {
        super.onLongPress(e)
        touchHandler.onEventLongPress(e.x, e.y)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        touchHandler.onEventTap(e.x, e.y)
        return super.onSingleTapUp(e)
    }

    private fun beginTouch(event: MotionEvent): Boolean {
        if (pressedEvent == null) {
            pressedEvent = onFetchEvent() ?: return false
        }
        val eventChip = pressedEvent!!
        // Handles are tested first and take precedence, so for a resize touch the short-circuit
        // skips onDragEventTouch and its gesture feed.
        val isResizeTouch = isTouchingResizeHandle(eventChip, event)

        val isDragTouch = isResizeTouch || onDragEventTouch(eventChip, event)

        if (isDragTouch) {
            touchDownY = event.y
            touchDownX = event.x
            downScrollY = viewState.currentOrigin.y
            startCalendar = eventChip.event.startTime.copyCalendar()
            endCalendar = eventChip.event.endTime.copyCalendar()
        }

        return isDragTouch
    }

    private fun onDragEventTouch(eventChip: EventChip2, event: MotionEvent): Boolean {
        val touched = isPointInRect(event, eventChip.bounds)
        isDragging = touched

        if (touched) {
            gestureDetector.onTouchEvent(event)
        }

        return touched
    }

    private fun isTouchingResizeHandle(eventChip: EventChip2, event: MotionEvent): Boolean {
        val slop = viewState.touchSlop
        val startRect = RectF().apply {
            // Each handle is a square of side 2 × touchSlop centred on the chip's point. When the
            // two squares overlap, the start handle wins.
            left = eventChip.startPoint.x - slop
            right = eventChip.startPoint.x + slop
            top = eventChip.startPoint.y - slop
            bottom = eventChip.startPoint.y + slop
        }

        isResizingStart = isPointInRect(event, startRect)
        val touchingResize = if (isResizingStart) {
            true
        } else {
            val endRect = RectF().apply {
                left = eventChip.endPoint.x - slop
                right = eventChip.endPoint.x + slop
                top = eventChip.endPoint.y - slop
                bottom = eventChip.endPoint.y + slop
            }
            isPointInRect(event, endRect)
        }

        isResizing = touchingResize
        return touchingResize
    }

    private fun handleDragMove(eventChip: EventChip2, event: MotionEvent) {
        if (startCalendar == null) return
        // Movement is ignored until the finger has travelled at least 15 pixels from the down
        // point on either axis.
        if (abs(lastX - touchDownX) < 15 && abs(lastY - touchDownY) < 15) return

        isDragging = false
        gestureDetector.onTouchEvent(event)

        val circleEvent = eventChip.event as? CircleEventEntity<*> ?: return
        val x = event.x
        val edgeSpeed = getVerticalEdgeSpeed(event)
        // Within 200 px of the grid top the speed is positive, and near the bottom it is negative.
        // The origin is kept between -maxScrollY and 0.
        if (edgeSpeed != 0f) {
            val nextY = viewState.currentOrigin.y + edgeSpeed
            viewState.currentOrigin.y = if (nextY > 0) {
                0f
            } else if (nextY < -viewState.maxScrollY) {
                -viewState.maxScrollY
            } else {
                nextY
            }
        }

        edgeDirection = getHorizontalEdgeDirection(event)
        // At a side edge no column lookup is done. The anchor stays null, which keeps the event's
        // current day, while edgeDate is set one day from its start and applied after the scroll
        // animation.
        val newStartDate = if (edgeDirection == 0) {
            // Day column under the finger: the last day whose start lies left of x
            var dayDate: Calendar? = null
            // The lookup depends on dayStartPositions iterating in ascending x. A finger left of
            // the first column gives null, which keeps the current day.
            for ((date, startX) in viewState.dayStartPositions) {
                if (x < startX) break
                dayDate = date
            }
            dayDate
        } else {
            val target = startOfDay(circleEvent.startTime).apply { add(Calendar.DAY_OF_YEAR, edgeDirection) }
            edgeDate = target
            scheduleEdgeScroll()
            null
        }

        moveEventTimes(
            event = circleEvent,
            targetDayDate = newStartDate,
            eventChip = eventChip
        )

        onInvalidation()
    }

    private fun handleResizeMove(eventChip: EventChip2, event: MotionEvent) {
        startCalendar ?: return
        endCalendar ?: return
        val circleEvent = eventChip.event as? CircleEventEntity<*> ?: return

        // This is the same vertical edge scroll as dragging, but with no horizontal edge handling,
        // so a resize never changes the day.
        val edgeSpeed = getVerticalEdgeSpeed(event)
        if (edgeSpeed != 0f) {
            val nextY = viewState.currentOrigin.y + edgeSpeed
            viewState.currentOrigin.y = if (nextY > 0) {
                0f
            } else if (nextY < -viewState.maxScrollY) {
                -viewState.maxScrollY
            } else {
                nextY
            }
        }
        resizeEventEdge(
            event = circleEvent,
            eventChip = eventChip
        )
        onInvalidation()
    }

    private fun getHorizontalEdgeDirection(event: MotionEvent): Int {
        return when {
            // If the grid is narrower than 400 px, both tests can hold and the left edge wins.
            event.x - viewState.gridBounds.left < 200f -> -1
            viewState.gridBounds.right - event.x < 200f -> 1
            else -> 0
        }
    }

    private fun getVerticalEdgeSpeed(event: MotionEvent): Float {
        val startThreshold = viewState.gridBounds.top + 200f
        if (event.y < startThreshold) {
            // With top 100, y 150 gives (200 - 50) / 5 = 30 px per move, and y at the top itself
            // gives 40.
            return (((200 - (event.y - viewState.gridBounds.top))) / 5).toFloat()
        }
        val endThreshold = viewState.gridBounds.bottom - 200f
        if (event.y > endThreshold) {
            // With bottom 1000, y 950 gives (-200 + 50) / 5 = -30 px per move.
            return (((-200) - (event.y - viewState.gridBounds.bottom)) / 5).toFloat()
        }
        return 0f
    }

    // Vertical movement snapped to 15-minute steps
    private fun getTimeDeltaMillis(y: Float): Long {
        val yDiff = y - touchDownY + (downScrollY - viewState.currentOrigin.y)
        // The step truncates toward zero in quarter hours. With hourHeight 60, a 40 px drag gives
        // 40 / 60 × 4 = 2.67, so 2 steps, or 30 minutes (1,800,000 ms); a -40 px drag gives -30
        // minutes.
        val offsetMinutes = (yDiff / viewState.hourHeight * 4).toInt() * 15
        return offsetMinutes * 60_000L
    }

    private fun moveEventTimes(
        event: CircleEventEntity<*>,
        targetDayDate: Calendar?,
        eventChip: EventChip2
    ) {
        val timeDelta = getTimeDeltaMillis(lastY)
        val duration = event.endTime.timeInMillis - event.startTime.timeInMillis
        // A null target, from an edge or from outside the columns, keeps the event's current day.
        val anchorDate = targetDayDate ?: event.startTime
        val updatedStart = startCalendar?.copyCalendar()?.apply {
            set(Calendar.YEAR, anchorDate.yearOf())
            set(Calendar.DAY_OF_YEAR, anchorDate.get(Calendar.DAY_OF_YEAR))
            timeInMillis += timeDelta
        }
        val updatedEnd = endCalendar?.copyCalendar()?.apply {
            set(Calendar.YEAR, anchorDate.yearOf())
            set(Calendar.DAY_OF_YEAR, anchorDate.get(Calendar.DAY_OF_YEAR))
            // If the copied end falls exactly at midnight on the anchor day, it moves to the
            // following midnight, so an event ending at 24:00 stays after its start.
            if (timeInMillis == startOfDay(this).timeInMillis) {
                timeInMillis += 24 * 60 * 60 * 1000
            }
            timeInMillis += timeDelta
        }

        if (updatedStart == null || updatedEnd == null) {
            return
        }

        val log = updateDeltaIfChanged(timeDelta)
        if (log) {
            touchHandler.onMoveStepChanged()
        }

        // If either shifted time leaves the anchor day, the event is pinned to the boundary it
        // crossed and keeps its length. A later shift puts the end at the next midnight; an
        // earlier shift puts the start at the day's start.
        if (CalendarHolder.secondaryProvider.isWithinDay(
                updatedStart,
                anchorDate
            ) && CalendarHolder.secondaryProvider.isWithinDay(updatedEnd, anchorDate)
        ) {
            event.startTime = updatedStart
            event.endTime = updatedEnd
        } else if (timeDelta >= 0L) {
            event.endTime.timeInMillis = startOfDay(anchorDate).timeInMillis + 24 * 60 * 60 * 1000
            event.startTime.timeInMillis = event.endTime.timeInMillis - duration
        } else {
            event.startTime = startOfDay(anchorDate)
            event.endTime.timeInMillis = event.startTime.timeInMillis + duration
        }

        applyTimeOffset(eventChip, viewState)
    }

    private fun resizeEventEdge(
        event: CircleEventEntity<*>,
        eventChip: EventChip2
    ) {
        val timeDelta = getTimeDeltaMillis(lastY)
        var log = false
        // The start is clamped between midnight of its day and 30 minutes before the end. For
        // example, with 9:00 to 10:00, a +2 h delta stops the start at 9:30.
        if (isResizingStart) {
            val minStart = startOfDay(event.startTime).timeInMillis
            val maxStart = event.endTime.timeInMillis - 30 * 60 * 1000
            val newStart = startCalendar!!.copyCalendar().apply {
                timeInMillis = max(
                    minStart,
                    min(timeInMillis + timeDelta, maxStart)
                )
            }
            event.startTime = newStart
            applyTimeOffset(eventChip, viewState)
        } else {
            // The end is clamped between 30 minutes after the current start and the next midnight
            // of the start's day.
            val maxEnd = startOfDay(event.startTime).timeInMillis + 24 * 60 * 60 * 1000
            val minEnd = event.startTime.timeInMillis + 30 * 60 * 1000
            val newEnd = endCalendar!!.copyCalendar().apply {
                timeInMillis = min(maxEnd, max(timeInMillis + timeDelta, minEnd))
            }
            event.endTime = newEnd
        }
        // onResizeStepChanged is called only when the quarter-hour step changes to a new nonzero
        // value.
        log = updateDeltaIfChanged(timeDelta)
        if (log) {
            touchHandler.onResizeStepChanged()
        }
    }

    /**
     * Only the down snapshot is cleared. isTouchingResizeHandle rewrites the resize flags on the
     * next down.
     */
    private fun resetState() {
        touchDownX = 0f
        touchDownY = 0f
        downScrollY = 0f
        startCalendar = null
        endCalendar = null
    }

    private fun resetResizeState() {
        isResizing = false
        isResizingStart = false
    }

    private fun forwardTouchIfDragging(event: MotionEvent) {
        if (isDragging) {
            gestureDetector.onTouchEvent(event)
        }
    }

    /**
     * All edges are inclusive, unlike RectF.contains, which excludes the right and bottom edges.
     */
    private fun isPointInRect(event: MotionEvent, bounds: RectF): Boolean {
        return event.x >= bounds.left &&
            event.x <= bounds.right &&
            event.y >= bounds.top &&
            event.y <= bounds.bottom
    }

    private fun scheduleEdgeScroll() {
        // The first day shift waits 200 ms. Every move near an edge posts again, and the runnable
        // removes the extra posts when it runs.
        CalendarHolder.secondaryProvider.handler.postDelayed(scrollRunnable, 200)
    }

    /**
     * Re-runs the move with edgeDate as the anchor day, so the event lands one day past its start
     * in the scroll direction.
     */
    private fun finishEdgeScroll() {
        pressedEvent?.let { eventChip ->
            (eventChip.event as? CircleEventEntity<*>)?.let { circleEvent ->
                moveEventTimes(circleEvent, edgeDate, eventChip)
            }
        }
        onInvalidation()
    }
}
