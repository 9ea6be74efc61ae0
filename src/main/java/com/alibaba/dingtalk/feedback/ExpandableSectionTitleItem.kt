/*
 * Item that wraps a selectable section title and reports view type 7.
 */
package com.alibaba.dingtalk.feedback

class ExpandableSectionTitleItem(val sectionTitle: FeedbackData.SelectableText) : IFeedbackContentItem {
    override fun getViewType(): Int {
        return 7
    }
}
