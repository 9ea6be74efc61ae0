/*
 * Models one calendar entry for the month view as a sealed type with a single data class, Event,
 * plus the style and icon value holders it carries. Callers fill an EventBuilder, whose build
 * checks the required fields, fills unset styles with defaults and asks
 * CalendarHolder.secondaryProvider whether the span is multi-day. Derived flags such as isCrossDay
 * and shouldShowInHeader are recomputed on every read from stored fields and from providers on
 * CalendarHolder, so they follow provider state at call time. copyWithTime gives a shifted copy
 * through the data class copy.
 */
package com.alibaba.android.calendarui.widget.monthview

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import app.calendar.CalendarHolder
import resources.DefaultResIds
import com.alibaba.android.calendarui.widget.base.HeaderEventEnum
import java.util.Calendar

/**
 * Event is the only subclass, which lets the when in copyWithTime stay exhaustive with one branch;
 * adding a subclass makes that when fail to compile until it gets a branch.
 */
sealed class CalendarEvent {
    /**
     * The only var here, and a var in Event too, so it can be reassigned after build while every
     * other property stays fixed.
     */
    abstract var aggregatedId: String?
    abstract val detailFromTitle: CharSequence?
    abstract val detailTitle: CharSequence
    abstract val endTime: Calendar
    abstract val id: String
    abstract val isAllDay: Boolean
    abstract val isMergeEvent: Boolean
    abstract val isMultiDay: Boolean
    abstract val isTask: Boolean
    abstract val eventData: Any?
    abstract val isTaskFinishOrDone: Boolean
    abstract val shouldShowStrikeThrough: Boolean

    abstract val realStartTime: Calendar?
    abstract val realEndTime: Calendar?
    abstract val sortedTime: Long

    abstract val startTime: Calendar
    abstract val style: EventStyle
    abstract val title: CharSequence
    abstract val detailLocationTitle: CharSequence?
    abstract val detailStyle: IconStyle

    /**
     * Measures from startTime to realEndTime. A null realEndTime falls back to endTime.
     * EventBuilder never sets realEndTime, so built events always take that endTime path.
     */
    val isCrossDay: Boolean get() = CalendarHolder.secondaryProvider.isCrossDay(startTime.timeInMillis, realEndTime?.timeInMillis ?: endTime.timeInMillis)
    /**
     * These read the stored flags on each call; isMultiDay itself was fixed at build time from the
     * start, end and all-day values.
     */
    val isAllDayOrMultiDay: Boolean get() = isAllDay || isMultiDay
    val isMultiDayAllDay: Boolean get() = isMultiDay && isAllDay
    private val isNotAllDay get() = !isAllDay
    /**
     * True only for a multi-day event with clock times, for example isMultiDay true and isAllDay
     * false.
     */
    val isMultiDayTimed: Boolean get() = isMultiDay && isNotAllDay

    /**
     * Returns a data class copy with the new times; every other property, including isMultiDay and
     * the real start and end times, is carried over as is and not recomputed from the new span.
     * Omitted arguments pass the same Calendar instances, so the copy and the source share them.
     */
    fun copyWithTime(
        startTime: Calendar = this.startTime,
        endTime: Calendar = this.endTime
    ): CalendarEvent {
        return when (this) {
            is Event<*> -> this.copy(startTime = startTime, endTime = endTime)
        }
    }

    /**
     * The constructor default textColor is 0, while EventStyleBuilder.build falls back to the
     * provider's eventTextColor, so the two paths give different text colors when none is set.
     */
    class EventStyle(
        val fillColor: Int = Color.TRANSPARENT,
        val width: Int = 0,
        val borderColor: Int = Color.TRANSPARENT,
        val textColor: Int = 0,
        val pattern: EventPattern? = null
    ) {

        /**
         * A null field means unset; build swaps each null for a default, so a builder can be built
         * with no setter calls at all.
         */
        class EventStyleBuilder {
            private var fillColor: Int? = null
            private var width: Int? = null

            private var borderColor: Int? = null

            private var textColor: Int? = null

            private var pattern: EventPattern? = null
            /**
             * The provider color is read only when textColor was never set, so setTextColor skips
             * that lookup.
             */
            fun build(): EventStyle {
                CalendarHolder.application.resources
                return EventStyle(
                    fillColor = fillColor ?: Color.TRANSPARENT,
                    width = width ?: 0,
                    borderColor = borderColor ?: Color.TRANSPARENT,
                    textColor = textColor ?: CalendarHolder.primaryProvider.getColor(
                        DefaultResIds.eventTextColor
                    ),
                    pattern = pattern
                )
            }

            fun setTextColor(@ColorInt textColor: Int): EventStyleBuilder {
                return this.apply { this.textColor = textColor }
            }

            fun setBorderColor(@ColorInt borderColor: Int): EventStyleBuilder {
                return this.apply { this.borderColor = borderColor }
            }

            fun setWidth(width: Int): EventStyleBuilder {
                return this.apply { this.width = width }
            }

            fun setPattern(pattern: EventPattern): EventStyleBuilder {
                return this.apply { this.pattern = pattern }
            }

            fun setFillColor(@ColorInt fillColor: Int): EventStyleBuilder {
                return this.apply { this.fillColor = fillColor }
            }
        }
    }

