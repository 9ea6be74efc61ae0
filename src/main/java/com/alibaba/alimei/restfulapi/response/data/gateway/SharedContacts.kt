package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * One page of shared contacts (a folder's contacts or a search's hits) and the total count.
 */
data class SharedContacts(
    @SerializedName("contacts")
    val contacts: List<SharedContact>?,
    @SerializedName("total")
    val total: Int
)
