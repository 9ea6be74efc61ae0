package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * 字体详细信息
 */
data class FontItem(
    @SerializedName("fontName")
    val fontName: String,
    @SerializedName("downloadUrl")
    val downloadUrl: String,
    @SerializedName("md5")
    val md5: String
)
