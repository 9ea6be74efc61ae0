/*
 * An image view whose measured height follows its width at 16:9, regardless of the height spec.
 */
package com.alibaba.dingtalk.feedback.widget

import android.content.Context
import android.util.AttributeSet
import kotlin.math.floor

class Ratio16To9ImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Example: a width of 1000 gives 562.5, which is floored to 562.
        setMeasuredDimension(measuredWidth, floor(measuredWidth * 9F / 16.toDouble()).toInt())
    }
}
