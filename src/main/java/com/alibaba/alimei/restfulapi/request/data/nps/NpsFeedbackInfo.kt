/*
 * Gson-mapped request body that pairs a storage type string with a list of log batches, one batch
 * per business type.
 */
package com.alibaba.alimei.restfulapi.request.data.nps

import com.google.gson.annotations.SerializedName

data class NpsFeedbackInfo(
        @SerializedName("storageType")
        val storageType: String,

        @SerializedName("logCommitItems")
        val logCommitItems: List<NpsLogCommitItems>) {
}
