/*
 * Replaces a range of text with a tag: a drawable background behind the text, inset by padding on
 * both sides and shifted right by marginStart. getSize reserves the width, and draw paints the
 * drawable and then the text, both lifted above the line's baseline.
 */
package com.alibaba.mail.base.widget

import android.graphics.Paint
import app.context2.ArtifactRegistry
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

class DrawableTagSpan(
  private val textSize: Float,
  private val textColor: Int,
  private val drawableRes: Int,
  private val padding: Float, // 左右padding
  private val marginStart: Float
) : android.text.style.ReplacementSpan() {

  override fun draw(
    canvas: android.graphics.Canvas,
    text: CharSequence?,
    start: Int,
    end: Int,
    x: Float,
    top: Int,
    y: Int,
    bottom: Int,
    paint: Paint
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "422202460")) {
          ipChange!!.`ipc$dispatch`("422202460", arrayOf(this,canvas,text,start,end,x,top,y,bottom,paint))
          return
      }
    paint.apply {
      textSize = this@DrawableTagSpan.textSize
      color = this@DrawableTagSpan.textColor
    }
    // The text size is set on the paint before measuring, so this width matches the one getSize
    // measured.
    val textLength = paint.measureText(text, start, end)
    val context = ArtifactRegistry.getContext()

    val drawable = context.resources?.getDrawable(drawableRes)
    val baseline = y
    // Raises the baseline by half the distance from baseline to bottom: with y 40 and bottom 50 it
    // becomes 35.
    val actualBaseLine = baseline - (bottom - baseline) / 2f
    val lineOffset = x + marginStart // 距离行开头的距离
    val realOffset = lineOffset + textLength + 2 * padding
    // With top 0, bottom 50, actualBaseLine 35 and padding 4, bottomOffset is 11 and topOffset is 39.
    // These are passed as the top and bottom bounds.
    val bottomOffset = top + (bottom - actualBaseLine) - padding
    val topOffset = actualBaseLine + padding
    drawable?.setBounds(lineOffset.toInt(), bottomOffset.toInt(), realOffset.toInt(), topOffset.toInt())
    drawable?.draw(canvas)

    text?.let {
        canvas.drawText(it, start, end, lineOffset + padding,
            baseline - (bottom - baseline) / 2f, paint)
    }
  }

  override fun getSize(
    paint: Paint,
    text: CharSequence?,
    start: Int,
    end: Int,
    fm: Paint.FontMetricsInt?
  ): Int {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1102528876")) {
          return ipChange!!.`ipc$dispatch`("1102528876", arrayOf(this,paint,text,start,end,fm)) as Int
      }
    paint.apply {
      textSize = this@DrawableTagSpan.textSize
    }
    val textLength = paint.measureText(text, start, end)
    // Reserves room for the text, padding on both sides and marginStart twice, although draw
    // shifts by it only on the left. Text 40, padding 4 and margin 6 give 60, with the drawable
    // spanning x+6 to x+54; fm is not changed, so line metrics stay as they are.
    return (textLength + 2 * padding + 2 * marginStart).toInt()
  }

  companion object {
    @Transient
    private var `$ipChange`: IpChange? = null
  }
}
