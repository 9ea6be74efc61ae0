package com.alibaba.dingtalk.feedback

/**
 * the data of section title item which shows a section title of a feedback page.
 *
 * @property sectionTitle title string.
 */
internal class SectionTitleItem(val sectionTitle: String) : IFeedbackContentItem {
    /**
     * View type 6 must stay distinct from the other item types (2, 3, 8, 9).
     */
    override fun getViewType(): Int = 6
}
