/*
 * A FrameLayout that meets IIconFontTextView by forwarding getView and setTextColor to an inner
 * view built by the registered uiDep. The class is open so it can be subclassed, and it does not
 * add the inner view as a child.
 */
package com.alibaba.dingtalk.feedback.dependency.viewinterface

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.alibaba.dingtalk.feedback.FeedbackDepRegistry

open class IconFontTextViewDelegate : FrameLayout, IIconFontTextView {

    /**
     * Built once per instance after the super constructor runs, using the uiDep the registry
     * returns at that moment.
     */
    private val innerViewDelegate = FeedbackDepRegistry.uiDep.createIconFontTextView(context)

    /**
     * Every constructor ends at the three-argument form, with null attrs and style 0 as defaults.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)

    override fun getView(): View {
        return innerViewDelegate.getView()
    }

    override fun setTextColor(color: Int) {
        innerViewDelegate.setTextColor(color)
    }
}
