/*
 * Immutable record of one shared contact folder, with its contact and child-folder counts and an
 * optional parent id.
 */
package com.alibaba.alimei.sdk.model.contact

data class SharedContactCategoryFolderModel(
    val id: String,
    val name: String,
    val parentId: String?,

    val createdTime: String?,
    val modifiedTime: String?,
    val contactCount: Int,
    val childFolderCount: Int
)
