/*
 * Holds the raw decision and key strings Gson fills, converting them when read so that unknown
 * values become null.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.alibaba.alimei.restfulapi.request.data.DenyAction
import com.google.gson.annotations.SerializedName

class DecisionEntry {

    @SerializedName("decision")
    private var decisionValue: String? = null

    @SerializedName("key")
    private var keyValue: String? = null

    /**
     * Converted on every call, giving null unless the stored text is ALLOW or DENY.
     */
    fun getDecision(): Decision? {
        return Decision.fromValue(decisionValue)
    }

    fun getKey(): DenyAction? {
        return DenyAction.fromValue(keyValue)
    }
}
