/*
 * Link allow list of custom and system domains, each mapped from its same-named JSON key and
 * nullable.
 */
package com.alibaba.alimei.sdk.model.feature

import com.google.gson.annotations.SerializedName

data class LinkAllowListModel(
        @SerializedName("customDomain")
        val customDomain: List<String>?,
        @SerializedName("systemDomain")
        val systemDomain: List<String>?
)
