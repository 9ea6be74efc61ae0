/*
 * Gson turns the translated JSON object into a map from each of its keys to a TranslateItemResult.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class TranslateResult(

        @SerializedName("translated")
        val translated: Map<String, TranslateItemResult>

)
