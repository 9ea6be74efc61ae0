/*
 * Immutable record of one shared contact; only email and isHidden are non-null, so any other field
 * may be absent.
 */
package com.alibaba.alimei.sdk.model.contact

/**
 * As a data class, its equals, hashCode and copy use every constructor property.
 */
data class SharedContactModel(
    val id: String?,
    val name: String?,
    val folderId: String?,
    val email: String,

    val workPhone: String?,
    val phone: String?,
    val homeAddress: String?,
    val createdTime: String?,
    val modifiedTime: String?,
    val companyName: String?,
    val jobTitle: String?,
    val workAddress: String?,
    val folderPath: String?,
    val nickname: String?,
    val manager: String?,
    val info: String?,
    val isHidden: Boolean
)
