/*
 * One batch of category contacts plus a hasMore flag, kept immutable.
 */
package com.alibaba.alimei.sdk.model.contact

data class CategoryContactsModel (
    val contacts: List<CategoryContactItemModel>,
    val hasMore: Boolean
)
