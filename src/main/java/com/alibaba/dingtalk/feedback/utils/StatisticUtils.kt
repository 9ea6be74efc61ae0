/*
 * Sends statistics events through the registry's optional statistics dependency and does nothing
 * when that dependency is absent. report and reportHolmesEvent each build a two-entry dimension
 * map. Both route it through commit under the dingtalk_feedback module with an empty measure map.
 */
package com.alibaba.dingtalk.feedback.utils

import com.alibaba.dingtalk.feedback.FeedbackDepRegistry

class StatisticUtils {
    companion object {
        fun commit(
            module: String,
            point: String,
            dimensionValueSet: Map<String, String>,
            measureValueSet: Map<String, String>
        ) {
            // An empty module or point name drops the event silently before anything is
            // registered.
            if (module.isEmpty() || point.isEmpty()) {
                return
            }
            // On every call, the event is registered with its dimension and measure maps right
            // before it is committed.
            FeedbackDepRegistry.statisticsDep?.register(
                module,
                point,
                dimensionValueSet,
                measureValueSet
            )
            FeedbackDepRegistry.statisticsDep?.commit(module, point, dimensionValueSet, measureValueSet)
        }

        fun report(msg: String, feedbackId: String?) {
            val dimensions = mutableMapOf<String, String>().apply {
                this["msg"] = msg
                // A missing id is sent as the literal text null, which keeps every map value a
                // non-null string.
                this["feedbackId"] = feedbackId ?: "null"
            }
            commit("dingtalk_feedback", "report", dimensions, mutableMapOf())
        }

        fun reportHolmesEvent(eventName: String, feedbackId: String?) {
            val dimensions = mutableMapOf<String, String>().apply {
                this["eventName"] = eventName
                this["feedbackId"] = feedbackId ?: "null"
            }
            commit("dingtalk_feedback", "holmes_event", dimensions, mutableMapOf())
        }
    }
}
