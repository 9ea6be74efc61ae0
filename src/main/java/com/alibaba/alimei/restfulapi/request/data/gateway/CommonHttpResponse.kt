/*
 * Holds an HTTP reply's numeric code, plus an optional reason and an optional key-value data map.
 */
package com.alibaba.alimei.restfulapi.request.data.gateway

data class CommonHttpResponse(
    val code: Int,
    val reason: String?,
    val data: Map<String, Any>?
)
