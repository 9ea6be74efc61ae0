/*
 * Reports broken assumptions at runtime. In non-release builds a failed check throws at once. In
 * release builds it is instead traced with a stack trace and sent as a dingtalk_feedback
 * statistics event. methodNeverReach and checkCondition share this two-mode path, and
 * checkMainThread feeds a looper comparison into checkCondition.
 */
package com.alibaba.dingtalk.feedback.utils

import android.os.Looper
import com.alibaba.dingtalk.feedback.FeedbackDepRegistry
import com.alibaba.dingtalk.feedback.FeedbackTrace

class RuntimeCheck {

    companion object {
        private const val TAG = "RuntimeCheck"

        /**
         * Always treated as a failure. In release builds the method name becomes the "method"
         * dimension of the event, and the caller continues after this returns.
         */
        fun methodNeverReach(method: String) {
            if (FeedbackDepRegistry.environmentDep.isNotRelease) {
                throw RuntimeException("method should never reach : $method")
            }
            FeedbackTrace.trace(TAG, "methodNeverReach() called with: method = [$method]")
            FeedbackTrace.printStackTrace()
            val dimensions = mutableMapOf<String, String>().apply {
                this["method"] = method
            }
            StatisticUtils.commit("dingtalk_feedback", "method_never_reach", dimensions, mutableMapOf())
        }

        fun checkCondition(condition: Boolean, msg: String) {
            checkConditionInternal(condition, msg)
        }

        fun checkMainThread(function: String) {
            // Compares the current thread's looper with the main looper. A background thread with
            // no looper has null here, so it also fails the check.
            checkCondition(Looper.myLooper() == Looper.getMainLooper(), "${function}should be called on main thread")
        }

        private fun checkConditionInternal(condition: Boolean, msg: String) {
            if (!condition) {
                if (FeedbackDepRegistry.environmentDep.isNotRelease) {
                    throw RuntimeException(msg)
                }

                FeedbackTrace.trace(TAG, msg)
                FeedbackTrace.printStackTrace()
                val dimensions = mutableMapOf<String, String>().apply {
                    this["msg"] = msg
                }
                StatisticUtils.commit("dingtalk_feedback", "check_condition", dimensions, mutableMapOf())
            }
        }

    }
}
