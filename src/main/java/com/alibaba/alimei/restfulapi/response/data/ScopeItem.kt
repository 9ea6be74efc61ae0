/*
 * Describes a scope of departments and user ids with mutable fields filled by Gson. When the JSON
 * omits a field, its flag stays false and its list stays null, not empty.
 */
package com.alibaba.alimei.restfulapi.response.data

import com.google.gson.annotations.SerializedName

class ScopeItem {
    @SerializedName("all")
    var all = false

    @SerializedName("includeSubDepartments")
    var includeSubDepartments = false

    @SerializedName("includeDepIds")
    var includeDepIds: List<String>? = null

    @SerializedName("excludeDepIds")
    var excludeDepIds: List<String>? = null

    @SerializedName("includeUids")
    var includeUids: List<String>? = null

    @SerializedName("excludeUids")
    var excludeUids: List<String>? = null
}
