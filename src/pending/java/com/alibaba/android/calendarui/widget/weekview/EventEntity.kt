/*
 * Models one week-view entry as a sealed class with two data variants, ordinary events and blocked
 * time, and derives layout decisions from their times and flags. Header placement depends on the
 * global setting read through CalendarHolder, and collidesWith checks it first, so header entries
 * and timed entries never collide with each other. collidesWith may call subtract on either
 * entity's end time, so it is not a pure comparison and its outcome can depend on which entity is
 * the receiver. createCopy is how callers get a variant with new times while keeping every other
 * field.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.drawable.Drawable
import app.calendar.CalendarHolder
import com.alibaba.android.calendarui.widget.base.HeaderEventEnum
import java.util.Calendar
import kotlin.math.roundToInt

internal sealed class EventEntity {

    abstract val id: String

    abstract val aggregatedId: String?

    abstract val title: CharSequence

    abstract val startTime: Calendar

    abstract val endTime: Calendar

    abstract val realEndTime: Calendar

    abstract val subtitle: CharSequence?

    abstract val isAllDay: Boolean

    abstract val isMultiDay: Boolean

    abstract val isTask: Boolean

    abstract val style: Style

    abstract val eventData: Any

    /**
     * Millisecond difference divided by 60000 and rounded to the nearest minute, so 90 000 ms
     * gives 1.5 and then 2.
     */
    val durationMinutes: Int
        get() = ((endTime.timeInMillis - startTime.timeInMillis) / 60000f).roundToInt()

    private val isTimed: Boolean
        get() = !isAllDay

    fun isAllDayOrMultiDay(): Boolean {
        return isAllDay || isMultiDay
    }

    /**
     * True only when the entry is all-day and the time utilities accept its start-to-end range.
     */
    fun isAllDayWithinRange(): Boolean {
        val span = CalendarHolder.timeUtils().isWithinRange(startTime.timeInMillis, endTime.timeInMillis)
        return span && isAllDay
    }

    fun isHeaderVisible(): Boolean {
        // The AllDay setting uses only isAllDay, the 24-hour setting adds entries whose real span
        // exceeds 24 hours, and any other setting falls back to all-day or multi-day.
        return when (CalendarHolder.config().headerEventEnum()) {
            HeaderEventEnum.AllDay -> {
                isAllDay
            }
            HeaderEventEnum.AllDayAndMultiDayOver24Hour -> {
                val spans = spansMoreThan24Hours()
                spans || isAllDay
            }
            else -> {
                isAllDayOrMultiDay()
            }
        }
    }

    /**
     * When this entity ends where the other starts it returns false at once, but when this entity
     * starts where the other ends it adjusts the other entity and still runs the overlap test
     * below.
     */
    fun collidesWith(other: EventEntity): Boolean {
        if (isHeaderVisible() != other.isHeaderVisible()) {
            return false
        }
        if (startTime.isEqual(other.startTime) && endTime.isEqual(other.endTime)) {
            return true
        }
        // Touching events are separated by shifting the earlier end back slightly
        if (endTime.isEqual(other.startTime)) {
            endTime.subtract(1.asDuration())
            return false
        }
        if (startTime.isEqual(other.endTime)) {
            other.endTime.subtract(1.asDuration())
        }
        // Closed-interval overlap test: both ends are inclusive, so intervals that merely share an
        // endpoint would count as colliding.
        return !startTime.isAfter(other.endTime) && !endTime.isBefore(other.startTime)
    }

    fun isWithinDayRange(startDay: Int, endDay: Int): Boolean {
        // Both ends must lie inside the inclusive day-index range, so an entry reaching past
        // either bound is rejected.
        return startTime.dayIndex() >= startDay && endTime.dayIndex() <= endDay
    }

    fun isPartiallyVisible(): Boolean {
        return !startTime.isSameDay(endTime) && isTimed
    }

    /**
     * Uses realEndTime rather than endTime, so an adjusted display end does not change the result.
     */
    private fun spansMoreThan24Hours(): Boolean {
        return CalendarHolder.timeUtils().isOver24Hours(startTime.timeInMillis, realEndTime.timeInMillis)
    }

    /**
     * The when is exhaustive over the two sealed variants, and each data-class copy keeps every
     * field except the two times.
     */
    fun createCopy(startTime: Calendar = this.startTime, endTime: Calendar = this.endTime): EventEntity {
        return when (this) {
            is Event<*> -> {
                copy(startTime = startTime, endTime = endTime)
            }
            is BlockedTime<*> -> {
                copy(startTime = startTime, endTime = endTime)
            }
        }
    }

    data class Event<T : Any>(
        override val id: String,
        override val aggregatedId: String?,
        override val title: CharSequence,
        override val startTime: Calendar,
        override val endTime: Calendar,
        override val realEndTime: Calendar,
        val realStartTime: Calendar,
        override val subtitle: CharSequence?,
        override val isAllDay: Boolean,
        override val isMultiDay: Boolean,
        override val isTask: Boolean,
        val isTaskFinishOrDone: Boolean,
        override val style: Style,
        override val eventData: Any,
        val data: T?
    ) : EventEntity()

    data class BlockedTime<T : Any>(
        override val id: String,
        override val aggregatedId: String?,
        override val title: CharSequence,
        override val subtitle: CharSequence?,
        override var startTime: Calendar,
        override var endTime: Calendar,
        override val realEndTime: Calendar,
        val realStartTime: Calendar,
        override val style: Style,
        override val eventData: Any,
        // 编辑阻塞时间的一些样式
        val editBlockTimeStyle: EditBlockTimeStyle,
        val data: T?
    ) : EventEntity() {
        /**
         * isAllDay, isMultiDay and task are not constructor parameters, so copy, equals and
         * hashCode ignore them; they start false, and no member shown here changes them.
         */
        override val isTask: Boolean
            get() = task
        override var isAllDay: Boolean = false
            private set
        override var isMultiDay: Boolean = false
            private set
        private var task: Boolean = false


        /**
         * 编辑的阻塞时间的一些样式，一般作为辅助编辑样式
         * */
        data class EditBlockTimeStyle(
            val blockTimeAnchorMarginHorizontal: Int = 0,
            val blockTimeAnchorRadius: Int = 0,
            val blockTimeAnchorColor: Int = 0,
            val blockTimeAnchorStrokeWidth: Int = 0,
            val blockTimeAnchorStrokeColor: Int = 0
        )
    }

    /**
     * Every colour and size is nullable with a null default, while isShowBorder defaults to true.
     */
    data class Style(
        val textColor: Int? = null,
        val textSelectedColor: Int? = null,
        val indicatorColor: Int? = null,
        val backgroundColor: Int? = null,
        val borderColor: Int? = null,
        val pattern: WeekViewEntity.Style.Pattern? = null,
        val borderWidth: Int? = null,
        val cornerRadius: Int? = null,
        val styleDrawable: Drawable? = null,
        val isShowBorder: Boolean = true,
    )
}
