/*
 * Holds one address's entry as Gson maps it from the JSON keys type, user, group and email.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class EmailInfo(
    @SerializedName("type")
    var type: String,
    @SerializedName("user")
    var user: EmailUser,
    @SerializedName("group")
    var group: GroupMailInfo,
    @SerializedName("email")
    var email: String,
)
