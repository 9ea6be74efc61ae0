/*
 * Modal list popup on the AppCompat ListPopupWindow with a fixed popup style. It sizes itself to
 * its widest item and can show a title row with an icon above the list. setAdapter measures every
 * item view and sets the content width to at least a minimum dimension. show applies the
 * background, then styles the list view the base class creates during show, and adds the stored
 * long-click listener. The title row is built lazily and shared by setTitle and the icon setters,
 * but only setTitle attaches it as the prompt view. dismiss clears the base class's prompt view
 * field by reflection before dismissing.
 */
package com.alibaba.mail.base.popup

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.TextView
import androidx.appcompat.R
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import app.log4.Logger2
import app.resource.ColorRes2
import app.resource.DimenRes
import app.resource.DrawableRes
import app.resource.IdRes
import app.resource.StringRes2
import app.resource.StyleRes2
import app.util2.ViewUtils2
import com.alibaba.mail.base.widget.IconFontTextView
import java.lang.reflect.Field

open class CommonPopupWindow(context: Context) : ListPopupWindow(context, null, R.attr.listPopupWindowStyle, StyleRes2.popupWindowStyle) {
    /**
     * Built lazily and cached, so the title and icon setters edit the same views.
     */
    private var promptLayout: ViewGroup? = null

    protected val context: Context

    private var divider: Drawable? = null

    init {
        this.context = context
        isModal = true
        // The divider is loaded once here and applied to the list view on each show.
        divider = ContextCompat.getDrawable(context, DrawableRes.popupDivider)
    }

    open fun showAt(anchor: View) {
        anchorView = anchor
        show()
    }

    override fun show() {
        setBackgroundDrawable(context.applicationContext.resources.getDrawable(DrawableRes.popupBackground))
        super.show()
        // The list view exists only after super.show, so list styling must follow that call. A
        // listener set after show takes effect at the next show.
        val listView = listView;
        if (listView != null) {
            longClickListener?.let(listView::setOnItemLongClickListener)
            listView.isVerticalScrollBarEnabled = false
            listView.isFastScrollEnabled = false
            listView.setDivider(divider)
        }
    }

    override fun setAdapter(adapter: ListAdapter?) {
        super.setAdapter(adapter)
        if (adapter != null && adapter.getCount() > 0) {
            val contentWidth = measureContentWidth(adapter)
            val windowWidth = context.resources.getDimensionPixelSize(DimenRes.popupMinWidth)
            // The width is the larger of the minimum dimension and the widest item: a 200px
            // minimum and a 150px widest item give 200px. A null or empty adapter leaves the width
            // unchanged.
            if (windowWidth > contentWidth) setContentWidth(windowWidth)
            else setContentWidth(contentWidth)
        }
    }

    /**
     * Measures the width of the given adapter
     *
     * @param adapter the adapter to measure
     * @return the width of the largest element
     */
    private fun measureContentWidth(adapter: ListAdapter?): Int {
        var width = 0
        var view: View? = null
        var type = 0
        if (adapter != null) {
            // Unspecified specs let each item report its natural width.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            var frameLayout: FrameLayout? = null
            // A view is passed back for reuse only while the view type stays the same. With types
            // 0, 0, 1, item 1 reuses item 0's view and item 2 starts from null.
            for (i in 0 until adapter.count) {
                val positiveType = adapter.getItemViewType(i)
                if (positiveType != type) {
                    type = positiveType
                    view = null
                }
                // One parent is created and passed to getView for every item.
                if (frameLayout == null) {
                    frameLayout = FrameLayout(context)
                }
                view = adapter.getView(i, view, frameLayout)
                view?.measure(widthMeasureSpec, heightMeasureSpec)
                val measuredWidth = view?.measuredWidth
                if (measuredWidth != null && measuredWidth > width) width = measuredWidth
            }
        }
        return width
    }

    /**
     * Kept until show, which puts it on the list view.
     */
    private var longClickListener: (AdapterView.OnItemLongClickListener)? = null

    fun setOnItemLongClickListener(longClickListener: (AdapterView.OnItemLongClickListener)?) {
        this.longClickListener = longClickListener
    }


    override fun dismiss() {

        try {
            val listPopupWindow = ListPopupWindow::class.java
            // Clears the base class's private prompt view field by reflection. Any failure, such
            // as a missing field, is logged and dismiss still runs.
            val field: Field = listPopupWindow.getDeclaredField("mPromptView")
            field.setAccessible(true)
            field.set(this, null)
        } catch (throwable: Throwable) {
            Logger2.errorWithThrowable("CommonPopupWindow", throwable)
        }
        super.dismiss()
    }

    /**
     * set icon text
     */
    fun setIconText(icon: String) {
        // Reuses the cached row or builds it. This setter does not attach the row, so the icon
        // appears only once setTitle has been called.
        val layout = promptLayout ?: createPromptLayout()
        promptLayout = layout
        val iconView = ViewUtils2.findView<View>(layout, IdRes.promptIcon) as IconFontTextView?
        iconView?.text = icon
    }

    /**
     * set icon click listener
     */
    fun setIconClickListener(listener: View.OnClickListener?) {
        val layout = promptLayout ?: createPromptLayout()
        promptLayout = layout
        val iconView = ViewUtils2.findView<View>(layout, IdRes.promptIcon) as IconFontTextView?
        iconView?.setOnClickListener(listener)
    }

    fun setTitle(title: String) {
        val layout = promptLayout ?: createPromptLayout()
        promptLayout = layout
        val promptView = ViewUtils2.findView<View>(layout, IdRes.promptTitle) as TextView?
        promptView?.text = title
        // Attaches the row and places it above the list; setTitle is the only method that installs
        // the prompt.
        setPromptView(promptLayout)
        promptPosition = POSITION_PROMPT_ABOVE
    }

    private fun createPromptLayout(): ViewGroup {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.HORIZONTAL
        val padding = context.resources.getDimensionPixelSize(DimenRes.promptHorizontalPadding)
        container.setPadding(padding, 0, padding, 0)
        val promptView = TextView(context)
        promptView.id = IdRes.promptTitle
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(DimenRes.promptTextSize).toFloat())
        promptView.setTextColor(context.resources.getColor(ColorRes2.promptTextColor))
        promptView.gravity = Gravity.CENTER_VERTICAL
        promptView.minHeight = context.resources.getDimensionPixelSize(DimenRes.promptMinHeight)

        // Zero width with weight 1 gives the title all the space the icon leaves.
        var params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.weight = 1f;
        container.addView(promptView, params)

        val iconView = IconFontTextView(context)
        iconView.id = IdRes.promptIcon
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(DimenRes.promptIconTextSize).toFloat())
        iconView.setTextColor(context.resources.getColor(ColorRes2.promptIconColor))
        // Default icon text from resources; setIconText replaces it.
        iconView.setText(StringRes2.promptIconText)
        params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        iconView.setPadding(context.resources.getDimensionPixelSize(DimenRes.promptIconPaddingStart), 0, 0, 0)
        container.gravity = Gravity.CENTER_VERTICAL
        container.addView(iconView, params)
        return container
    }
}
