package com.alibaba.alimei.restfulapi.data

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave either body form null when its JSON key is absent.
 */
data class ItemBody(
    @SerializedName("bodyText")
    var bodyText: String,
    @SerializedName("bodyHtml")
    var bodyHtml: String
)
