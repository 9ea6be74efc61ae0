/*
 * Describes one user record from the gateway, which Gson fills from JSON. Each of the twelve
 * properties is bound to its JSON key by @SerializedName, so renaming a property leaves the
 * mapping intact. As a data class, equality and hashCode compare all twelve fields.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * The class has no no-arg constructor, so Gson builds it without calling this constructor. A key
 * missing from the JSON can then leave a non-null String or List property holding null at runtime.
 */
data class ContactInfo constructor(@SerializedName("departmentIds")
                                   val departmentIds: List<String>,
                                   @SerializedName("email")
                                   val email: String,
                                   @SerializedName("emailAliases")
                                   val emailAliases: List<String>,
                                   @SerializedName("employeeNo")
                                   val employeeNo: String,
                                   @SerializedName("id")
                                   val id: String,
                                   @SerializedName("jobTitle")
                                   val jobTitle: String,
                                   @SerializedName("name")
                                   val name: String,
                                   @SerializedName("nickname")
                                   val nickname: String,
                                   @SerializedName("officeLocation")
                                   val officeLocation: String,
                                   @SerializedName("status")
                                   val status: String,
                                   @SerializedName("type")
                                   val type: String,
                                   @SerializedName("workLocation")
                                   val workLocation: String)
