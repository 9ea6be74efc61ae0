/*
 * Content item for the level selector, reporting view type 5.
 */
package com.alibaba.dingtalk.feedback

/**
 * 档位选择器 item
 */
class LevelSelectorItem : IFeedbackContentItem {

    override fun getViewType(): Int {
        return 5
    }
}
