/*
 * Carries a tag list and its selection mode for one view-type-8 row.
 */
package com.alibaba.dingtalk.feedback

internal class TagGroupItem(
    val tags: List<FeedbackData.SelectableText>,
    val supportMultiSelect: Boolean
) : IFeedbackContentItem {

    override fun getViewType(): Int = 8
}
