/*
 * Gateway result carrying the decision entries. getEntries is null when the response lacks an
 * entries list.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

class DecisionResult : BaseGatewayResult() {

    @SerializedName("entries")
    private var entries: List<DecisionEntry>? = null

    fun getEntries(): List<DecisionEntry>? {
        return entries
    }
}
