/*
 * Declares one host toast call that takes a message, gravity, x and y offsets, and a duration.
 */
package com.alibaba.dingtalk.feedback.dependency

interface IFeedbackToastDep {

    fun showToast(msg: String, gravity: Int, xOffset: Int, yOffset: Int, duration: Int)

}
