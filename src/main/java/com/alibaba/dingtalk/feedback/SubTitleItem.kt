/*
 * Feedback content item holding subtitle text, reported as view type 3.
 */
package com.alibaba.dingtalk.feedback

/**
 * 子标题
 */
internal class SubTitleItem(val subtitleString: String) : IFeedbackContentItem {
    override fun getViewType(): Int = 3
}
