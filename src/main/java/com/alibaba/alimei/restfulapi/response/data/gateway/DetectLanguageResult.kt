/*
 * Holds a detected language string and an unknown flag, both read from JSON.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class DetectLanguageResult(
    @SerializedName("language") val language: String,
    @SerializedName("unknown") val unknown: Boolean,
)
