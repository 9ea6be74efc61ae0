package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * One contact of a contact category page (CategoryContactsResult.contacts), as
 * app.contacts.ContactModelConverter.toCategoryContactModel reads it.
 */
data class CategoryContactItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("firstName")
    val firstName: String,
    @SerializedName("middleName")
    val middleName: String,
    @SerializedName("lastName")
    val lastName: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("categoryIds")
    val categoryIds: List<String>
)
