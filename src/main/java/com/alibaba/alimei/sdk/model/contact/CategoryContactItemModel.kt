/*
 * Immutable contact record holding email, name parts, display name and the ids of its categories.
 */
package com.alibaba.alimei.sdk.model.contact

data class CategoryContactItemModel(
    val id: String,
    val email: String,
    val firstName: String,
    val middleName: String,
    val lastName: String,
    val displayName: String,
    val categoryIds: List<String>,
)
