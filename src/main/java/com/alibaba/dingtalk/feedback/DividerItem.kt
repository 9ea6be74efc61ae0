/*
 * Spacer item of a given pixel height that reports view type 0.
 */
package com.alibaba.dingtalk.feedback

class DividerItem(val heightPx: Int) : IFeedbackContentItem {
    override fun getViewType(): Int {
        return 0
    }
}
