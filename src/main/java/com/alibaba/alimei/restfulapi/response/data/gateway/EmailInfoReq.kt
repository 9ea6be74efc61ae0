/*
 * Wraps a list of address strings, which Gson writes under the JSON key emails.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class EmailInfoReq(
    @SerializedName("emails")
    var emails: List<String>
)
