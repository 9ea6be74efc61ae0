/*
 * Value types that WeekView draws and hit-tests, each made through a builder that fills in
 * defaults and requires both times. Apart from the mutable id, every field is fixed once built,
 * though the Calendar objects themselves can still be shifted in place. Event builders return the
 * sealed base type and BlockedTime builders return BlockedTime<T>, which matches what
 * PagingAdapter.createEvent and createBlockedTime must return. Style holds the colours and
 * optional drawable that drawChip reads; a null colour makes drawChip fall back to its own
 * defaults.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.drawable.Drawable
import java.util.Calendar

/**
 * One item the week view shows: an [Event] (timed or all-day) or a [BlockedTime] (the draft
 * range being created or moved). Adapters build them with the nested builders.
 */
sealed class WeekViewEntity {
    abstract var id: String
    abstract val title: CharSequence
    abstract val startTime: Calendar
    abstract val endTime: Calendar
    abstract val style: Style
    /**
     * The item this entity was built from; WeekView casts it back to the adapter's item type on
     * clicks.
     */
    abstract val data: Any
    /**
     * Items that span days go to WeekView's header even when this is false.
     */
    abstract val isAllDay: Boolean

    class Event<T : Any> internal constructor(
        override var id: String,
        override val title: CharSequence,
        override val startTime: Calendar,
        override val endTime: Calendar,
        val location: CharSequence?,
        override val isAllDay: Boolean,
        override val style: Style,
        override val data: T
    ) : WeekViewEntity() {

        class Builder<T : Any>(private val data: T) {
            /**
             * Null ids and titles become empty strings, so neither is ever null once built.
             */
            private var id: String = ""
            private var title: CharSequence = ""
            /**
             * Kept as given, not copied, so WeekView's draft moves shift these same Calendar
             * objects.
             */
            private var startTime: Calendar? = null
            private var endTime: Calendar? = null
            private var location: CharSequence? = null
            private var allDay = false
            /**
             * The default style has no colours, so WeekView draws an outlined chip in its default
             * event colour.
             */
            private var style = Style.Builder().build()

            fun setId(id: String?) = apply { this.id = id ?: "" }
            fun setTitle(title: CharSequence?) = apply { this.title = title ?: "" }
            fun setStartTime(startTime: Calendar) = apply { this.startTime = startTime }
            fun setEndTime(endTime: Calendar) = apply { this.endTime = endTime }
            fun setLocation(location: CharSequence?) = apply { this.location = location }
            fun setAllDay(allDay: Boolean) = apply { this.allDay = allDay }
            fun setStyle(style: Style) = apply { this.style = style }

            fun build(): WeekViewEntity {
                // Both times are required; a missing one makes requireNotNull throw
                // IllegalArgumentException with the given message.
                val start = requireNotNull(startTime) { "startTime == null" }
                val end = requireNotNull(endTime) { "endTime == null" }
                return Event(id, title, start, end, location, allDay, style, data)
            }
        }
    }

    class BlockedTime<T : Any> internal constructor(
        override var id: String,
        override val title: CharSequence,
        override val startTime: Calendar,
        override val endTime: Calendar,
        override val style: Style,
        val header: Header?,
        override val data: T
    ) : WeekViewEntity() {
        /**
         * Always false, so a draft reaches the header only when it spans days.
         */
        override val isAllDay: Boolean
            get() = false

        class Builder<T : Any>(private val data: T) {
            private var id: String = ""
            private var title: CharSequence = ""
            private var startTime: Calendar? = null
            private var endTime: Calendar? = null
            private var style = Style.Builder().build()
            private var header: Header? = null

            fun setId(id: String?) = apply { this.id = id ?: "" }
            fun setTitle(title: CharSequence?) = apply { this.title = title ?: "" }
            fun setStartTime(startTime: Calendar) = apply { this.startTime = startTime }
            fun setEndTime(endTime: Calendar) = apply { this.endTime = endTime }
            fun setStyle(style: Style) = apply { this.style = style }
            fun setHeader(header: Header) = apply { this.header = header }

            /**
             * Applies the same checks as Event.Builder.build.
             */
            fun build(): BlockedTime<T> {
                val start = requireNotNull(startTime) { "startTime == null" }
                val end = requireNotNull(endTime) { "endTime == null" }
                return BlockedTime(id, title, start, end, style, header, data)
            }
        }

        /** The colours of the time labels shown beside a blocked range. */
        class Header(val textColor: Int?, val backgroundColor: Int?) {
            class Builder {
                private var textColor: Int? = null
                private var backgroundColor: Int? = null
                fun setTextColor(color: Int) = apply { textColor = color }
                fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
                fun build() = Header(textColor, backgroundColor)
            }
        }
    }

    class Style(
        val textColor: Int?,
        val backgroundColor: Int?,
        val borderColor: Int?,
        val isShowBorder: Boolean,
        val pattern: Pattern?
    ) {
        class Builder {
            private var textColor: Int? = null
            private var backgroundColor: Int? = null
            private var borderColor: Int? = null
            /**
             * False by default; drawChip still outlines any chip that has no background colour.
             */
            private var showBorder = false
            private var pattern: Pattern? = null

            fun setTextColor(color: Int) = apply { textColor = color }
            fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
            fun setBorderColor(color: Int) = apply { borderColor = color }
            fun setShowBorder(show: Boolean) = apply { showBorder = show }
            fun setPattern(pattern: Pattern) = apply { this.pattern = pattern }
            fun build() = Style(textColor, backgroundColor, borderColor, showBorder, pattern)
        }

        /**
         * WeekView draws a DrawablePattern's drawable inside the chip, and a null drawable draws
         * nothing.
         */
        sealed class Pattern {
            /** [drawable] tiled every [spacing] pixels, tinted with [color]. */
            class DrawablePattern(val color: Int, val spacing: Int, val drawable: Drawable?) : Pattern()
        }
    }
}
