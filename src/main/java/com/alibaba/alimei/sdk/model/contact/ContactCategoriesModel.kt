/*
 * Immutable list of contact categories; the displayers fill their lists from its categories.
 */
package com.alibaba.alimei.sdk.model.contact

data class ContactCategoriesModel (
    val categories: List<ContactCategoryItemModel>,
)
