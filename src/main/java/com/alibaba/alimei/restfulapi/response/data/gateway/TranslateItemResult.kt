/*
 * Gson maps each JSON key onto the field of the same name for one translated item.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * wordCount is a Long, so counts above the Int range still deserialize.
 */
data class TranslateItemResult(

        @SerializedName("code")
        val code: String,

        @SerializedName("wordCount")
        val wordCount: Long,

        @SerializedName("detectedLanguage")
        val detectedLanguage: String,

        @SerializedName("translated")
        val translated: String

)