    /**
     * The color default calls the primary provider each time the constructor runs without a color,
     * so the IconStyle() fallback in EventBuilder.build also reaches
     * CalendarHolder.primaryProvider.
     */
    class IconStyle(
        val color: Int = CalendarHolder.primaryProvider.getColor(
            DefaultResIds.eventIconColor
        ),
        val mergeIcon: String = "",
        val dotIcon: String = "",
        val alpha: Float = 0.4f,
        val pattern: EventPattern? = null
    ) {
        /**
         * build mirrors the IconStyle constructor defaults; mergeIcon has no setter here, so built
         * styles always take its fallback.
         */
        class IconStyleBuilder {
            private var color: Int? = null
            private var mergeIcon: String? = null
            private var dotIcon: String? = null
            private var alpha: Float? = null
            private var pattern: EventPattern? = null

            fun build(): IconStyle {
                return IconStyle(
                    color = color
                        ?: CalendarHolder.primaryProvider.getColor(DefaultResIds.eventIconColor),
                    mergeIcon = mergeIcon ?: "",
                    dotIcon = dotIcon ?: "",
                    alpha = alpha ?: 0.4f,
                    pattern = pattern
                )
            }

            fun setAlpha(alpha: Float): IconStyleBuilder {
                return this.apply { this.alpha = alpha }
            }

            fun setDotIcon(icon: String): IconStyleBuilder {
                return this.apply { this.dotIcon = icon }
            }

            fun setPattern(pattern: EventPattern): IconStyleBuilder {
                return this.apply { this.pattern = pattern }
            }

            fun setColor(color: Int): IconStyleBuilder {
                return this.apply { this.color = color }
            }
        }
    }

    /**
     * Wraps an optional drawable that both EventStyle and IconStyle can carry.
     */
    class EventPattern(
        val drawable: Drawable?
    ) {
        /**
         * Equality defers to the drawable's own equals, so two patterns match only when their
         * drawables compare equal; two null drawables also match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EventPattern) return false

            if (drawable != other.drawable) return false

            return true
        }

        /**
         * Null maps to 0 so that patterns equal under equals, null ones included, hash alike.
         */
        override fun hashCode(): Int {
            return drawable?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Pattern(drawable=$drawable)"
        }

    }

    /**
     * The header rule is fetched from the primary provider on every call, so the result can change
     * when that setting changes. For example, a timed event for which isCrossDay is true shows
     * under AllDayAndMultiDayOver24Hour but not under AllDay.
     */
    fun shouldShowInHeader(): Boolean {
        return when (CalendarHolder.primaryProvider.getHeaderEventEnum()) {
            HeaderEventEnum.AllDay -> {
                return isAllDay
            }

            HeaderEventEnum.AllDayAndMultiDayOver24Hour -> {
                return isCrossDay || isAllDay
            }

            else -> {
                // Any other enum value uses the all-day-or-multi-day rule, so a newly added
                // HeaderEventEnum value lands here unless it gets its own branch.
                return isAllDayOrMultiDay
            }
        }
    }

