/*
 * Declares a feedback session: its id, data center and business info, opening it, and closing it
 * with one of the end states in State, plus a listener type for state changes.
 */
package com.alibaba.dingtalk.feedback

/**
 *  反馈会话
 */
interface IFeedbackSession {

    enum class State {
        Init,
        Running,
        Cancelled,
        Closed,
        Jumped,
        Submitted,
        DirectSubmitted;

    }

    interface OnStateChangeListener {
        fun onStateChange(state: State)
    }

    /**
     *
     * 反馈会话 ID
     */
    val feedbackId: String

    /**
     * 反馈会话对应的反馈数据中心
     */
    val dataCenter: IFeedbackDataCenter

    /**
     * 开启反馈
     */
    fun open()

    /**
     * 反馈结束
     *
     * @param state 反馈结束状态
     */
    fun close(state: State)

    val bizInfo: FeedbackBizInfo
}
