/*
 * Gson maps the JSON key infos to this list of EmailInfo entries.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class EmailInfos(
    @SerializedName("infos")
    var infos: List<EmailInfo>
)
