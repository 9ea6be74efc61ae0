package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * A mail group an address of EmailInfos stands for (the GROUP entries), as GroupMailInfoModel
 * reads it.
 */
data class GroupMailInfo(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("status")
    var status: String? = null
)
