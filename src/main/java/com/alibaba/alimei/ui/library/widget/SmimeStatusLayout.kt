/*
 * Shows a two-line S/MIME status, a title and a description, inside a FrameLayout that inflates
 * its own layout when constructed. The three child views are looked up once. setStatus then maps
 * each enum value to a color and string pair for both lines. Failures use the error color on both
 * lines, while passes use the normal title and description colors. Click handling is attached to
 * the inner container rather than to this layout itself.
 */
package com.alibaba.alimei.ui.library.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.LayoutIds2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import app.util2.ViewUtils2

/**
 * s/mime加解密状态标识
 */
class SmimeStatusLayout(
    context: Context, attrs: AttributeSet?, defStyle: Int) :
    FrameLayout(context, attrs, defStyle) {

    /**
     * Two-argument form used when inflating from XML, with default style 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var container: ViewGroup? = null

    private var firstTextView: TextView? = null
    private var secondTextView: TextView? = null

    init {
        initViews()
    }

    private fun initViews() {
        // Passing this as root attaches the inflated children directly to this FrameLayout.
        val view = View.inflate(context, LayoutIds2.smimeStatusLayout, this)
        container = ViewUtils2.findView(view, ResourceIds.smimeStatusContainer)
        firstTextView = ViewUtils2.findView(view, ResourceIds.smimeStatusTitle)
        secondTextView = ViewUtils2.findView(view, ResourceIds.smimeStatusDesc)
    }

    fun setStatus(status: SmimeStatus?) {
        // Null is ignored, so the view keeps whatever status it showed before.
        if (status == null) {
            return
        }
        when (status) {
            // Signing and encryption share the same passed title and differ only in the
            // description string.
            SmimeStatus.HAS_SIGN -> {
                firstTextView?.setTextColor(context.resources.getColor(ColorRes2.smimeStatusNormal))
                firstTextView?.setText(UiResourceIds.smimeStatusPassed)
                secondTextView?.setTextColor(context.resources.getColor(ColorRes2.smimeDescNormal))
                secondTextView?.setText(UiResourceIds.smimeSignPassed)
            }
            SmimeStatus.SIGN_FAIL -> {
                firstTextView?.setTextColor(context.resources.getColor(ColorRes2.smimeStatusError))
                firstTextView?.setText(UiResourceIds.smimeStatusFailed)
                secondTextView?.setTextColor(context.resources.getColor(ColorRes2.smimeStatusError))
                secondTextView?.setText(UiResourceIds.smimeSignFailed)
            }
            SmimeStatus.HAS_ENCRYPT -> {
                firstTextView?.setTextColor(context.resources.getColor(ColorRes2.smimeStatusNormal))
                firstTextView?.setText(UiResourceIds.smimeStatusPassed)
                secondTextView?.setTextColor(context.resources.getColor(ColorRes2.smimeDescNormal))
                secondTextView?.setText(UiResourceIds.smimeEncryptPassed)
            }
            SmimeStatus.ENCRYPT_FAIL -> {
                firstTextView?.setTextColor(context.resources.getColor(ColorRes2.smimeStatusError))
                firstTextView?.setText(UiResourceIds.smimeStatusFailed)
                secondTextView?.setTextColor(context.resources.getColor(ColorRes2.smimeStatusError))
                secondTextView?.setText(UiResourceIds.smimeEncryptFailed)
            }
            // Clears both texts but leaves the colors set by the previous status.
            SmimeStatus.UNKNOWN -> {
                firstTextView?.setText("")
                secondTextView?.setText("")
            }
        }
    }

    fun setStatusClickListener(listener: OnClickListener?) {
        // Passing null removes the listener. The safe call makes this a no-op if the container was
        // not found.
        container?.setOnClickListener(listener)
    }

}
