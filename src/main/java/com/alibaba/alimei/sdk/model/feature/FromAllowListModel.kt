/*
 * Allow list of custom domains and system accounts plus a warning level, each field mapped from
 * the same-named JSON key and nullable.
 */
package com.alibaba.alimei.sdk.model.feature

import com.google.gson.annotations.SerializedName

data class FromAllowListModel(
        @SerializedName("customDomain")
        val customDomain: List<String>?,
        @SerializedName("systemAccount")
        val systemAccount: List<String>?,
        @SerializedName("warningLevel")
        val warningLevel: Int?
)
