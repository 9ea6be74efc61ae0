package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * The root folder of the shared contacts.
 */
data class SharedContactRootInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("parentId")
    val parentId: String?,
    @SerializedName("createdTime")
    val createdTime: String?
)
