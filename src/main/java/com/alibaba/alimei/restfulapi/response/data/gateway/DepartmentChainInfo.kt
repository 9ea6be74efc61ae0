/*
 * Holds one department's id and name, mapped from JSON keys through Gson annotations.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class DepartmentChainInfo(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
)
