package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * 联系人分类数据
 */
data class ContactCategoriesResult(
    @SerializedName("categories")
    val categories: List<ContactCategoryItem>
)
