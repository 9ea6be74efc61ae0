/*
 * Builds the data sent and traced with a feedback submission. buildCommonParams collects ordered
 * key/value pairs from the session. generateTraceId tags a category with a formatted time.
 * getContentStr flattens the user's choices for the selected interaction level into one bracketed
 * string. The functions only read the session and config objects and never change them.
 */
package com.alibaba.dingtalk.feedback.utils

import com.alibaba.dingtalk.feedback.FeedbackData
import com.alibaba.dingtalk.feedback.FeedbackDepRegistry
import com.alibaba.dingtalk.feedback.FeedbackResult
import com.alibaba.dingtalk.feedback.FeedbackSession
import com.alibaba.dingtalk.feedback.FeedbackTrace

private const val TAG = "DataUtils"

/**
 * 记录data提交的参数
 */
internal fun buildCommonParams(session: FeedbackSession): ArrayList<Pair<String, Any?>> {
    // Three pairs are always added. The four optional ones are added only when present: reduce_pop
    // when the biz enables it, and the others when their value is non-null. So the list holds
    // three to seven pairs, in this order.
    val dts = ArrayList<Pair<String, Any?>>()
    dts.add(Pair("feedback_id", session.feedbackId))
    if (session.dataCenter.biz.isReducePopEnabled()) {
        dts.add(Pair("reduce_pop", session.dataCenter.result.reducePop))
    }
    dts.add(Pair("module_type", session.bizInfo.moduleType))
    dts.add(Pair("biz_type", session.bizInfo.bizType))
    session.bizInfo.subType?.let {
        dts.add(Pair("sub_type", it))
    }
    session.bizInfo.bizID?.let {
        dts.add(Pair("conf_id", it))
    }
    session.bizInfo.extension?.let {
        dts.add(Pair("extension", it))
    }
    return dts
}

internal fun generateTraceId(category: String): String {
    // The id is the category, an underscore, then the formatted time in brackets; for category
    // "submit" it has the form submit_[<time>]. The time source and its format both come from the
    // registered base dependency.
    return "${category}_[${FeedbackDepRegistry.baseDep.getDateWithMillis(FeedbackDepRegistry.baseDep.lwpOrSystemTime)}]"
}

internal fun getContentStr(dataConfig: FeedbackData, result: FeedbackResult): String {
    val content = StringBuilder()
    content.append("[")

    // With no selected level index, or no content row at that index, the early returns still close
    // the bracket and trace. Callers therefore always get at least "[]".
    val index = result.interactionLevelIndex ?: run {
        content.append("]")
        FeedbackTrace.trace(TAG, "result$content")
        return content.toString()
    }
    val contents = dataConfig.contents?.getOrNull(index) ?: run {
        content.append("]")
        FeedbackTrace.trace(TAG, "result$content")
        return content.toString()
    }

    contents.forEach { item ->
        when {
            // selectable tags
            item?.type == 0 -> {
                item.tags?.forEachIndexed { pos, tag ->
                    if (tag?.selected == true) {
                        // Length 1 means only "[" has been written, so every entry except the
                        // first gets a leading comma. The same check is shared by tags, secondary
                        // tags and text. For example, selected tags A and B plus text hi give
                        // [P:A,P:B,tx-P:hi].
                        if (content.length != 1) {
                            content.append(",")
                        }
                        content.append("P:").append(tag.text)
                        // NPS style: also collect the selected secondary tags of this option
                        if (dataConfig.interactionObj.style == 4) {
                            // Secondary tags are looked up first by the level index and then by
                            // the primary tag's position. extraContents must therefore run
                            // parallel to the tags list; a missing row or slot adds nothing.
                            val npsContent = dataConfig.extraContents?.getOrNull(index)?.getOrNull(pos)
                            npsContent?.tags?.forEach {
                                if (it?.selected == true) {
                                    if (content.length != 1) {
                                        content.append(",")
                                    }
                                    content.append("S:").append(it.text)
                                }
                            }
                        }
                    }
                }
            }
            // text input
            item?.type == 1 -> {
                // Null or empty input is skipped, so an unanswered text box adds no entry.
                val hasInput = item.inoutText?.isNotEmpty() ?: false
                if (hasInput) {
                    if (content.length != 1) {
                        content.append(",")
                    }
                    content.append("tx-P:").append(item.inoutText)
                }
            }
            else -> {
                //  do nothing
            }
        }
    }
    content.append("]")
    FeedbackTrace.trace(TAG, "result$content")
    return content.toString()
}
