/*
 * Holds one event's on-screen layout state. Column placement is stored as ratios of a column
 * width, and pixel bounds are kept in `bounds` for hit testing. Touch code records a last position
 * and compares later ones against it.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.PointF
import android.graphics.RectF
import android.text.StaticLayout

internal data class EventChip2(
    val event: EventEntity, val originalEvent: EventEntity
) {

    var leftRatio = 0f

    var widthRatio = 0f

    var column = 0
    var startsBeforeDay = false

    var endsAfterDay = false

    var pressed = false

    var startMinute = 0

    var icon: TextLayoutParams? = null

    var textLayout: StaticLayout? = null
    // 上次记录的位置，用于判断是否发生了移动
    private var lastX = 0f
    private var lastY = 0f

    var bounds: RectF = RectF()

    var title: CharSequence = event.title
    val startPoint = PointF(-1f, -1f)
    val endPoint = PointF(-1f, -1f)

    /**
     * Combines id with start millis, so two chips of one event on different starts get distinct
     * keys.
     */
    fun getKey() = "${event.id}-${event.startTime.timeInMillis}"

    fun setLastPosition(x: Float, y: Float) {
        lastX = x
        lastY = y
    }

    fun isPositionChanged(x: Float, y: Float) = x != this.lastX || y != this.lastY

    /**
     * Edges are exclusive, so a point exactly on the border is not inside.
     */
    fun containsPoint(x: Float, y: Float) = x > this.bounds.left && x < this.bounds.right && y > this.bounds.top && y < this.bounds.bottom

    override fun toString() = "EventChip(event=$event, originalEvent=$originalEvent)"

}
