/*
 * Gson-mapped per-recipient read result in which only email is declared non-null in Kotlin. The
 * type, parent group email, custom name, delivery status and read status are all nullable strings,
 * so callers must handle null for each of them.
 */
package com.alibaba.alimei.restfulapi.response.data

import com.google.gson.annotations.SerializedName

data class MailReadItemResultV2(
        @SerializedName("email")
        val email: String,
        @SerializedName("emailType")
        val emailType: String?,
        @SerializedName("parentGroupEmail")
        val parentGroupEmail: String?,
        @SerializedName("customName")
        val customName: String?,
        @SerializedName("deliveryStatus")
        val deliveryStatus: String?,
        @SerializedName("readStatus")
        val readStatus: String?) {
}
