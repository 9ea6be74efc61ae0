/*
 * Holds the implementations that the feedback screens call into, as one singleton whose properties
 * the fragments read directly. Each lateinit slot must be assigned before anything reads it, or
 * Kotlin throws UninitializedPropertyAccessException. The nullable slots may stay null; the
 * keyboardDep reader shown here uses a safe call, so a missing one is skipped.
 */
package com.alibaba.dingtalk.feedback

import com.alibaba.dingtalk.feedback.dependency.IFeedbackBaseDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackCommitDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackEnvironmentDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackImageDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackKeyboardDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackNetworkDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackResourceDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackRpcDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackStatisticsDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackToastDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackUiDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackViewDep
import com.alibaba.dingtalk.feedback.dependency.IFeedbackWebDep

object FeedbackDepRegistry {
    /**
     * Supplies dp2px and the main-looper handler, which the dialog padding and the end sheet's
     * auto-dismiss use.
     */
    lateinit var baseDep: IFeedbackBaseDep
    lateinit var commitDep: IFeedbackCommitDep
    lateinit var environmentDep: IFeedbackEnvironmentDep
    var imageDep: IFeedbackImageDep? = null
    var keyboardDep: IFeedbackKeyboardDep? = null
    lateinit var resourceDep: IFeedbackResourceDep
    lateinit var rpcDep: IFeedbackRpcDep
    var statisticsDep: IFeedbackStatisticsDep? = null
    var toastDep: IFeedbackToastDep? = null
    lateinit var uiDep: IFeedbackUiDep
    lateinit var viewDep: IFeedbackViewDep
    var webDep: IFeedbackWebDep? = null
    var networkDep: IFeedbackNetworkDep? = null
}
