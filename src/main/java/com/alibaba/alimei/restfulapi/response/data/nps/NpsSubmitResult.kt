/*
 * Holds the response code and message returned for a submission, mapped by Gson.
 */
package com.alibaba.alimei.restfulapi.response.data.nps

import com.google.gson.annotations.SerializedName

data class NpsSubmitResult (
    @SerializedName("respCode")
    val respCode: String,
    @SerializedName("respMsg")
    val respMsg: String
)
