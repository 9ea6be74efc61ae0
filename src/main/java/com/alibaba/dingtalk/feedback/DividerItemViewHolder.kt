/*
 * Draws a divider as an empty FrameLayout whose top padding equals heightPx, giving that much
 * vertical space.
 */
package com.alibaba.dingtalk.feedback

import android.content.Context
import android.widget.FrameLayout

class DividerItemViewHolder(context: Context) : AbstractFeedbackContentItemViewHolder<DividerItem>(FrameLayout(context)) {
    override fun bind(itemData: DividerItem) {
        super.bind(itemData)
        itemView.setPadding(0, itemData.heightPx, 0, 0)
    }
}
