/*
 * Binds a SectionTitleItem to a row whose root view must be a TextView, coloured once at creation,
 * with only the text replaced on each bind.
 */
package com.alibaba.dingtalk.feedback

import android.view.View
import android.widget.TextView

/**
 * 段落标题
 */
internal class SectionTitleItemViewHolder(itemView: View) :
    AbstractFeedbackContentItemViewHolder<SectionTitleItem>(itemView) {

    private val mTextView = (itemView as TextView).apply {
        setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
    }

    override fun bind(itemData: SectionTitleItem) {
        super.bind(itemData)
        mTextView.text = itemData.sectionTitle
    }

}
