/*
 * Immutable record of a shared contact root, where every field is a non-null string.
 */
package com.alibaba.alimei.sdk.model.contact

data class SharedContactRootInfoModel(
    val createdTime: String,
    val id: String,
    val name: String,
    val parentId: String
)
