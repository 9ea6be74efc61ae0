package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * One page of the child folders of a shared-contact folder and the total count.
 */
data class SharedContactCategoryFolders(
    @SerializedName("folders")
    val folders: List<SharedContactCategoryFolder>?,
    @SerializedName("total")
    val total: Int
)
