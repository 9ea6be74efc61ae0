/*
 * Draws a dashed rectangle inset by the view's padding, with an optional line of text centred
 * inside it, and picks its colors from the view's activated state. The constructor reads every
 * setting from styled attributes once and prepares a single shared Paint. Each onDraw reuses that
 * Paint, first as a stroke for the outline and then as a fill for the text. The setters replace
 * one field and call invalidate so the next draw uses it.
 */
package com.android.drawerlayoutdemo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.alibaba.mail.base.component.Colors
import com.alibaba.mail.base.component.Styleables

class DragRectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1)
    : View(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private var normalColor = 0
    private var activeColor = 0

    private var lineWidth = 0

    private var description: String? = null
    private var descNormalColor = 0
    private var descActiveColor = 0
    private var descTextSize = 0

    init {

        val array = context.obtainStyledAttributes(attrs, Styleables.DragRectView, defStyleAttr, 0)

        normalColor = array.getColor(Styleables.DragRectView_normalColor, context.resources.getColor(Colors.alm_common_primary_red_28_percent))
        activeColor = array.getColor(Styleables.DragRectView_activeColor, context.resources.getColor(Colors.alm_common_primary_red))

        // The fallback of 4 is raw pixels and is not scaled by density, unlike the text size
        // below.
        lineWidth = array.getDimensionPixelSize(Styleables.DragRectView_lineWidth, 4)

        description = array.getString(Styleables.DragRectView_dragDescription)
        descNormalColor = array.getColor(Styleables.DragRectView_descTextNormalColor, context.resources.getColor(Colors.alm_common_primary_red_28_percent))
        descActiveColor = array.getColor(Styleables.DragRectView_descTextActiveColor, context.resources.getColor(Colors.alm_common_primary_red))
        // The default text size is 14 scaled by screen density, so a density of 2 gives 28 pixels.
        descTextSize = array.getDimensionPixelSize(Styleables.DragRectView_descTextSize, (14 * context.resources.displayMetrics.density).toInt())
        array.recycle()

        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        // Dashes are 10 pixels drawn, then 15 pixels skipped, starting at phase 0.
        paint.pathEffect = DashPathEffect(floatArrayOf(10f, 15f), 0f)
        paint.isFakeBoldText = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (isActivated) {
            paint.color = activeColor
        } else {
            paint.color = normalColor
        }
        paint.style = Paint.Style.STROKE

        // The outline follows the padding edges, so padding insets the rectangle from the view
        // bounds.
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // The original stroke width is saved here so the text pass can restore it after the
        // outline used lineWidth.
        val strokeWidth = paint.strokeWidth
        paint.strokeWidth = lineWidth.toFloat()
        val path = Path()
        path.moveTo(left, top)
        path.lineTo(right, top)
        path.lineTo(right, bottom)
        path.lineTo(left, bottom)
        path.lineTo(left, top)
        canvas?.drawPath(path, paint)
        path.close()

        // A local copy lets the nullable var be smart-cast to a non-null String.
        val description = this.description
        if (description != null) {
            if (isActivated) {
                paint.color = descActiveColor
            } else {
                paint.color = descNormalColor
            }
            paint.textSize = descTextSize.toFloat()
            paint.strokeWidth = strokeWidth
            paint.style = Paint.Style.FILL
            // fontMetrics.top is negative and bottom is positive, so subtracting half of each
            // moves the text down to the middle; with top 0, bottom 100 and metrics -20 and 6, the
            // baseline is 50 + 10 - 3 = 57.
            val fontMetrics = paint.fontMetrics
            // Baseline that centres the text vertically inside the rect
            val baseLine = (((top + bottom).toInt()).shr(1) - (fontMetrics.top.toInt()).shr(1) - (fontMetrics.bottom.toInt()).shr(1))

            // The x centre uses integer halving; with left 8 and right 201 it is 209 shr 1 = 104.
            canvas?.drawText(description, (((left + right).toInt()).shr(1)).toFloat(), baseLine.toFloat(), paint)
        }
    }


    fun setActiveColor(activeColor: Int) {
        this.activeColor = activeColor
        invalidate()
    }

    fun setDescActiveColor(descActiveColor: Int) {
        this.descActiveColor = descActiveColor
        invalidate()
    }

    fun setDescNormalColor(descNormalColor: Int) {
        this.descNormalColor = descNormalColor
        invalidate()
    }

    fun setDescTextSize(descTextSize: Int) {
        this.descTextSize = descTextSize
        invalidate()
    }

    fun setDescription(description: String) {
        this.description = description
        invalidate()
    }

    fun setNormalColor(normalColor: Int) {
        this.normalColor = normalColor
        invalidate()
    }

}
