/*
 * Holds a nullable list of MineContactInfoModel entries beside a non-null Int total.
 */
package com.alibaba.alimei.contact.model

data class ContactInfoResultModel (
        val users: List<MineContactInfoModel>?,
        val total: Int
)
