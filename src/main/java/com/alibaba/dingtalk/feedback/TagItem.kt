/*
 * Holds one tag plus its line position, which TagItemViewHolder uses to choose margins.
 */
package com.alibaba.dingtalk.feedback

internal class TagItem(
    val tag: FeedbackData.SelectableText,
    val isLineFirst: Boolean,
    val isLineLast: Boolean,
    val isFirstLine: Boolean
) : IFeedbackContentItem {

    override fun getViewType(): Int = 9
}
