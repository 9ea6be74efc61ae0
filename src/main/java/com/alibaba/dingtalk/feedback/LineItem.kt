/*
 * Content item reporting view type 1, shown by LineItemViewHolder.
 */
package com.alibaba.dingtalk.feedback

class LineItem : IFeedbackContentItem {

    override fun getViewType(): Int {
        return 1
    }
}
