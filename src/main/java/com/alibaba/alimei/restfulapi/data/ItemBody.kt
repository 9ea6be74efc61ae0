package com.alibaba.alimei.restfulapi.data

import com.google.gson.annotations.SerializedName

/**
 * Gson leaves either body form empty when its JSON key is absent.
 */
data class ItemBody(
    @SerializedName("bodyText")
    var bodyText: String = "",
    @SerializedName("bodyHtml")
    var bodyHtml: String = ""
)
