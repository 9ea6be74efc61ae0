package com.alibaba.dingtalk.feedback

/**
 * Told once how a feedback request ended.
 */
interface FeedbackCallback {

    enum class Code {
        Done,
        Cancel,
        Limited,
        NetworkError,
        InvalidParams
    }

    fun onCompletion(code: Code?, message: String?)
}
