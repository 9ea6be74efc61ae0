/*
 * View holder for LineItem that fills its item view with the resource lineLightColor once, at
 * construction.
 */
package com.alibaba.dingtalk.feedback

import android.view.View

internal class LineItemViewHolder(itemView: View) : AbstractFeedbackContentItemViewHolder<LineItem>(itemView) {

    init {
        itemView.setBackgroundColor(FeedbackDepRegistry.resourceDep.lineLightColor)
    }
}
