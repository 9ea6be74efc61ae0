/*
 * A FrameLayout that meets IIconFontCheckbox by forwarding the checked state, getView and
 * setTextColor to an inner checkbox built by the registered uiDep. This class does not add the
 * inner view as a child. As a result, getView returns that inner view, not this layout.
 */
package com.alibaba.dingtalk.feedback.dependency.viewinterface

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.alibaba.dingtalk.feedback.FeedbackDepRegistry

class IconFontCheckboxDelegate : FrameLayout, IIconFontCheckbox {

    /**
     * Runs after the super constructor, so context is available, and reads
     * FeedbackDepRegistry.uiDep at construction time, including for views inflated from XML.
     */
    private val innerViewDelegate = FeedbackDepRegistry.uiDep.createIconFontCheckbox(context)

    override var isChecked: Boolean
        get() = innerViewDelegate.isChecked
        set(value) {
            innerViewDelegate.isChecked = value
        }

    /**
     * Both shorter constructors chain down to the three-argument one, passing null attrs and style
     * 0, so every path reaches super and the initializer above.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)

    override fun getView(): View {
        return innerViewDelegate.getView()
    }

    override fun setTextColor(color: Int) {
        innerViewDelegate.setTextColor(color)
    }
}
