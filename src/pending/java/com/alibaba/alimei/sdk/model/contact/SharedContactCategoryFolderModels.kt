/*
 * Pairs a nullable list of folders with an integer total that is stored apart from the list.
 */
package com.alibaba.alimei.sdk.model.contact

data class SharedContactCategoryFolderModels(
    val folders: List<SharedContactCategoryFolderModel>?,
    val total: Int
)
