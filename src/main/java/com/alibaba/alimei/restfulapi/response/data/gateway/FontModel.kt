package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * 字体模型
 */
data class FontModel(
    @SerializedName("fontName")
    val fontName: String?,
    @SerializedName("fontPath")
    val fontPath: String?
)
