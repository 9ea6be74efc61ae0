/*
 * Draws a dashed rectangle inside the view's padding and, when a description is set, a bold label
 * centered in it. The init block reads colors, border width, label and label size from the
 * DragRectView styleable attributes, with resource colors, 4 px and 14 dp as fallbacks. onDraw
 * picks the active or normal colors from isActivated for both border and label, and each setter
 * stores its value and calls invalidate. Every method first offers the call to the companion's
 * `$ipChange` through AndroidInstantRuntime.support and, when accepted, forwards it via
 * ipc$dispatch instead of running its body.
 */
package com.alibaba.mail.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.resource.ColorRes2
import app.resource.StyleableAttrs
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

class DragRectView(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {
  /**
   * One Paint serves both the border and the label, and onDraw switches its color, style, size and
   * stroke width between them, so each draw sets these again rather than relying on earlier state.
   */
  private val paint = Paint()

  private var normalColor = 0

  private var activeColor = 0

  private var borderWidth = 0

  private var description: String? = null

  private var descNormalColor = 0

  private var descActiveColor = 0

  private var descTextSize = 0

  constructor(
   context: Context,
   attrs: AttributeSet?
  ) : this(context, attrs, -1)

  init {
      val typedArray = context.obtainStyledAttributes(
          attrs, StyleableAttrs.DragRectView, defStyleAttr, 0)

      normalColor = typedArray.getColor(StyleableAttrs.DragRectView_normalColor, context.resources.getColor(ColorRes2.dragRectNormal))
      activeColor = typedArray.getColor(StyleableAttrs.DragRectView_activeColor, context.resources.getColor(ColorRes2.dragRectActive))
      // Dimension attributes come back in pixels, and the fallback 4 is already pixels, not dp.
      borderWidth = typedArray.getDimensionPixelSize(StyleableAttrs.DragRectView_borderWidth, 4)
      description = typedArray.getString(StyleableAttrs.DragRectView_description)
      descNormalColor = typedArray.getColor(StyleableAttrs.DragRectView_descNormalColor, context.resources.getColor(ColorRes2.dragRectNormal))
      descActiveColor = typedArray.getColor(StyleableAttrs.DragRectView_descActiveColor, context.resources.getColor(ColorRes2.dragRectActive))
      // The fallback scales 14 by display density, so at density 2.0 the label is 28 px; toInt
      // drops any fraction.
      descTextSize = typedArray.getDimensionPixelSize(
          StyleableAttrs.DragRectView_descTextSize,
          (context.resources.displayMetrics.density * 14).toInt()
      )

      // The TypedArray must be recycled only after every read, since nothing can be read from it
      // afterwards.
      typedArray.recycle()

      paint.apply {
          isAntiAlias = true
          textAlign = Paint.Align.CENTER
          pathEffect = DashPathEffect(floatArrayOf(10f, 15f), 0f)
          isFakeBoldText = true
      }
  }

  override fun onDraw(
      canvas: Canvas
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "512415942")) {
          ipChange!!.`ipc$dispatch`("512415942", arrayOf(this,canvas))
          return
      }
      super.onDraw(canvas)
      if (isActivated) {
          paint.color = activeColor
      } else {
          paint.color = normalColor
      }
      paint.style = Paint.Style.STROKE
      // Edges sit inside the padding, so padding 8 on a 100 px wide view puts the vertical edges
      // at x 8 and 92.
      val left: Float = paddingLeft.toFloat()
      val top: Float = paddingTop.toFloat()
      val right: Float = (width - paddingRight).toFloat()
      val bottom: Float = (height - paddingBottom).toFloat()
      // Keeps the stroke width from before the border widens it, so the label can be drawn with
      // that width afterwards.
      val sw: Float = paint.strokeWidth
      paint.strokeWidth = borderWidth.toFloat()

      val path: android.graphics.Path = Path()
      path.moveTo(left, top)
      path.lineTo(right, top)
      path.lineTo(right, bottom)
      path.lineTo(left, bottom)
      path.lineTo(left, top)
      canvas.drawPath(path, paint)
      path.close()

      description?.let {
          if (isActivated) {
              paint.color = descActiveColor
          } else {
              paint.color = descNormalColor
          }
          // Fill style and the saved stroke width keep the text from being drawn as a thick
          // outline.
          paint.textSize = descTextSize.toFloat()
          paint.strokeWidth = sw
          paint.style = Paint.Style.FILL

          val fontMetrics = paint.fontMetrics
         // Integer right shifts halve the sums: y is the vertical center minus the midpoint of
         // fontMetrics.top and bottom, which centers the glyphs. For a center of 50 with top -15
         // and bottom 4 this gives 50 - (-8) - 2 = 56, because -15 shr 1 rounds down to -8.
         canvas.drawText(it, ((left + right).toInt() shr 1).toFloat(),
              (((top + bottom).toInt() shr 1) -
                  (fontMetrics.top.toInt() shr 1) -
                  (fontMetrics.bottom.toInt() shr 1)).toFloat(), paint)
      }
  }

  fun setActiveColor(
      activeColor: Int
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1766395100")) {
          ipChange!!.`ipc$dispatch`("1766395100", arrayOf(this,activeColor))
          return
      }
      this.activeColor = activeColor
      invalidate()
  }

  fun setDescActiveColor(
      descActiveColor: Int
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1447932299")) {
          ipChange!!.`ipc$dispatch`("1447932299", arrayOf(this,descActiveColor))
          return
      }
      this.descActiveColor = descActiveColor
      invalidate()
  }

  fun setDescNormalColor(
      descNormalColor: Int
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "903315658")) {
          ipChange!!.`ipc$dispatch`("903315658", arrayOf(this,descNormalColor))
          return
      }
      this.descNormalColor = descNormalColor
      invalidate()
  }

  /**
   * The size is in pixels and reaches paint.textSize on the next onDraw.
   */
  fun setDescTextSize(
      descTextSize: Int
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "-1059538916")) {
          ipChange!!.`ipc$dispatch`("-1059538916", arrayOf(this,descTextSize))
          return
      }
      this.descTextSize = descTextSize
      invalidate()
  }

  fun setNormalColor(
      normalColor: Int
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1221778459")) {
          ipChange!!.`ipc$dispatch`("1221778459", arrayOf(this,normalColor))
          return
      }
      this.normalColor = normalColor
      invalidate()
  }

  /**
   * This stores the text and calls invalidate so it is drawn on the next frame.
   */
  fun setDescription(
      desc: String
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1747604082")) {
          ipChange!!.`ipc$dispatch`("1747604082", arrayOf(this,desc))
          return
      }
      description = desc
      invalidate()
  }

  companion object {
    @Transient
    private var `$ipChange`: IpChange? = null
  }
}
