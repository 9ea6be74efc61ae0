/*
 * Wraps the supportedLanguages JSON array, and Gson turns each element into a
 * SupportLanguageResult.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class SupportLanguageResults(

        @SerializedName("supportedLanguages")
        val supportedLanguages: List<SupportLanguageResult>

)
