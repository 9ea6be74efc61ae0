/*
 * A RecyclerView whose height is capped by the sum of a base maximum and an adjustable delta. Each
 * setter stores its value and requests layout, so the next onMeasure applies the new cap.
 */
package com.alibaba.dingtalk.feedback.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
): RecyclerView(context, attrs, defStyleAttr) {

    private var mMaxHeight: Int = 0

    private var mDeltaMaxHeight: Int = 0

    fun setMaxHeight(maxHeight: Int) {
        mMaxHeight = maxHeight
        requestLayout()
    }

    var maxHeightDelta: Int
        get() {
            return mDeltaMaxHeight
        }
        set(value) {
            mDeltaMaxHeight = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: a maximum of 600 and a delta of -100 give an AT_MOST cap of 500. A sum of zero
        // or less passes the parent's spec through unchanged, so no cap applies.
        val finalMaxHeight = mMaxHeight + mDeltaMaxHeight
        super.onMeasure(widthMeasureSpec,
            if (finalMaxHeight > 0) MeasureSpec.makeMeasureSpec(
                finalMaxHeight,
                MeasureSpec.AT_MOST
            )
            else heightMeasureSpec
        )
    }
}
