/*
 * Holds one user record parsed by Gson from a gateway JSON response: each property binds to the
 * JSON key named in its @SerializedName, and the avatar object parses into AvatarInfo.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * All properties are var, so a parsed record can be changed in place; the generated equals and
 * hashCode compare all thirteen fields, lists included.
 */
data class EmailUser(
        @SerializedName("id")
        var id: String,

        @SerializedName("email")
        var email: String,

        @SerializedName("emailAliases")
        var emailAliases: List<String>,

        @SerializedName("name")
        var name: String,

        @SerializedName("nickname")
        var nickname: String,

        @SerializedName("employeeNo")
        var employeeNo: String,

        @SerializedName("jobTitle")
        var jobTitle: String,

        @SerializedName("workLocation")
        var workLocation: String,

        @SerializedName("officeLocation")
        var officeLocation: String,

        @SerializedName("departmentIds")
        var departmentIds: List<String>,

        @SerializedName("type")
        var type: String,

        @SerializedName("status")
        var status: String,

        @SerializedName("avatar")
        var avatar: AvatarInfo
)
