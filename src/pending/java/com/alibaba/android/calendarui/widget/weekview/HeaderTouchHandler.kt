/*
 * Turns touches inside the expanded week header into horizontal paging of the header strip. The
 * position is kept in headerDataCenter.scrollOffset and mirrored into the view's origin.
 * handleTouchEvent claims a gesture when ACTION_DOWN lands inside headerBounds, seeds the offset
 * from the first visible date, and feeds events to a GestureDetector whose callbacks are this
 * class's own overrides. onScroll locks a direction and drags the offset, onFling pages by
 * numberOfVisibleDays, and a release without a fling snaps via goToNearestWeek. Snap and fling
 * share one flingAnimator and end by asking headerDataCenter to refresh.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.roundToInt

internal class HeaderTouchHandler(context: Context,
                                  private val viewState: ViewState,
                                  private val headerDataCenter: HeaderDataCenter,
                                  private val onInvalidation: () -> Unit,
                                  private val onDateTapUp: (Calendar) -> Unit) : GestureDetector.SimpleOnGestureListener(),
        OnTouchHandler {

    /**
     * True from an ACTION_DOWN inside the header until the matching ACTION_UP or ACTION_CANCEL;
     * only while it is set are later events forwarded to the gesture detector.
     */
    private var isTracking = false
    private val flingAnimator = ValueAnimator()
    /**
     * Copied from the scroll direction when a fling starts and kept until goToNearestWeek or reset
     * clears it, so handleTouchEvent skips snapping on release after a fling.
     */
    private var currentFlingDirection = Direction.None
    private var currentScrollDirection = Direction.None
    /**
     * A locked scroll direction flips only when one onScroll step moves further than this many
     * pixels the opposite way.
     */
    private val scaledTouchSlop: Int
    private val weekGestureDetector = GestureDetector(context, this)
    /**
     * Week-aligned first visible date taken on ACTION_DOWN; onFlingHorizontal pages from it, which
     * relies on a fling coming after a down in the same gesture.
     */
    private lateinit var preFlingFirstVisibleDate: Calendar

    init {
        scaledTouchSlop = getTouchSlop(context)
    }

    private fun settleVertical() {

    }

    /**
     * Moves scrollOffset.x to a day index whose remainder mod 7 equals today's position in the
     * week counted from firstDayOfWeek, stepping a week when the difference exceeds 3. With
     * dayWidth 100, index 2 and offset 1330, firstDay is 13 and 13 % 7 - 2 = 4 > 3, so 13 + 7 - 4
     * = 16 is chosen over 9, giving 1600.
     */
    private fun goToNearestWeek() {
        val dayWidth = headerDataCenter.dayWidth
        val index = CalendarUtils.dayOfWeek(CalendarUtils.today()) - viewState.firstDayOfWeek()
        val firstDay = (headerDataCenter.scrollOffset.x.toDouble() / dayWidth).roundToInt()
        val indexDiffer = firstDay % 7 - index
        var roundedDay: Int
        roundedDay = if (Math.abs(indexDiffer) > 3) {
            if (indexDiffer > 0) {
                firstDay + 7
            } else {
                firstDay - 7
            }
        } else {
            firstDay
        }
        roundedDay -= indexDiffer
        val destinationOffset = roundedDay * dayWidth
        if (headerDataCenter.scrollOffset.x != destinationOffset) {
            // Now scroll to the position.
            val startOffset = headerDataCenter.scrollOffset.x
            val weekStartOffset = CalendarUtils.dayOfWeek(viewState.firstVisibleDate()) - viewState.firstDayOfWeek()
            // onEnd and onCancel both leave the offset exactly on the destination; onEnd defers
            // the refresh while onCancel runs it immediately.
            flingAnimator.startAnimation(startOffset, destinationOffset, onStart = {
                headerDataCenter.scrolling = true
                headerDataCenter.markPending()
                viewState.currentOrigin().x = convertOffset(destinationOffset - weekStartOffset * dayWidth, dayWidth, viewState)
            },
                    onUpdate = { newOffset ->
                        headerDataCenter.scrollOffset.x = newOffset
                        onInvalidation()
                    }, onEnd = {
                headerDataCenter.scrolling = false
                headerDataCenter.scheduleRefresh()
                headerDataCenter.scrollOffset.x = destinationOffset
                onInvalidation()
            }, onCancel = {
                headerDataCenter.scrolling = false
                headerDataCenter.scrollOffset.x = destinationOffset
                headerDataCenter.refreshNow()
            })
        }
        // No more tracking of scroll direction, this will be determined again after touch event is completed.
        currentFlingDirection = Direction.None
        // Clearing both directions here means each onDown starts the next gesture with no locked
        // scroll or fling direction.
        currentScrollDirection = currentFlingDirection
    }

    fun reset() {
        flingAnimator.cancel()
        currentScrollDirection = Direction.None
        currentFlingDirection = currentScrollDirection
    }

    /**
     * Returns true for every tracked event, including the closing ACTION_UP, because isTouched is
     * read before isTracking is cleared; scrolling is reset per event, then set from the
     * detector's result.
     */
    override fun handleTouchEvent(event: MotionEvent): Boolean {
        var isTouched = isTracking
        headerDataCenter.scrolling = false
        if (event.action == MotionEvent.ACTION_DOWN) {
            // 判断是否在 HeaderBounds 内
            if (viewState.isHeaderExpanded() && event.x >= viewState.headerBounds().left && event.x <= viewState.headerBounds().right && event.y >= viewState.headerBounds().top && event.y <= viewState.headerBounds().bottom) {
                isTracking = true
                // The offset must be seeded before the detector sees the down, since onDown snaps
                // from this value at once.
                headerDataCenter.scrollOffset.x = headerDataCenter.getDateOffsetPixels(viewState.firstVisibleDate(), viewState.firstDayOfWeek())
                headerDataCenter.scrolling = weekGestureDetector.onTouchEvent(event)
                preFlingFirstVisibleDate = headerDataCenter.alignToWeekday(viewState.firstVisibleDate(), viewState.firstDayOfWeek())
                isTouched = true
            }
        } else if (isTracking) {
            headerDataCenter.scrolling = weekGestureDetector.onTouchEvent(event)
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // After a fling the animator already drives the offset, so snapping here would
                // start a second animation on it.
                if (currentFlingDirection == Direction.None) {
                    if (currentScrollDirection.isHorizontal()) {
                        goToNearestWeek()
                    } else if (currentScrollDirection.isVertical()) {
                        settleVertical()
                    }
                    currentScrollDirection = Direction.None
                }
                isTracking = false
            }
        }
        return isTouched
    }

    private fun flingVertical(velocityY: Float) {

    }

    /**
     * Pages by numberOfVisibleDays from preFlingFirstVisibleDate; isDirectionReversed swaps which
     * way Left and Right move in time, and velocity is not used. The target is clamped with
     * maxScrollOffset as the lower bound, so it must not exceed minScrollOffset or coerceIn
     * throws.
     */
    private fun onFlingHorizontal() {
        val direction = currentFlingDirection
        val startDate = preFlingFirstVisibleDate
        val endDate: Calendar
        endDate = when (direction) {
            Direction.Left -> {
                if (viewState.isDirectionReversed()) {
                    CalendarUtils.minusDays(startDate, DayOffsets.of(headerDataCenter.numberOfVisibleDays))
                } else {
                    CalendarUtils.plusDays(startDate, DayOffsets.of(headerDataCenter.numberOfVisibleDays))
                }
            }
            Direction.Right -> {
                if (viewState.isDirectionReversed()) {
                    CalendarUtils.plusDays(startDate, DayOffsets.of(headerDataCenter.numberOfVisibleDays))
                } else {
                    CalendarUtils.minusDays(startDate, DayOffsets.of(headerDataCenter.numberOfVisibleDays))
                }
            }
            else -> throw IllegalStateException()
        }
        val adjustedDestinationOffset = headerDataCenter.getPixelForDate(endDate)
                .coerceIn(headerDataCenter.maxScrollOffset, headerDataCenter.minScrollOffset)
        flingAnimator.startAnimation(headerDataCenter.scrollOffset.x, adjustedDestinationOffset, onStart = {
            headerDataCenter.markPending()
            val visibleDay = viewState.currentOrigin()
            when (direction) {
                Direction.Left -> {
                    // Shifts the view origin by one page: 7 visible days at a view dayWidth of 150
                    // move it by 1050 pixels.
                    visibleDay.x = viewState.currentOrigin().x - headerDataCenter.numberOfVisibleDays * viewState.dayWidth()
                }
                Direction.Right -> {
                    visibleDay.x = viewState.currentOrigin().x + headerDataCenter.numberOfVisibleDays * viewState.dayWidth()
                }
                else -> throw  IllegalStateException()
            }
        },
                onUpdate = { newX ->
                    headerDataCenter.scrollOffset.x = newX
                    onInvalidation()
                }, onEnd = {
            headerDataCenter.scheduleRefresh()
            headerDataCenter.scrollOffset.x = adjustedDestinationOffset
            onInvalidation()
        }, onCancel = {
            headerDataCenter.scrollOffset.x = adjustedDestinationOffset
            headerDataCenter.refreshNow()
        })
    }

    override fun onDown(e: MotionEvent): Boolean {
        goToNearestWeek()
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // With scrollOffset.x 250, a tap at x 120 and dayWidth 100, (250 - 120) / 100 = 1.3 rounds
        // up to 2, so the reported date is 2 days before today; the count is taken from today.
        val dayAndWeekOffset = ceil((headerDataCenter.scrollOffset.x - e.x)
                / headerDataCenter.dayWidth).toInt() * -1
        val calendar = CalendarUtils.copyOf(CalendarUtils.today())
        calendar.add(Calendar.DAY_OF_YEAR, dayAndWeekOffset)
        onDateTapUp(calendar)
        return true
    }

    /**
     * deltaX and deltaY are previous minus current positions, so a finger moving left gives a
     * positive deltaX and Direction.Left; with horizontal scrolling disabled, new scrolls are
     * always classed vertical.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, deltaX: Float, deltaY: Float): Boolean {
        val absDeltaX = Math.abs(deltaX)
        val absDeltaY = Math.abs(deltaY)
        val isHorizontalGestureEnabled = viewState.isHorizontalScrollingEnabled()
        when (currentScrollDirection) {
            Direction.None -> currentScrollDirection = if (absDeltaX > absDeltaY && isHorizontalGestureEnabled) {
                if (deltaX > 0) Direction.Left else Direction.Right
            } else {
                if (deltaY > 0) Direction.UP else Direction.DOWN
            }
            Direction.Left -> {
                // Change direction if there was enough change.
                if (absDeltaX > absDeltaY && deltaX < -scaledTouchSlop) {
                    currentScrollDirection = Direction.Right
                }
            }
            Direction.Right -> {
                // Change direction if there was enough change.
                if (absDeltaX > absDeltaY && deltaX > scaledTouchSlop) {
                    currentScrollDirection = Direction.Left
                }
            }
            Direction.UP -> if (absDeltaY > absDeltaX && deltaY < -scaledTouchSlop) {
                currentScrollDirection = Direction.DOWN
            }
            Direction.DOWN -> if (absDeltaY > absDeltaX && deltaY > scaledTouchSlop) {
                currentScrollDirection = Direction.UP
            }
        }

        when (currentScrollDirection) {
            Direction.Left, Direction.Right -> {
                // Only horizontal movement is clamped and marks the header data pending; vertical
                // movement just shifts scrollOffset.y.
                headerDataCenter.scrollOffset.x -= deltaX
                headerDataCenter.scrollOffset.x = headerDataCenter.scrollOffset.x.coerceIn(headerDataCenter.maxScrollOffset, headerDataCenter.minScrollOffset)
                headerDataCenter.markPending()
                onInvalidation()
            }
            Direction.DOWN, Direction.UP -> {
                headerDataCenter.scrollOffset.y -= deltaY
                onInvalidation()
            }
            else -> {
            }
        }
        return true
    }

    /**
     * The fling takes the locked scroll direction rather than the sign of the velocity, and
     * canceling first lets it replace a running snap or fling.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        //提前 Gate 掉无效的 onFling
        if (currentFlingDirection.isHorizontal() && !viewState.isHorizontalScrollingEnabled()) {
            return true
        }
        flingAnimator.cancel()
        currentFlingDirection = currentScrollDirection
        when {
            currentFlingDirection.isHorizontal() -> onFlingHorizontal()
            currentFlingDirection.isVertical() -> flingVertical(velocityY)
        }
        onInvalidation.invoke()
        return true
    }

    /**
     * Scales a header offset by the ratio of the view's day width to the header's day width.
     */
    private fun convertOffset(offset: Float, deltaPixel: Float, viewState: ViewState): Float {
        // With offset 900, header dayWidth 100 and view dayWidth 150, the result is 1350.
        return offset / deltaPixel * viewState.dayWidth()
    }


    /**
     * 获取两个光标切换事件的最小距离
     */
    private fun getTouchSlop(context: Context): Int {
        return ViewConfiguration.get(context).scaledTouchSlop
    }
}
