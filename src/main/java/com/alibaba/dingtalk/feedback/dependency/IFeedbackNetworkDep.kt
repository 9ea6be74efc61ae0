/*
 * Exposes one host-provided flag that reports whether the network is connected.
 */
package com.alibaba.dingtalk.feedback.dependency

interface IFeedbackNetworkDep {

    val isNetworkConnected : Boolean
}
