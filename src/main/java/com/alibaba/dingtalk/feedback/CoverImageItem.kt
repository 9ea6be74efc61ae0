/*
 * Item that carries a cover image URL and reports view type 4.
 */
package com.alibaba.dingtalk.feedback

class CoverImageItem(val imageUrl: String) : IFeedbackContentItem {
    override fun getViewType(): Int {
        return 4
    }
}
