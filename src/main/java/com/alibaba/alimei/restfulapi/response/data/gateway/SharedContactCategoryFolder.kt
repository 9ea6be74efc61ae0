package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * A folder of shared contacts.
 */
data class SharedContactCategoryFolder(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("parentId")
    val parentId: String?,
    @SerializedName("createdTime")
    val createdTime: String?,
    @SerializedName("modifiedTime")
    val modifiedTime: String?,
    @SerializedName("contactCount")
    val contactCount: Int,
    @SerializedName("childFolderCount")
    val childFolderCount: Int
)
