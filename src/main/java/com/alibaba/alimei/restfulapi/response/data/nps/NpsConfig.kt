/*
 * Holds a show flag and two text fields. The Gson keys match the property names one to one.
 */
package com.alibaba.alimei.restfulapi.response.data.nps

import com.google.gson.annotations.SerializedName

data class NpsConfig(
        @SerializedName("show")
        val show: Int,
        @SerializedName("bizInfo")
        val bizInfo: String,
        @SerializedName("data")
        val data: String
)
