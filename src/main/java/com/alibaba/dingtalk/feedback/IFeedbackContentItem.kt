package com.alibaba.dingtalk.feedback

/**
 * The view type selects the view holder. LineItem uses 1 and LevelSelectorItem uses 5, so values
 * must stay distinct.
 */
interface IFeedbackContentItem {

    /**
     * @return 当前反馈 item 的 view type
     */
    fun getViewType(): Int
}
