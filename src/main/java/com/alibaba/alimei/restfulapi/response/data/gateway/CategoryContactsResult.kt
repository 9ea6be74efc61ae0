package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * 分类联系人数据
 */
data class CategoryContactsResult(
    @SerializedName("contacts")
    val contacts: List<CategoryContactItem>,
    @SerializedName("nextCursor")
    val nextCursor: String,
    @SerializedName("hasMore")
    val hasMore: Boolean
)
