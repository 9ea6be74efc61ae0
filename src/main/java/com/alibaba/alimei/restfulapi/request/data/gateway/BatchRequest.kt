/*
 * Describes one sub-request of a gateway batch: its id, HTTP method, URL and optional body,
 * serialized under these JSON names.
 */
package com.alibaba.alimei.restfulapi.request.data.gateway

import com.google.gson.annotations.SerializedName

data class BatchRequest(
    @SerializedName("id")
    val id: String,
    @SerializedName("method")
    val method: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("body")
    val body: String?
)
