/*
 * Declares showing feedback after a check, dismissing the current feedback and looking up sessions
 * by id.
 */
package com.alibaba.dingtalk.feedback

interface IFeedbackToolbox {

    abstract fun dismissCurrentFeedback()


    fun showFeedbackWithCheck(scene: String, subScene: String?, extra: String?, callback: FeedbackCallback?)

    fun getFeedbackSession(feedbackId: String): FeedbackSession?
}
