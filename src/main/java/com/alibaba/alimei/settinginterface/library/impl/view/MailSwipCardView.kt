/*
 * Shows one swipe action as a card. The constructors read a direction attribute, then inflate the
 * card layout into this FrameLayout and keep references to its title, subtitle, extra area, color
 * area, action label, action text and icon. setSwipModel copies a model's texts into those views.
 * Only when the model has extra content does it fill the action area, paint the color area and
 * place the action area and icon on opposite sides. The action area's estimated width becomes the
 * icon's margin on the action side.
 */
package com.alibaba.alimei.settinginterface.library.impl.view

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.StyleableIds
import app.res2.ViewIds
import swipe.SwipActionModel
import app.util2.ViewUtils2

class MailSwipCardView : FrameLayout {
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var extraContainer: ViewGroup? = null
    private var colorContainer: ViewGroup? = null
    private var actionContainer: ViewGroup? = null
    private var actionLabelView: TextView? = null
    private var actionTextView: TextView? = null
    private var iconView: ImageView? = null

    /**
     * Read from the XML attribute: 0 puts the action area on the right and the icon on the left,
     * and any other value mirrors them.
     */
    private var layoutDirection = 0

    /**
     * Delegates with defStyleAttr 0, so only the XML attributes and the theme apply.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The attribute is read and the TypedArray recycled before setup inflates the layout; a
     * missing attribute yields 0.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, StyleableIds.MailSwipCardView)
        layoutDirection = a.getInt(StyleableIds.mailSwipCardViewLayoutDirection, 0)
        a.recycle()
        setup(context)
    }

    private fun setup(context: Context) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // Passing this as root attaches the inflated layout to the card, so the lookups below
        // search within it.
        val view = View.inflate(context, LayoutIds.swipCardLayout, this)
        titleView = ViewUtils2.findView(view, ViewIds.resIdSwipTitle) as TextView?
        subtitleView = ViewUtils2.findView(view, ViewIds.resIdSwipSubtitle) as TextView?
        extraContainer = ViewUtils2.findView(view, ViewIds.resIdSwipExtra) as ViewGroup?
        colorContainer = ViewUtils2.findView(view, ViewIds.resIdSwipColor) as ViewGroup?
        actionContainer = ViewUtils2.findView(view, ViewIds.resIdSwipAction) as ViewGroup?
        actionLabelView = ViewUtils2.findView(view, ViewIds.resIdSwipActionLabel) as TextView?
        actionTextView = ViewUtils2.findView(view, ViewIds.resIdSwipActionText) as TextView?
        iconView = ViewUtils2.findView(view, ViewIds.resIdSwipIcon) as ImageView?
    }

    /**
     * Without extra content the extra area is hidden, and its label, text, color and icon keep
     * whatever earlier calls set.
     */
    fun setSwipModel(model: SwipActionModel) {
        titleView?.text = model.title
        subtitleView?.text = model.subtitle
        extraContainer?.visibility = if (model.hasExtra) View.VISIBLE else View.GONE
        if (model.hasExtra) {
            actionLabelView?.text = context.getString(model.actionLabelResId)
            actionTextView?.text = model.actionText
            colorContainer?.setBackgroundColor(model.actionColor)
            // 操作区宽度用作图标一侧的外边距
            val textWidth = Layout.getDesiredWidth(model.actionText, actionTextView?.paint)
            val labelTextWidth = Layout.getDesiredWidth(resources.getString(model.actionLabelResId), actionLabelView?.paint)
            // Example: an action text width of 40.5 px plus a label width of 30 px plus padding of
            // 8 + 8 gives 86.5, which is truncated to 86 below.
            var actionContainerWidth = textWidth + labelTextWidth
            if (actionContainer != null) {
                actionContainerWidth += (actionContainer!!.paddingLeft + actionContainer!!.paddingRight).toFloat()
            }
            // Fallbacks when the text estimate is not positive: first the last measured width,
            // then a measure with spec 0 (unspecified, no size). The default dimension is used
            // only when the container itself is null.
            if (actionContainerWidth <= 0) {
                actionContainerWidth = (actionContainer?.measuredWidth ?: 0).toFloat()
                if (actionContainerWidth <= 0) {
                    actionContainer?.measure(0, 0)
                    actionContainerWidth = (actionContainer?.measuredWidth
                        ?: resources.getDimensionPixelSize(ResourceIds.resIdDefaultActionWidth)).toFloat()
                }
            }
            val width = actionContainerWidth.toInt()
            val actionContainerLayoutParams = actionContainer?.layoutParams as FrameLayout.LayoutParams
            val iconLayoutParams = iconView?.layoutParams as FrameLayout.LayoutParams
            // Gravity LEFT and RIGHT are absolute, so this placement does not follow the system
            // layout direction.
            if (layoutDirection == 0) {
                actionContainerLayoutParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                iconLayoutParams.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                iconLayoutParams.rightMargin = width
                // FIT_END scales the image inside the icon view and aligns it to the right, next
                // to the margin that reserves room for the action area.
                iconView?.scaleType = ImageView.ScaleType.FIT_END
            } else {
                actionContainerLayoutParams.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                iconLayoutParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                iconLayoutParams.leftMargin = width
                // FIT_START mirrors the other branch, aligning the image to the left beside the
                // left margin.
                iconView?.scaleType = ImageView.ScaleType.FIT_START
            }
            iconView?.setImageResource(model.iconResId)
        }
    }
}