    /**
     * Generated equals, hashCode and copy cover every constructor property, including the mutable
     * aggregatedId, so reassigning aggregatedId changes the hash of an event already held in a
     * hash-based set or map.
     */
    data class Event<T>(
        override val id: String,
        override var aggregatedId: String?,
        override val title: CharSequence,
        override val startTime: Calendar,
        override val endTime: Calendar,
        override val realStartTime: Calendar?,
        override val realEndTime: Calendar?,
        override val isAllDay: Boolean,
        override val isMultiDay: Boolean,
        override val isMergeEvent: Boolean,
        val isTaskOrTbTask: Boolean,
        val isTbTask: Boolean,
        override val isTask: Boolean,
        override val isTaskFinishOrDone: Boolean,
        override val shouldShowStrikeThrough: Boolean,
        override val style: EventStyle,
        override val detailTitle: CharSequence,
        override val detailLocationTitle: CharSequence?,
        override val detailFromTitle: CharSequence?,
        override val detailStyle: IconStyle,
        override val sortedTime: Long,
        val data: T,
        override val eventData: Any?,
    ) : CalendarEvent() {

        /**
         * The internal constructor limits creation to this module. value becomes both data and the
         * initial eventData, and no setter changes eventData, so in built events the two hold the
         * same object.
         */
        class EventBuilder<T> internal constructor(private val value: T) {
            /**
             * No setter sets this, so built events start with a null aggregatedId that can only be
             * assigned later on the event itself.
             */
            private var aggregatedId: String? = null

            private var title: CharSequence? = null

            private var startTime: Calendar? = null

            private var endTime: Calendar? = null

            /**
             * Neither real time has a setter, so built events carry null for both.
             */
            private var realStartTime: Calendar? = null

            private var realEndTime: Calendar? = null

            private var style: EventStyle? = null

            /**
             * The flags start false; isMergeEvent, isTaskOrTbTask, isTbTask, isTask,
             * isTaskFinishOrDone and shouldShowStrikeThrough have no setters here, so built events
             * carry false for them.
             */
            private var isAllDay = false

            private var isMergeEvent = false

            private var isTaskOrTbTask = false

            private var isTbTask = false

            private var isTask = false

            private var isTaskFinishOrDone = false

            private var shouldShowStrikeThrough = false

            private var detailTitle: CharSequence? = null

            private var detailLocationTitle: CharSequence? = null

            private var detailFromTitle: CharSequence? = null

            private var detailStyle: IconStyle? = null

            /**
             * No setter changes sortedTime, so built events carry 0.
             */
            private var sortedTime = 0L

            private var id: String = ""

            private var eventData: Any? = value

            /**
             * Arguments evaluate left to right, so a builder missing several required values
             * reports the first of title, startTime, endTime and detailTitle. The !! on the times
             * only run after those null checks passed in the same call. isMultiDay is computed by
             * secondaryProvider from start, end and isAllDay. Unset style and detailStyle become
             * EventStyle() and IconStyle(), not the builders' defaults.
             */
            fun build(): CalendarEvent {
                return Event(
                    id = id,
                    aggregatedId = aggregatedId,
                    title = title ?: throw IllegalStateException("title == null"),
                    startTime = startTime ?: throw IllegalStateException("startTime == null"),
                    endTime = endTime ?: throw IllegalStateException("endTime == null"),
                    realStartTime = realStartTime,
                    realEndTime = realEndTime,
                    isAllDay = isAllDay,
                    isMultiDay = CalendarHolder.secondaryProvider.isMultiDay(
                        startTime = startTime!!.timeInMillis,
                        endTime = endTime!!.timeInMillis,
                        isAllDay = isAllDay,
                    ),
                    isMergeEvent = isMergeEvent,
                    isTaskOrTbTask = isTaskOrTbTask,
                    isTbTask = isTbTask,
                    isTask = isTask,
                    isTaskFinishOrDone = isTaskFinishOrDone,
                    shouldShowStrikeThrough = shouldShowStrikeThrough,
                    style = style ?: EventStyle(),
                    detailTitle = detailTitle
                        ?: throw IllegalStateException("detailTitle == null"),
                    detailLocationTitle = detailLocationTitle,
                    detailFromTitle = detailFromTitle,
                    detailStyle = detailStyle ?: IconStyle(),
                    sortedTime = sortedTime,
                    data = value,
                    eventData = eventData
                )
            }

            /**
             * Besides isAllDay itself, this value feeds the isMultiDay computation in build.
             */
            fun setAllDay(isAllDay: Boolean): EventBuilder<T> {
                this.isAllDay = isAllDay
                return this
            }

            fun setDetailFromTitle(detailFromTitle: CharSequence?): EventBuilder<T> {
                this.detailFromTitle = detailFromTitle
                return this
            }

            fun setDetailLocationTitle(detailLocationTitle: CharSequence?): EventBuilder<T> {
                this.detailLocationTitle = detailLocationTitle
                return this
            }

            fun setDetailStyle(detailStyle: IconStyle): EventBuilder<T> {
                this.detailStyle = detailStyle
                return this
            }

            /**
             * Required: build throws IllegalStateException when this was never called.
             */
            fun setDetailTitle(title: CharSequence): EventBuilder<T> {
                detailTitle = title
                return this
            }

            /**
             * Stores the Calendar reference without copying, so later changes to the passed object
             * show up in the built event; the same holds for setStartTime.
             */
            fun setEndTime(endTime: Calendar): EventBuilder<T> {
                this.endTime = endTime
                return this
            }

            fun setId(id: String): EventBuilder<T> {
                this.id = id
                return this
            }

            fun setStartTime(startTime: Calendar): EventBuilder<T> {
                this.startTime = startTime
                return this
            }

            fun setStyle(style: EventStyle): EventBuilder<T> {
                this.style = style
                return this
            }

            /**
             * Required: build throws IllegalStateException when this was never called.
             */
            fun setTitle(title: CharSequence): EventBuilder<T> {
                this.title = title
                return this
            }
        }

    }

}
