package com.alibaba.dingtalk.feedback

/**
 * 反馈会话的数据中心
 */
interface IFeedbackDataCenter {

    /**
     * @return 当前的 [FeedbackResult]
     */
    val result: FeedbackResult

    /**
     * 反馈业务信息
     */
    val biz: FeedbackBiz

    /**
     * @return feedback trace id
     */
    val feedbackTraceId: String

    /**
     * @return [FeedbackData] 配置数据
     */
    val dataConfig: FeedbackData

    /**
     * 注册选中回调
     *
     * @param listener 需要注册的 listener
     */
    fun registerOnItemSelectedListener(listener: OnItemSelectedListener)

    /**
     * 解注册 listener
     *
     * @param listener 需要解除的 listener
     */
    fun unregisterOnItemSelectedListener(listener: OnItemSelectedListener)

    /**
     * 选择一个档位
     */
    fun selectLevel(level: Int,
                    ignoreIfSelfLevelOverCriticalValue: Int)

    /**
     * 选择一个 section
     *
     * @param selectedSection 选择的 section
     */
    fun selectSection(selectedSection: FeedbackData.SelectableText)

    /**
     * 选择一个 Tag
     *
     * @param tag 选择 / 反选择的 tag
     * @param tags 同组的 tags
     * @param supportMultiSelect 是否支持多选
     */
    fun selectTag(tag: FeedbackData.SelectableText, tags: List<FeedbackData.SelectableText>, supportMultiSelect: Boolean)

    /**
     * 检查结果是否合法，结果通过 [listener] 回调
     *
     * @param listener 接收检查结果的 listener
     */
    fun checkResultIfValid(listener: CheckResultListener)

    /**
     * Only one of the two callbacks is expected per check. onReject carries the first illegal
     * section and its tip text.
     */
    interface CheckResultListener {

        /**
         * 检查通过时回调
         */
        fun onPass()

        /**
         * 检查不合法时回调
         *
         * @param firstIllegal 第一处不合法 section
         * @param tips 对不合法 section 的 illegal 描述
         */
        fun onReject(firstIllegal: String, tips: String)
    }

    /**
     * reason states what triggered the change, so listeners can react differently to level,
     * section or tag selection.
     */
    interface OnItemSelectedListener {

        /**
         * 选中项变化后回调
         *
         * @param reason 触发变更的原因
         */
        fun onItemSelected(reason: Int)
    }
}
