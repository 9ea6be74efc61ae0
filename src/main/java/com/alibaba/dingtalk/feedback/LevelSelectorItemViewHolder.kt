/*
 * Binds the level selector item: after the base bind, it refreshes the
 * FeedbackSelectLevelComponent given at construction, so each bind redraws that component.
 */
package com.alibaba.dingtalk.feedback

import android.view.View
import com.alibaba.dingtalk.feedback.widget.FeedbackSelectLevelComponent

internal class LevelSelectorItemViewHolder(
    private val mSelectLevelComponent: FeedbackSelectLevelComponent, itemView: View) :
    AbstractFeedbackContentItemViewHolder<LevelSelectorItem>(itemView) {

    override fun bind(itemData: LevelSelectorItem) {
        super.bind(itemData)
        mSelectLevelComponent.refreshView()
    }
}
