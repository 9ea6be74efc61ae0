/*
 * Gson-mapped switch state for one key: on flag, isNull marker and scoped items.
 */
package com.alibaba.alimei.restfulapi.response.data

import com.google.gson.annotations.SerializedName

/**
 * 判断是否有某个权限值
 */
class SwitchScopeResult {
    @SerializedName("isNull")
    var isNull: Boolean = false

    @SerializedName("items")
    var items: List<SwitchScopeItem>? = null

    @SerializedName("key")
    var key: String? = null

    /**
     * Defaults to false when the key is absent from the JSON.
     */
    @SerializedName("on")
    var on: Boolean = false
}
