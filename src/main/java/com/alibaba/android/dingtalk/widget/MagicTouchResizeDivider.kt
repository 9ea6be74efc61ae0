/*
 * Draws a vertical bar centred horizontally in the view, plus an optional icon centred in both
 * directions. While the view is pressed or activated it switches to the press colour and icon and
 * widens the bar by one dp. The setters only store values, which appear on the next onDraw.
 */
package com.alibaba.android.dingtalk.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class MagicTouchResizeDivider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        View(context, attrs, defStyleAttr) {

    private var normalIcon: Bitmap? = null

    private var pressIcon: Bitmap? = null

    private var normalColor = Color.GRAY // 默认颜色灰色
    private var pressColor = Color.DKGRAY // 默认按压色深灰色

    /**
     * Bar width in pixels when the view is idle.
     */
    private var midWidth = 1

    private val paint = Paint().apply {
        this.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width
        val h = height

        var drawW = midWidth

        // Halving the spare width centres the bar; for example w=21 and drawW=1 give x=10.
        var x = (w - drawW) shr 1

        var icon = normalIcon

        if (!isPressed && !isActivated) {
            paint.color = normalColor
        } else {
            paint.color = pressColor
            icon = pressIcon

            // 点击拖动时让分割线变粗
            val touch = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    resources.displayMetrics).toInt()
            // At density 2, touch=2, so x goes from 10 to 8 and drawW from 1 to 3, spanning 8 to
            // 11.
            x -= touch
            drawW += touch
        }

        canvas.drawRect(x.toFloat(), 0f, (x + drawW).toFloat(), h.toFloat(), paint)

        // With no icon set only the bar is drawn; an icon larger than the view gets a negative
        // offset and is clipped evenly on both sides.
        icon?.also {
            val left = ((w - it.width) shr 1).toFloat()
            val top = ((h - it.height) shr 1).toFloat()
            canvas.drawBitmap(it, left, top, null)
        }
    }

    /**
     * 通过Drawable的id设置移动时的图标
     */
    fun setMidNormalSlideIcon(iconRes: Int) {
        val bitmap = BitmapFactory.decodeResource(resources, iconRes, null)
        setMidNormalSlideIcon(bitmap)
    }

    /**
     * 通过Drawable的id设置移动时的图标
     */
    fun setMidPressSlideIcon(iconRes: Int) {
        val bitmap = BitmapFactory.decodeResource(resources, iconRes, null)
        setMidPressSlideIcon(bitmap)
    }

    /**
     * 设置移动时的图标
     */
    fun setMidNormalSlideIcon(bitmap: Bitmap) {
        normalIcon = bitmap
    }

    /**
     * 设置移动时的图标
     */
    fun setMidPressSlideIcon(bitmap: Bitmap) {
        pressIcon = bitmap
    }

    /**
     * 设置分割线的颜色
     */
    fun setMidNormalColor(color: Int) {
        normalColor = color
    }

    /**
     * 设置分割线的颜色
     */
    fun setMidPressColor(color: Int) {
        pressColor = color
    }

    /**
     * Read on every draw; the value is in pixels, not dp.
     */
    fun setMidWidth(widthPx: Int) {
        this.midWidth = widthPx
    }
}
