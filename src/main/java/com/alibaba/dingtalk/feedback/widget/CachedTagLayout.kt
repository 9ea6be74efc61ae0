/*
 * Lays out tag views left to right and wraps onto a new row when the next tag would overflow the
 * padded width, with a fixed gap between tags and between rows. onMeasure and onLayout walk the
 * children with the same wrapping rule: the first sizes the group, the second places each child.
 * setTags keeps the child count equal to the tag list, then binds every child by position. Views
 * it removes go into a pool that is emptied on detach.
 */
package com.alibaba.dingtalk.feedback.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.alibaba.dingtalk.feedback.FeedbackData
import com.alibaba.dingtalk.feedback.FeedbackDepRegistry
import java.util.ArrayList
import kotlin.jvm.JvmOverloads

/**
 * 带缓存的标签布局
 */
class CachedTagLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? =
null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        /**
         * 水平方向标签间隔
         */
        private val TAG_MARGIN = FeedbackDepRegistry.baseDep.dp2px(12f)
        /**
         * 垂直方向标签间隔
         */
        private val LINE_MARGIN = TAG_MARGIN
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps content plus vertical padding at the spec size,
     * and UNSPECIFIED uses content plus padding; the result never falls below the suggested
     * minimum height.
     */
    private fun measureHeight(measureSpec: Int, contentHeight: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        var specSize = MeasureSpec.getSize(measureSpec)
        var result = 0
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            result = contentHeight + paddingTop + paddingBottom
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize)
            }
        }

        return Math.max(result, suggestedMinimumHeight)
    }

    /**
     * Same rule as measureHeight, using horizontal padding and the suggested minimum width.
     */
    private fun measureWidth(measureSpec: Int, contentWidth: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        var specSize = MeasureSpec.getSize(measureSpec)
        var result = 0
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            result = contentWidth + paddingLeft + paddingRight
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize)
            }
        }

        return Math.max(result, suggestedMinimumWidth)
    }

    /**
     * Receives the views setTags removes when the tag list shrinks.
     */
    private val mTagViewPool by lazy { ArrayList<View>() }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mTagViewPool.clear()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var currentLeft: Int = paddingLeft
        var currentTop: Int = paddingTop
        // Row width inside the padding, taken from the bounds passed to this layout pass.
        val availableWidth: Int = (right) - (left) - paddingRight -
                paddingLeft

        var maxLineHeight = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            // Example with a gap of 10 and available width 100: widths 40, 40 and 40 start at
            // offsets 0 and 50, and the third would need 100 + 40 > 100, so it wraps.
            if (currentLeft - paddingLeft + child.measuredWidth <= availableWidth) {
                child.layout(currentLeft, currentTop, currentLeft +
                        child.measuredWidth, currentTop + child.measuredHeight)
                currentLeft += (child.measuredWidth + TAG_MARGIN)
                maxLineHeight = Math.max(maxLineHeight, child.measuredHeight)
            } else {
                // Move down by the tallest child of the finished row plus the row gap.
                currentTop += maxLineHeight + LINE_MARGIN
                currentLeft = paddingLeft
                child.layout(currentLeft, currentTop, currentLeft +
                        child.measuredWidth, currentTop + child.measuredHeight)
                currentLeft = paddingLeft + (child.measuredWidth + TAG_MARGIN)
                maxLineHeight = child.measuredHeight
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val currentWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft -
                paddingRight
        var totalTagWidth = 0
        var totalTagHeight = 0
        var maxTagHeight = 0
        var maxTagWidth = 0
        for (index in 0 until childCount) {
            val child: View = getChildAt(index)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // totalTagWidth carries a trailing gap after each tag, so two 40 wide tags with a gap
            // of 10 reach 100, and a third tag wraps.
            if (totalTagWidth + child.measuredWidth <= currentWidth) {
                totalTagWidth += child.measuredWidth
                totalTagWidth += TAG_MARGIN
                maxTagHeight = Math.max(maxTagHeight, child.measuredHeight)
            } else {
                totalTagHeight += maxTagHeight + LINE_MARGIN
                // Drop the finished row's trailing gap before comparing its width.
                maxTagWidth = Math.max(maxTagWidth, totalTagWidth -
                        TAG_MARGIN)
                totalTagWidth = child.measuredWidth + TAG_MARGIN
                maxTagHeight = child.measuredHeight
            }
        }
        // Content height is each completed row plus its gap, plus the last row's height.
        val measuredHeight = measureHeight(heightMeasureSpec, totalTagHeight +
                maxTagHeight)
        // Rows of 90 and 40, with trailing gaps removed, give a content width of 90.
        val measuredWidth = measureWidth(widthMeasureSpec, Math.max(maxTagWidth,
            totalTagWidth - TAG_MARGIN))

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    interface IViewFactory {
        fun createView(): View
    }

    interface IViewBinder {
        fun bindView(position: Int, view: View)
    }

    fun setTags(tags: List<FeedbackData.SelectableText>, viewFactory: IViewFactory,
                viewBinder: IViewBinder) {
        // Existing children are kept and rebound; the factory is called only for missing views. An
        // empty list moves every child into the pool.
        if (childCount > tags.size) {
            for (index in tags.size until childCount) {
                mTagViewPool.add(getChildAt(index))
            }
            removeViews(tags.size, childCount - tags.size)
        } else if (childCount < tags.size) {
            for (index in childCount until tags.size) {
                addView(viewFactory.createView())
            }
        }

        // Reused views are bound too, so the binder must set all state for the given position.
        for (index in 0 until childCount) {
            viewBinder.bindView(index, getChildAt(index))
        }
    }

}
