/*
 * A shared contact folder with contact and child-folder counts; parentId and times are nullable.
 */
package com.alibaba.alimei.contact.model

data class SharedContactCategoryFolderModel(
    val id: String,
    val name: String,
    val parentId: String?,
    val createdTime: String?,
    val modifiedTime: String?,
    val contactCount: Int,
    val childFolderCount: Int
)
