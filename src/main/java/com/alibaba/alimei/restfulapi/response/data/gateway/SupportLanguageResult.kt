/*
 * Gson fills one language entry, a language string and its name, from the JSON keys of the same
 * names.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class SupportLanguageResult(

        @SerializedName("language")
        val language: String,

        @SerializedName("name")
        val name: String

)
