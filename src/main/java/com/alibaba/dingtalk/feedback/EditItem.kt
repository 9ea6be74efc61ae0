/*
 * Text input item of view type 10. Its hint and max length are copied from the body data once, at
 * construction.
 */
package com.alibaba.dingtalk.feedback

class EditItem (val bodyData: FeedbackData.Body) : IFeedbackContentItem {
    override fun getViewType(): Int {
        return 10
    }

    val hint = bodyData.inputPlaceHolderText
    val maxInputLength = bodyData.maxInputLength
}
