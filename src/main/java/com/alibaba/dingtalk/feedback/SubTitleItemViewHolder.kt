/*
 * Shows a SubTitleItem's text in a root TextView that is coloured with level3BaseColor once when
 * the holder is created, so bind only replaces the text.
 */
package com.alibaba.dingtalk.feedback

import android.view.View
import android.widget.TextView

/**
 * 子标题
 */
internal class SubTitleItemViewHolder(itemView: View) : AbstractFeedbackContentItemViewHolder<SubTitleItem>(itemView) {

    private val mTextView: TextView = (itemView as TextView).apply {
        setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
    }

    override fun bind(itemData: SubTitleItem) {
        super.bind(itemData)
        mTextView.text = itemData.subtitleString
    }
}
