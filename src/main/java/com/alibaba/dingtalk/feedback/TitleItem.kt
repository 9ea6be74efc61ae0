/*
 * Level-one title item whose isNpsStyle flag picks which text view TitleItemViewHolder shows.
 */
package com.alibaba.dingtalk.feedback

/**
 * 一级标题
 */
internal class TitleItem(val titleString: String, @Deprecated("") val isNpsStyle: Boolean) : IFeedbackContentItem {

    override fun getViewType(): Int = 2

}
