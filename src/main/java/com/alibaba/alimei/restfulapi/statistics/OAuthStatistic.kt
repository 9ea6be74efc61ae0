@file:JvmName("OAuthStatisticKt")

package com.alibaba.alimei.restfulapi.statistics

import com.alibaba.alimei.restfulapi.tracker.RpcTrackerWriter

/**
 * Outcome counts of OAuth logins, by stage (code, auth, token, accountInfo) and error, written
 * through the REST client's tracker.
 */
private const val MODULE = "CMail"
private const val POINT = "oauth_login"

fun register() {
    RpcTrackerWriter.registerMonitorPointDynamic(
        MODULE, POINT,
        mutableListOf("stage", "errCode", "errMsg"),
        mutableListOf("success_count")
    )
}

fun commitOAuthLoginSuccess() {
    RpcTrackerWriter.commit(MODULE, POINT, linkedMapOf("stage" to "done"), linkedMapOf("success_count" to 1.0))
}

fun commitOAuthLoginFail(stage: String?, errorCode: String?, errorMessage: String?) {
    RpcTrackerWriter.commit(
        MODULE, POINT,
        linkedMapOf("stage" to stage, "errCode" to errorCode, "errMsg" to errorMessage),
        linkedMapOf("success_count" to 0.0)
    )
}
