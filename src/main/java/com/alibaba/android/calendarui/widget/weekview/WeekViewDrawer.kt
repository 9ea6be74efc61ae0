/*
 * Defines the drawing contract for week view layers.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.Canvas

interface WeekViewDrawer {
    fun onSizeChanged(width: Int, height: Int) {}
    fun draw(canvas: Canvas)
}
