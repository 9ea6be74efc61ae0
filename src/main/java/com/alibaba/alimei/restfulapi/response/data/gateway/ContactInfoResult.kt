/*
 * Wraps a page of contacts. users is nullable, so callers must handle an absent list, while total
 * is a plain Int.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

data class ContactInfoResult constructor(@SerializedName("users")
                                         val users: List<ContactInfo>?,
                                         @SerializedName("total")
                                         val total: Int)
