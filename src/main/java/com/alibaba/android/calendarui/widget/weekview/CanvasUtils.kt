package com.alibaba.android.calendarui.widget.weekview

import android.graphics.Canvas
import android.graphics.RectF

/** Canvas helpers of the week view's drawers. */
object CanvasUtils {

    /** Runs [block] with the canvas clipped to [bounds], and restores the canvas after. */
    inline fun drawInBounds(canvas: Canvas, bounds: RectF, block: Canvas.() -> Unit) {
        val count = canvas.save()
        canvas.clipRect(bounds)
        try {
            canvas.block()
        } finally {
            canvas.restoreToCount(count)
        }
    }
}
