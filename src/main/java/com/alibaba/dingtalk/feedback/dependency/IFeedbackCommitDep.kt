/*
 * Declares one host call that commits an event by page, event name, bizCtx, dataTrack and extra
 * name–value pairs.
 */
package com.alibaba.dingtalk.feedback.dependency

import kotlin.Pair

interface IFeedbackCommitDep {

    fun commit(
            pageName: String,
            eventName: String,
            bizCtx: String,
            dataTrack: String,
            ext: List<Pair<String, Any?>>
    )
}
