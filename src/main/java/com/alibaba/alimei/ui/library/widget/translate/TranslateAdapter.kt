/*
 * Fills each row of a menu list from a MenuItem2. The icon view shows a string resource, the
 * item's text, or nothing. The title is copied over. A marker view and the heading styling are
 * switched by the item's action value. Each bound row is set up completely, because a row view can
 * be reused for a different item.
 */
package com.alibaba.alimei.ui.library.widget.translate

import app.adapter.holder.ViewHolder
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.LayoutIds2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.mail.base.widget.IconFontTextView
import app.menu.MenuAdapter
import app.menu.MenuItem2

internal class TranslateAdapter(context: Context, data: List<MenuItem2>) :
    MenuAdapter(context, LayoutIds2.layout_item_translate_list, data) {
    override fun bindViewHolder(baseAdapterHelper: ViewHolder, item: MenuItem2) {
        val iv = baseAdapterHelper.getView<IconFontTextView>(ResourceIds.itemIcon)
        val tv = baseAdapterHelper.getView<TextView>(ResourceIds.itemTitle)
        if (iv != null) {
            val iconResId = item.iconResId
            val iconText = item.text
            // The resource id is checked before the text. For example, iconResId 0 with empty text
            // hides the icon, while iconResId 0 with text "a" shows "a".
            if (iconResId <= 0 && TextUtils.isEmpty(iconText)) {
                iv.visibility = View.GONE
            } else {
                if (iconResId > 0) {
                    iv.setText(iconResId)
                } else {
                    iv.setText(iconText)
                }
                iv.visibility = View.VISIBLE
            }
        }
        tv?.text = item.title

        val vd2 = baseAdapterHelper.getView<View>(ResourceIds.itemSelected)

        // action 69 shows the item's marker
        if (item.action == 69) {
            vd2?.visibility = View.VISIBLE
        } else {
            vd2?.visibility = View.GONE
        }

        // action 80 is a non-clickable heading
        if (item.action == 80) {
            tv?.setTextColor(context.resources.getColor(ColorRes2.headingText))
            tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)

            baseAdapterHelper.convertView?.isEnabled = false
        } else {
            // Each branch sets the color, the size and the enabled flag, so a reused row that last
            // showed a heading gets its normal look and taps back.
            tv?.setTextColor(context.resources.getColor(ColorRes2.itemText))
            tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)

            baseAdapterHelper.convertView?.isEnabled = true
        }
    }
}
