/*
 * Gson-mapped switch entry pairing an id and a raw payload string with its scope.
 */
package com.alibaba.alimei.restfulapi.response.data

import com.google.gson.annotations.SerializedName

class SwitchScopeItem {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("payload")
    var payload: String? = null

    @SerializedName("scope")
    var scope: ScopeItem? = null
}
