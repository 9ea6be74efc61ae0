/*
 * Plain value snapshot of paint settings; as a data class, two instances with equal fields compare
 * and hash equal.
 */
package com.alibaba.android.calendarui.widget.weekview

import android.graphics.Paint
import android.graphics.Typeface

data class TextPaintCachedParameter(
    val flags: Int,
    val style: Paint.Style,
    val textAlign: Paint.Align,
    val textSize: Float,
    val color: Int,
    val typeface: Typeface?,
)
