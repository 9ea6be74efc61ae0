/*
 * Holds a response code and message. npsConfig is typed String rather than NpsConfig, so it stays
 * as text and is not mapped to that class.
 */
package com.alibaba.alimei.restfulapi.response.data.nps

import com.google.gson.annotations.SerializedName

data class NpsConfigResult(
        @SerializedName("respCode")
        val respCode: String,
        @SerializedName("respMsg")
        val respMsg: String,
        @SerializedName("npsConfig")
        val npsConfig: String
)
