/*
 * Pairs a nullable list of shared contacts with an integer total that is stored separately.
 */
package com.alibaba.alimei.sdk.model.contact

data class SharedContactModels(
    val contacts: List<SharedContactModel>?,
    val total: Int
)
