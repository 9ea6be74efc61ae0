/*
 * Pairs a nullable list of shared contact category folders with an integer total.
 */
package com.alibaba.alimei.contact.model

data class SharedContactCategoryFolderModels(val folders: List<SharedContactCategoryFolderModel>?, val total: Int)
