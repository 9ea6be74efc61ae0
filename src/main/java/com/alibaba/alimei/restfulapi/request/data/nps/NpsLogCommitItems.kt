/*
 * Gson-mapped batch of logs for one business type, where each log entry is a free-form map with
 * string keys.
 */
package com.alibaba.alimei.restfulapi.request.data.nps

import com.google.gson.annotations.SerializedName

data class NpsLogCommitItems(
        @SerializedName("bizType")
        val bizType: String,

        @SerializedName("logs")
        val logs: List<Map<String, Any>>) {


}
