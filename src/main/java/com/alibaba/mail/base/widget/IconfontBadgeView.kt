/*
 * Adds a corner badge on top of IconFontTextView. After the superclass draws, onDraw paints a
 * filled circle in the top-right corner holding the badge number when that is above 0; otherwise
 * it paints a plain red dot if the flag is set. The setters clamp their input and call
 * postInvalidate. redDotSize feeds both paths, as the dot radius and as the divisor that sizes the
 * number's circle.
 */
package com.alibaba.mail.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import app.resource.ColorRes2
import app.resource.DimenRes
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

class IconfontBadgeView(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int
) : IconFontTextView(context, attrs, defStyleAttr) {
  /**
   * setBadgeNum keeps this between 0 and 99, and 0 hides the number badge.
   */
  private var badgeNum = 0

  private var showRedDot = false

  private var redDotSize = 6

  private var circlePaint: Paint? = Paint()

  private var textPaint: Paint? = Paint()

  private var textBounds: Rect? = null

  constructor(
   context: Context,
   attrs: AttributeSet?
  ) : this(context, attrs, -1)

  init {
    circlePaint?.let {
      it.style = Paint.Style.FILL
      it.color = resources.getColor(ColorRes2.badgeBackground)
      it.isAntiAlias = true
    }

    textPaint?.let {
      it.color = resources.getColor(ColorRes2.badgeText)
    }
    // Replaces the default of 6 with the resource size in pixels before any draw.
    this.redDotSize = resources.getDimensionPixelSize(DimenRes.badgeRedDotSize)
  }

  private fun drawBadgeNum(
      canvas: Canvas
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "-1162909885")) {
          ipChange!!.`ipc$dispatch`("-1162909885", arrayOf(this,canvas))
          return
      }
      val width = measuredWidth
      val height = measuredHeight
      // redDotSize, taken back to dp, is used as a divisor here but as the radius in drawRedDot.
      // A 48x40 view with redDotSize 6 gives radius 40 / 6 = 6.
      val dotRadius = ((if (height > width) width else height) / (redDotSize / resources.displayMetrics.density)).toInt()
      textPaint?.let {
          // Tying the text size to the circle radius makes larger views draw larger numbers.
          it.textSize = dotRadius.toFloat()
          it.textAlign = Paint.Align.LEFT
          this.textBounds = Rect()
          it.getTextBounds(badgeNum.toString(), 0, badgeNum.toString().length, textBounds!!)

          // A circle centered at (width - r, r) with radius r touches the top and right edges.
          circlePaint?.let { c ->
              canvas.drawCircle((width - dotRadius).toFloat(), dotRadius.toFloat(),
                  dotRadius.toFloat(), c)
          }
          val fontMetrics = it.fontMetricsInt
          // Centers the text box vertically in the circle's 2r height: with r 6, top -6 and bottom
          // 2, the baseline is (12 - 8) / 2 + 6 = 8.
          val baseLine = (dotRadius * 2 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top
          // Centers the measured glyph width on the circle's center at width - r.
          canvas.drawText(
              badgeNum.toString(), (measuredWidth - dotRadius - (textBounds?.width()
              ?: 0) / 2).toFloat(), baseLine.toFloat(), it)
      }
  }

  private fun drawRedDot(
      canvas: Canvas
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1966628841")) {
          ipChange!!.`ipc$dispatch`("1966628841", arrayOf(this,canvas))
          return
      }
      val width = measuredWidth
      circlePaint?.let {
          canvas.drawCircle((width - redDotSize).toFloat(), redDotSize.toFloat(),
              redDotSize.toFloat(), it)
      }
  }

  fun setShouldShowRedDot(
      show: Boolean
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "-397884033")) {
          ipChange!!.`ipc$dispatch`("-397884033", arrayOf(this,show))
          return
      }
      this.showRedDot = show
      postInvalidate()
  }

  override fun onDraw(
      canvas: Canvas
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "713473503")) {
          ipChange!!.`ipc$dispatch`("713473503", arrayOf(this,canvas))
          return
      }
      super.onDraw(canvas)
      when {
          // The badge number takes precedence, and the red dot shows only while badgeNum is 0.
          badgeNum > 0 -> drawBadgeNum(canvas)
          showRedDot -> {
              drawRedDot(canvas)
          }
      }
  }

  fun setBadgeNum(
      num: Int
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1857409415")) {
          ipChange!!.`ipc$dispatch`("1857409415", arrayOf(this,num))
          return
      }
      // For example, 150 becomes 99 and -3 becomes 0.
      this.badgeNum = when {
          num > 99 -> {
              99
          }
          num < 0 -> {
              0
          }
          else -> {
              num
          }
      }
      postInvalidate()
  }

  fun setRedDotSize(
      size: Int
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "-1876351171")) {
          ipChange!!.`ipc$dispatch`("-1876351171", arrayOf(this,size))
          return
      }
      // Sizes of 1 or less are ignored and leave the current size in place.
      if (size <= 1) {
          return
      }
      this.redDotSize = when {
          // Values above the max dimension are capped to it, truncated to whole pixels.
          resources.getDimension(DimenRes.badgeRedDotMaxSize) < size -> {
              resources.getDimension(DimenRes.badgeRedDotMaxSize).toInt()
          }
          else -> {
              size
          }
      }
      postInvalidate()
  }

  companion object {
    @Transient
    private var `$ipChange`: IpChange? = null
  }
}
