/*
 * Gson maps a JSON object's email and name keys onto this mail address.
 */
package com.alibaba.alimei.restfulapi.data

import com.google.gson.annotations.SerializedName

data class AliAddressV2(
        @SerializedName("email")
        var email: String,
        @SerializedName("name")
        var name: String
)
