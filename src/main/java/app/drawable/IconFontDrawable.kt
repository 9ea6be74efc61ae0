/*
 * One Paint, fixed at a single colour and centre alignment, does all the drawing. draw resizes the
 * text to the current bounds on every call, so the bounds, not the intrinsic size, decide how big
 * the glyph appears.
 */
package app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Draws an icon-font glyph (or any short text) in one colour, centred in its bounds and sized to
 * their height. setWidth/setHeight give the intrinsic size.
 */
class IconFontDrawable(private val text: String, color: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        textAlign = Paint.Align.CENTER
    }
    /**
     * A value of -1 reports no intrinsic size until setWidth or setHeight is called.
     */
    private var width = -1
    private var height = -1

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        paint.textSize = bounds.height().toFloat()
        // ascent is negative and descent is positive, so this moves the baseline down by half
        // their sum. With a centre of 50, an ascent of -80 and a descent of 20, the baseline is 50
        // + 30 = 80.
        val baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
