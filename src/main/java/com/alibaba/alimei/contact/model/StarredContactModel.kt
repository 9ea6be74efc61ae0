/*
 * Holds starred contact email strings plus a non-null hasMore boolean flag.
 */
package com.alibaba.alimei.contact.model

data class StarredContactModel(
    val emails: List<String>,
    val hasMore: Boolean
)
