/*
 * Maps the JSON grayItems array to a list of grayKey and grayValue pairs.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class GrayKeysResult(
    @SerializedName("grayItems")
    val grayItems: List<GrayKeyItem>
)
