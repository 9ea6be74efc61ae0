package com.alibaba.dingtalk.feedback

/**
 * Both interaction fields are null until set; a null value sends no survey_value.
 */
data class FeedbackResult(
    /**
     * 调查样式 - 星星模式 - 选择的最后一个索引的下标
     */
    var interactionLevelIndex: Int? = null,
    /**
     * 调查样式 - 根据不同样式的值, 字段含义不同.
     */
    var interactionValue: Int? = null,
    var reducePop: Boolean = false,
)
