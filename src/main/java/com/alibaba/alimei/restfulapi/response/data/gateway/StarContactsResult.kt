/*
 * Gson maps the JSON keys emails, nextCursor and hasMore onto a list of email strings, a cursor
 * string and a flag.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class StarContactsResult(

        @SerializedName("emails")
        val emails: List<String>,

        @SerializedName("nextCursor")
        val nextCursor: String,

        @SerializedName("hasMore")
        val hasMore: Boolean

)
