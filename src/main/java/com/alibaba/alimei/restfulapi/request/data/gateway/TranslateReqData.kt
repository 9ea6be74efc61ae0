/*
 * Request payload for translation that Gson writes as JSON, with each key spelled the same as its
 * property name.
 */
package com.alibaba.alimei.restfulapi.request.data.gateway

import com.google.gson.annotations.SerializedName

data class TranslateReqData(
    @field:SerializedName("isHtml") val isHtml: Boolean,
    @field:SerializedName("sourceLanguage") val sourceLanguage: String,
    @field:SerializedName("targetLanguage") val targetLanguage: String,
    @field:SerializedName("texts") val texts: Map<String, String>
)
