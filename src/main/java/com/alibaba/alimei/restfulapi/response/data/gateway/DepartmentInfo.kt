/*
 * Holds one department record read from JSON, which points to its parent by id and keeps its
 * creation time as a raw string.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class DepartmentInfo(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("parentId") val parentId: String,
    @SerializedName("createdTime") val createdTime: String,
)
