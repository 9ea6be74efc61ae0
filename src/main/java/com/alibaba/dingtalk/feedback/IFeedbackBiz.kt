package com.alibaba.dingtalk.feedback

/**
 * Business switches that decide whether the input box and the reduce popup are offered.
 */
interface IFeedbackBiz {

    /**
     * @return 是否展示文本输入框
     */
    fun shouldShowInputEditText(): Boolean

    /**
     * @return 是否启用 reduce 弹出
     */
    fun isReducePopEnabled(): Boolean
}
