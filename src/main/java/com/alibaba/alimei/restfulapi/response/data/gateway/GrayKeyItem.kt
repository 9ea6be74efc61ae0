package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * 灰度Key
 */
data class GrayKeyItem(
    @SerializedName("grayKey")
    val grayKey: String,
    @SerializedName("grayValue")
    val grayValue: String
)
